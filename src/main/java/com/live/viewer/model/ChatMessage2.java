/*
 * Serializable holder for one chat-list line: six private fields, each with a getter and setter,
 * and no logic or validation. Values are whatever the setters were given. Unset string fields stay
 * null, and unset int fields stay 0.
 */
package com.live.viewer.model;

import java.io.Serializable;

/**
 * One line of the live-room chat list: msgType 101 chat, 103 gift, 104 entry notice, 105 ban/kick notice.
 */
public class ChatMessage2 implements Serializable {
    private String id;
    private String userid;
    private String userName;
    private String chatMsg;
    /**
     * 0 when unset, which is none of the listed types.
     */
    private int msgType;
    private int imageId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
