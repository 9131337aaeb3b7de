/*
 * Runs compression requests one at a time on a single background thread, handing each message to
 * the host's compressContent. On success, the compressed message is posted to the event bus as
 * JSON under its messagekey with the tag chatcompress. On failure or a thrown exception, that key
 * is ended and unregistered on the bus instead.
 */
package com.im.core.manager.message;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.utils.log.JsonLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 资源文件压缩队列：逐条交给外部接口压缩，结果经事件总线（chatcompress）回到SendChatManager
 */
public class CompressManager {
    private static volatile CompressManager instance;
    /**
     * The single-thread executor runs queued tasks in submission order and never two at once.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static CompressManager getInstance() {
        if (instance == null) {
            synchronized (CompressManager.class) {
                if (instance == null) {
                    instance = new CompressManager();
                }
            }
        }
        return instance;
    }

    public void insertQueue(final IMChat chat) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no send interface has been set, the resulting NullPointerException lands
                    // in the catch and is handled as a failure.
                    IMManager.getInstance().getImSendMessageInterface().compressContent(chat, new IMResultCallBack<IMChat>() {
                        @Override
                        public void onSucceed(IMChat result) {
                            // The key comes from the compressed result, not from the message that
                            // was queued.
                            IMManager.getInstance().geteBus().startRegister(result.messagekey, JSON.toJSONString(result), "chatcompress");
                        }

                        @Override
                        public void onFailed(String message) {
                            // Failure uses the original message's key, because no result object
                            // exists.
                            failed(chat.messagekey);
                        }
                    });
                } catch (Exception e) {
                    JsonLogUtils.writeExceptionJson("压缩资源文件异常", e);
                    failed(chat.messagekey);
                }
            }
        });
    }

    private void failed(String messagekey) {
        IMManager.getInstance().geteBus().endRegister(messagekey);
        // The key is passed as a one-element ArrayList.
        IMManager.getInstance().geteBus().unRegister(new ArrayList<>(Collections.singletonList(messagekey)));
    }
}
