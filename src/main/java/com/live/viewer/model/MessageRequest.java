/*
 * Serializable outbound message: sender fields plus a MessageData body whose content is a list of
 * MessageText entries. Both nested classes are inner, non-static classes, so each instance needs
 * an enclosing MessageRequest to be created.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

public class MessageRequest implements Serializable {
    public String nickName;
    public String userId;
    public String deviceType;
    public String message;
    public MessageData data;

    public class MessageData implements Serializable {
        public String id;
        public String type;
        public String liveId;//直播id
        public String liveType;
        public String receiverId;
        public String appVersion;
        public String timestamp; // 时间戳
        public List<MessageText> content;

    }

    public class MessageText implements Serializable {
        public String text;

    }
}
