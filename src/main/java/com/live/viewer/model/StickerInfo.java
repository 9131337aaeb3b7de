/*
 * Serializable sticker record tied to a zhiboId: sticker id, mode, action, url and picture url,
 * end time, and create and update user and time.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class StickerInfo implements Serializable {

    public String id;
    public String zhiboId;
    public String stickerId;
    public String stickerMode;
    public String stickerAction;
    public String stickerUrl;
    public String createUser;
    public String createTime;
    public String updateUser;
    public String updateTime;
    public String stickerPictureUrl;
    public String endTime;
}
