/*
 * Voice broadcast state kept as two string-to-string maps, one for chats and one for notices.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.HashMap;

public class IMVoiceBroadcastStateResult implements Serializable {
    private static final long serialVersionUID = 3401699233627919172L;

    /**
     * 会话的语音播报状态
     */
    public HashMap<String, String> chat;
    /**
     * 通知的语音播报状态
     */
    public HashMap<String, String> notice;

}
