/*
 * Serializable record whose location fields, identifiers and names are all public Strings, filled
 * directly after the no-argument constructor.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;

/**
 * 楼盘实体
 */
public class ProjectEntity implements Serializable  {

    private static final long serialVersionUID = 1L;

    public String address, city, category;
    public String id, projcode, newcode, projname, district, comarea;
    public String n_or_e;
    public String month;

    public ProjectEntity() {
    }

}
