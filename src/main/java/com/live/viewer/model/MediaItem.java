/*
 * Serializable media entry with video and image urls, length and flow size strings, and isVideo
 * and isImage flags that are set independently.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoUrl;
    public String imgUrl;
    public String totalLength;
    public String flowSize;
    public boolean isVideo;
    public boolean isImage;
}
