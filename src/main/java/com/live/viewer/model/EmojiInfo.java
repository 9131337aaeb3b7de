/*
 * Serializable emoji record with url, native_url, name, image type, file name, length, id and
 * drawable, all strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class EmojiInfo implements Serializable {

    private static final long serialVersionUID = 3424978603880809688L;
    public String url;
    public String native_url;
    public String name;
    public String imgtype;
    public String filename;
    public String fileLen;
    public String emoji_id;
    public String drawable;

    /**
     * Lists every field by name on one line for logging; the prefix reads ForumEmoji rather than
     * the class name, and null fields print as null.
     */
    @Override
    public String toString() {
        return "ForumEmoji{" +
                "url='" + url + '\'' +
                ", native_url='" + native_url + '\'' +
                ", name='" + name + '\'' +
                ", imgtype='" + imgtype + '\'' +
                ", filename='" + filename + '\'' +
                ", fileLen='" + fileLen + '\'' +
                ", emoji_id='" + emoji_id + '\'' +
                ", drawable='" + drawable + '\'' +
                '}';
    }
}
