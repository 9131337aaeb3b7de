/*
 * Serializable stream record with int width and height and string size, id, definition, time
 * offsets, bitrate, file id, url and container.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class VideoStream implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public String size;
    public String id;
    public String definition;
    public int height;
    public String starttimeoffset;
    public String endtimeoffset;
    public String bitrate;
    public String fileid;
    public String url;
    public String container;
}
