/*
 * One tag: its id, its name and whether it is checked.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class TagInfo implements Serializable {
    public String id;
    public String name;
    public boolean ischeck;
}
