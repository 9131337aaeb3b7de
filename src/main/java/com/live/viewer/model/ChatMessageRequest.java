/*
 * Serializable chat message envelope: sender fields, a code and a message sit on the outer object,
 * while data carries the live and message identifiers and a list of ChatMessageItem entries as
 * content. ChatMessageData and ChatMessageItem are inner, non-static classes, so each instance is
 * bound to an enclosing ChatMessageRequest and must be created through one, as in request.new
 * ChatMessageItem(text).
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

public class ChatMessageRequest implements Serializable {
    public String nickName;
    public String userType;
    public String deviceType;
    public String userId;
    public String code;
    public String message;
    public ChatMessageData data;

    public class ChatMessageData implements Serializable {
        public String id;
        public String type;
        public String liveId;//直播id
        public String liveType;
        public String hostId;
        public String receiverId;
        public String playId;
        public String timestamp; // 时间戳
        /**
         * Holds the ChatMessageItem payloads; like every field here it starts as null until
         * assigned.
         */
        public List<ChatMessageItem> content;
        public String appVersion;
        public String token;
        public String oa_token;
        public String ip;
        public String vesion;
        public String version;
        public String IMEI;
        public String sfut;
        public String msgId;
        public String likeCount;
        public String typeId;
    }


    /**
     * An item is filled either with gift fields, through the seven-argument constructor, or with
     * text alone, through the one-argument constructor; every other field stays null until set
     * directly.
     */
    public class ChatMessageItem implements Serializable {
        public String userName;
        public String userId;
        public String giftName;
        public String giftMode;
        public String giftUrl;//礼物资源地址
        public String giftPictureUrl;//礼物图片链接
        public String type;
        public String amount;
        public String giftUnit;//礼物单位
        public String allOnline;
        public String text;//消息
        public String oaLogin;
        public String passportLogin;
        public String annoLogin;
        public String likeCount;//点赞数

        public String nickName;
        public String stickerAction;
        public String stickerMode;
        public String stickerUrl;
        public String stickerPictureUrl;
        public String personCount;//赠送人数
        public String cumulateAmount;//累计打赏金额
        public String giftMonetaryAmount;//礼物价钱
        public String countBase;
        public String giftIntroduce;//礼物简介

        /**
         * Sets only type, amount, unit, name, mode and the two gift urls; sender, sticker and
         * count fields are left null.
         */
        public ChatMessageItem(String type, String amount, String giftUnit, String giftName,
                               String giftMode, String giftUrl, String giftPictureUrl) {
            super();
            this.type = type;
            this.amount = amount;
            this.giftUnit = giftUnit;
            this.giftName = giftName;
            this.giftMode = giftMode;
            this.giftUrl = giftUrl;
            this.giftPictureUrl = giftPictureUrl;
        }

        /**
         * Builds a text-only item; type and every gift field are left null.
         */
        public ChatMessageItem(String text) {
            super();
            this.text = text;
        }
    }
}
