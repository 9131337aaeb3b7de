package com.solvivo.app.zalnelia.entity;

/**
 * A beauty level or a camera filter in the recorder's beauty panel.
 */
public class BeautyEntity {
    public String name;
    public int imageId;
    public boolean isSelect;

    public BeautyEntity(String name, int imageId, boolean isSelect) {
        this.name = name;
        this.imageId = imageId;
        this.isSelect = isSelect;
    }
}
