package com.solvivo.app.zalnelia.entity;

import java.io.Serializable;

/**
 * One picture or video from the album or the camera. duration is in milliseconds (videos only).
 */
public class DFImageItem implements Serializable {
    public String path;
    public String imageId;
    public long duration;
    public boolean isVideo;
    public boolean isChecked;
    public boolean isLoaded;
    public boolean isMaskShow;
    public boolean isPreView;
}
