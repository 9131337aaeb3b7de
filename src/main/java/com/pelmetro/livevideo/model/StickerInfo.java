/*
 * A sticker's ids, mic state, mode, action and picture address, plus a project code and name; the
 * two-argument constructor fills only the project fields and leaves the rest null.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class StickerInfo implements Serializable {
    public String id;
    public String userId;
    public String liveId;
    public String micState;
    public String stickerMode;
    public String stickerAction;
    public String stickerPictureUrl;
    public String newCode;
    public String projName;

    public StickerInfo() {
    }

    /** The location sticker of a promoted project. */
    public StickerInfo(String newCode, String projName) {
        this.newCode = newCode;
        this.projName = projName;
    }
}
