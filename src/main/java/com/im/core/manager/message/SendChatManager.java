/*
 * Drives outgoing chats through up to three stages: compress, upload, then socket send. Each stage
 * reports to observers as a map holding "status" and "messagekey". compressUploadAndSend hands the
 * chat to CompressManager and waits on the event bus; chatcompressStart then calls uploadAndSend,
 * whose upload callback calls sendChat, which waits for the socket acknowledgement. The stages
 * write send-state codes to the chat database: "4" compressing, "3" uploading, "0" sending and "2"
 * failed, while cancelSend reads "1" as sent. Cancelled keys are shared state that each stage
 * checks before going on.
 */
package com.im.core.manager.message;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.entity.ReceiptInfo;
import com.im.core.entity.SimpleChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.manager.IMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 消息发送管理器 可用于观察发送状态
 */
public class SendChatManager extends Observable {
    /**
     * getInstance is synchronized as a whole, so the inner lock and volatile add nothing to the
     * single-instance guarantee.
     */
    private static volatile SendChatManager instance;

    //取消发送队列
    private ArrayList<String> cancelSend = new ArrayList<>();

    private SendChatManager() {
    }

    public static synchronized SendChatManager getInstance() {
        if (instance == null) {
            synchronized (SendChatManager.class) {
                if (instance == null) {
                    instance = new SendChatManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable only notifies observers after setChanged(), so both overrides mark
        // the change first.
        setChanged();
        super.notifyObservers(data);
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }

    /**
     * 发送消息，并对其发送状态进行监听（ack）
     * 该消息无资源文件或上传后
     */
    public void sendChat(IMChat chat) {
        if (isCancelSend(chat.messagekey)) {
            return;
        }
        IMManager.getInstance().getChatDbManager().upddateSendState(chat.messagekey, "0");
        SimpleChat simpleChat = new SimpleChat(chat);
        // The host's send interface may add its own parameters to the socket map before it goes
        // out.
        HashMap<String, String> map = IMManager.getInstance().getImSendMessageInterface().addCustomSendChatParams(simpleChat.mapFromChat());
        // The outcome for this messagekey comes back through chatsendStart or chatsendEnd; the wait
        // is registered before the message goes out, so an answer that comes back at once is kept.
        IMManager.getInstance().geteBus().register(this, "chatsend", chat.messagekey);
        IMManager.getInstance().sendSocketMessage(map);
    }

    //消息发送成功返回
    public void chatsendStart(String object) {
        // Drops the "messageinfo" prefix plus one separator character, leaving the JSON receipt.
        String info = object.substring("messageinfo".length() + 1);
        ReceiptInfo receiptInfo = JSON.parseObject(info, ReceiptInfo.class);
        String messagekey = receiptInfo.messagekey;
        Map<String, Object> map = new HashMap<>();
        map.put("status", "sendSucceed");
        map.put("messagekey", messagekey);
        map.put("messagetime", receiptInfo.messagetime);
        // Success is reported with the server's messagetime; this method does not update the
        // database state.
        notifyObservers(map);
    }

    //消息发送失败返回
    public void chatsendEnd(String chatmk) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", "sendFailed");
        map.put("messagekey", chatmk);
        notifyObservers(map);
    }

    /**
     * 上传资源文件，后发送状态
     */
    public void uploadAndSend(final IMChat chat) {
        if (isCancelSend(chat.messagekey)) {
            return;
        }
        IMManager.getInstance().getChatDbManager().upddateSendState(chat.messagekey, "3");
        IMManager.getInstance().getImSendMessageInterface().uploadContent(chat, new ChatUploadCallback() {
            @Override
            public void onPostBack(IMChat uploadedChat, boolean isSucceed) {
                // A cancel during upload is consumed here, so a finished upload is neither
                // reported nor sent.
                if (isCancelSend(chat.messagekey)) {
                    return;
                }
                if (isSucceed) {
                    //上传成功提示
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", "uploadSucceed");
                    map.put("messagekey", uploadedChat.messagekey);
                    map.put("message", uploadedChat.message);
                    map.put("msgContent", uploadedChat.msgContent);
                    notifyObservers(map);
                    //发送消息
                    sendChat(uploadedChat);
                } else {
                    // Upload failure is stored as state "2" and reported as sendFailed, like a
                    // send failure.
                    IMManager.getInstance().getChatDbManager().upddateSendState(uploadedChat.messagekey, "2");
                    //消息发送失败
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", "sendFailed");
                    map.put("messagekey", uploadedChat.messagekey);
                    notifyObservers(map);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (cancelSend.contains(chat.messagekey)) {
                    return;
                }
                // Only 1 to 99 in steps of ten are reported, so 10 through 90 give at most nine
                // events, and 35 is skipped.
                if (progress > 0 && 100 > progress) {
                    if (progress % 10 == 0) {//10% 回调
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", "uploadProgress");
                        map.put("percent", progress);
                        map.put("messagekey", chat.messagekey);
                        notifyObservers(map);
                    }
                }
            }
        });
    }

    /**
     * 先压缩资源文件，后上传，后发送
     */
    public void compressUploadAndSend(final IMChat chat) {
        if (isCancelSend(chat.messagekey)) {
            return;
        }
        IMManager.getInstance().getChatDbManager().upddateSendState(chat.messagekey, "4");
        // Compression may take up to 600000 ms (ten minutes) before chatcompressEnd reports
        // failure.
        IMManager.getInstance().geteBus().register(this, "chatcompress", chat.messagekey, 600000L);
        CompressManager.getInstance().insertQueue(chat);
    }

    public void chatcompressStart(String object) {
        // The compressed chat arrives as JSON and goes on to the upload stage.
        IMChat imChat = JSON.parseObject(object, IMChat.class);
        if (isCancelSend(imChat.messagekey)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("status", "compressSucceed");
        map.put("messagekey", imChat.messagekey);
        notifyObservers(map);
        uploadAndSend(imChat);
    }

    public void chatcompressEnd(String chatmk) {
        if (isCancelSend(chatmk)) {
            return;
        }
        IMManager.getInstance().getChatDbManager().upddateSendState(chatmk, "2");
        Map<String, Object> map = new HashMap<>();
        map.put("status", "sendFailed");
        map.put("messagekey", chatmk);
        notifyObservers(map);
    }

    /**
     * 取消消息发送
     */
    public int cancelSend(String messageKey) {
        // Returns -1 if the message is unknown or still in state "0", 0 if already sent, and 1 if
        // it already failed or is now cancelled.
        IMChat dbChat = IMManager.getInstance().getChatDbManager().getMessageByMK(messageKey);
        if (dbChat == null) {
            return -1;
        }
        if ("1".equals(dbChat.falg)) {//消息发送成功，不可取消
            return 0;
        } else if ("0".equals(dbChat.falg)) {//消息未发出
            return -1;
        } else if ("2".equals(dbChat.falg)) {//已失败
            return 1;
        }
        // Only other states, such as "3" or "4", reach here; the later stage that checks the key
        // stops silently, since failure is reported now.
        cancelSend.add(messageKey);
        IMManager.getInstance().getChatDbManager().upddateSendState(messageKey, "2");
        Map<String, Object> map = new HashMap<>();
        map.put("status", "sendFailed");
        map.put("messagekey", messageKey);
        notifyObservers(map);
        return 1;
    }

    public boolean isCancelSend(String messageKey) {
        if (cancelSend.contains(messageKey)) {
            cancelSend.remove(messageKey);
            return true;
        }
        return false;
    }
}
