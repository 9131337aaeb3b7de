/*
 * A project from a search; the name comes in two spellings, projName and projname, and isSelected
 * marks a picked row.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class ProjectInfo implements Serializable {
    public String id;
    public String projectid;
    public String projCode;
    public String projName;
    public String projname;
    public String newcode;
    public String mainnames;
    public String category;
    public String itemType;
    public boolean isSelected;
}
