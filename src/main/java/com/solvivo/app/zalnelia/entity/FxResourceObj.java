package com.solvivo.app.zalnelia.entity;

/**
 * An effect entry of the editor's lists: its name, icon, highlight colour (or selected-state drawable) and engine id.
 */
public class FxResourceObj {
    public String name;
    public int imageId;
    public int color;
    public String fxId;

    public FxResourceObj() {
    }

    public FxResourceObj(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }
}
