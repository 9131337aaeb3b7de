package com.im.core.interfaces;

/**
 * 交给外部处理收到的消息
 */
public interface IMProcessMessageInterface {
    /** 处理socket或http收到的一条消息（json） */
    void processReceivedMessage(String message);

    /** 处理首次登录拉取到的最近聊天记录（json） */
    void processRecentChat(String message);
}
