/*
 * Send-side hooks that defer to the chat's Command. Compression and upload run only when the
 * command asks for them. Otherwise the given callback fires at once with the unchanged chat, so
 * sending continues.
 */
package com.im.kernel.manager;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.interfaces.IMSendMessageInterface;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.kernel.utils.Tools;

import java.util.HashMap;

/**
 * 发送消息时按消息的Command补充参数、压缩和上传资源文件
 */
public class IMSendMessageImpl implements IMSendMessageInterface {

    /**
     * 填入当前用户的发送人信息和解密标识（与Tools.getJsonForMap相同）
     */
    @Override
    public HashMap<String, String> addCustomSendChatParams(HashMap<String, String> params) {
        // The map is filled in place and the same instance is returned.
        Tools.getJsonForMap(params);
        return params;
    }

    @Override
    public void uploadContent(IMChat chat, ChatUploadCallback callback) {
        Command command = CommandControl.getCommandEntityByCommand(chat);
        if (command != null && command.isNeedUpload(chat)) {
            command.uploadFile(chat, callback);
        } else {
            // No command, or nothing to upload, is reported as a successful upload.
            callback.onPostBack(chat, true);
        }
    }

    @Override
    public void compressContent(IMChat chat, IMResultCallBack<IMChat> callBack) {
        Command command = CommandControl.getCommandEntityByCommand(chat);
        if (command != null && command.isNeedCompress(chat)) {
            // Compressed output goes to the large-image cache directory.
            command.compressFile(chat, callBack, ChatFileCacheManager.getInstance().getLargeImgPath());
        } else {
            callBack.onSucceed(chat);
        }
    }
}
