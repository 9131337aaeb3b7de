/*
 * A plain serializable holder for one chat-list entry. Its fields are public, so readers may use
 * them directly; the getters and setters only read and assign, with no checks or conversion, and
 * any msgType value is stored as given.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** One line of the live-room chat list: a chat text, a gift, an entry notice... (msgType tells which). */
public class ChatMessage2 implements Serializable {
    /**
     * Zero until it is set, as Java defaults an int field.
     */
    public int msgType;
    public String id;
    public String userName;
    public String chatMsg;
    public String imgUrl;
    public String imgNativeUrl;
    public String giftPictureUrl;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgNativeUrl(String imgNativeUrl) {
        this.imgNativeUrl = imgNativeUrl;
    }

    public void setGiftPictureUrl(String giftPictureUrl) {
        this.giftPictureUrl = giftPictureUrl;
    }
}
