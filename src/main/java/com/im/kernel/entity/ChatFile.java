package com.im.kernel.entity;

import java.io.Serializable;

/**
 * A file message's content (its msgContent JSON) plus what the file list screens add to it.
 */
public class ChatFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public String filename;
    public String size;
    public String mimetype;
    public String suffix;
    public String filepath;
    public String message;
    public String messagetime;
    public String duration;
    /** 0 a plain file, 2 a video. */
    public int fileType;
    public int width;
    public int height;
    public boolean isChecked;
}
