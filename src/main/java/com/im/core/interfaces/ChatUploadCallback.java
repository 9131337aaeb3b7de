/*
 * Reports a message's upload outcome and an integer progress value.
 */
package com.im.core.interfaces;

import com.im.core.entity.IMChat;

/**
 * 消息资源文件上传回调
 */
public interface ChatUploadCallback {
    void onPostBack(IMChat chat, boolean isSucceed);

    void onProgress(int progress);
}
