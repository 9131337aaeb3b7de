/*
 * Serializable icon record with id, name, extension, subtype, image, selection flag, param and
 * grouping ids, plus an int showTemplate.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class IconInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String iconID;
    public String iconName;
    public String iconExtend;
    public String iconSubtype;
    public String iconSubname;
    public String iconImage;
    public String iconJiaoB;
    public String isSelected;
    public String param;

    public String groupids;

    public String identifycode;
    public String pageid;
    public String tagids;
    public int showTemplate;

    /**
     * Prints the fields from iconID through param under the prefix Icons; groupids, identifycode,
     * pageid, tagids and showTemplate are left out, so logs will not show them.
     */
    @Override
    public String toString() {
        return "Icons{" +
                "iconID='" + iconID + '\'' +
                ", iconName='" + iconName + '\'' +
                ", iconExtend='" + iconExtend + '\'' +
                ", iconSubtype='" + iconSubtype + '\'' +
                ", iconSubname='" + iconSubname + '\'' +
                ", iconImage='" + iconImage + '\'' +
                ", iconJiaoB='" + iconJiaoB + '\'' +
                ", isSelected='" + isSelected + '\'' +
                ", param='" + param + '\'' +
                '}';
    }

}
