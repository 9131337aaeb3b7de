/*
 * Hooks an outside implementer supplies for sending a message: extra parameters, resource upload
 * and compression.
 */
package com.im.core.interfaces;

import com.im.core.entity.IMChat;

import java.util.HashMap;

/**
 * 发送消息时由外部补充参数、上传资源文件
 */
public interface IMSendMessageInterface {
    /**
     * Receives the parameter map and returns the map to use, which may be the same instance.
     */
    HashMap<String, String> addCustomSendChatParams(HashMap<String, String> params);

    void uploadContent(IMChat chat, ChatUploadCallback callback);

    /** 压缩消息的资源文件，完成后回调压缩后的消息 */
    void compressContent(IMChat chat, IMResultCallBack<IMChat> callBack);
}
