/*
 * Response envelope with code, message and user fields, plus one chat payload. The payload carries
 * live and host ids, tokens, device and version values, and a list of chat messages. Both nested
 * classes are static, so they can be built and serialized without an outer instance.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class LoginResponse2 implements Serializable {

    public String code;
    public String message;
    public String userId;
    public String nickName;
    public String userType;
    public String deviceType;
    public ChatPayload data;

    public static class ChatPayload implements Serializable {
        public String id;
        public String liveId;
        public String hostId;
        /**
         * Each element is one message in the flat ChatMessage2 form.
         */
        public List<ChatMessage2> content;
        public String sfut;
        public String token;
        public String msgId;
        public String type;
        public String typeId;
        public String ip;
        public String version;
        public String vesion;
        public String IMEI;
        public String appVersion;
        public String timestamp;
        public String receiverId;
        public String oa_token;
        public String playId;
        public String liveType;
    }

    /**
     * One flat message shape carries the fields for text, stickers, gifts, counts and login flags.
     * Fields that a given message does not send stay null. The type string is the only field that
     * could tell the kinds apart.
     */
    public static class ChatMessage2 implements Serializable {
        public String type;
        public String data;
        public String text;
        public String stickerUrl;
        public String stickerPictureUrl;
        public String stickerMode;
        public String stickerAction;
        public String stickerID;
        public String giftName;
        public String giftUnit;
        public String giftMode;
        public String giftUrl;
        public String giftPictureUrl;
        public String oaLogin;
        public String passportLogin;
        /**
         * Amounts and counts are strings here, so any arithmetic first needs parsing.
         */
        public String giftMonetaryAmount;
        public String cumulateAmount;
        public String countBase;
        public String mic_state;
        public String annoLogin;
        public String pkscreentype;
        public String personCount;
        public String message;
        public String allOnline;
        public String amount;
        public String newCode;
        public String liveId;
        public String userId;
        public String nickName;
        public String giftIntroduce;
    }
}
