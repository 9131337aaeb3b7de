/*
 * Takes raw incoming messages, queues them, and drains the queue in a loop scheduled through
 * IMBaseLoader.observe. The working flag keeps that loop to one at a time. Each message is parsed
 * into an IMChat and dropped if its messageid is in the window of recently seen chats. Otherwise
 * it is posted to the event bus by messagekey, answered with a receipt over the socket, and passed
 * to the external message interface. It is not passed on when its orientation leaves out the
 * current user. A parse failure or null chat still reaches the external interface. The dedupe
 * window is filled from the database when the singleton is built.
 */
package com.im.core.manager.message;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.MsgProcessBean;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageProcess {
    private static volatile MessageProcess instance;

    /**
     * Pending raw messages. Any thread can offer to it through insertQueue, but only the drain
     * loop polls it.
     */
    private ConcurrentLinkedQueue<MsgProcessBean> queue = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean working = new AtomicBoolean(false);

    /**
     * 最近处理过的消息，用于按messageid去重
     */
    private volatile Queue<IMChat> mQueue = new LinkedList<>();

    private MessageProcess() {
        // Chats already in the database start out as seen, so a repeat of one of them is dropped.
        mQueue.addAll(IMManager.getInstance().getChatDbManager().getLeate10());
    }

    /**
     * Builds the single instance on the first call; the constructor reads the chat database.
     */
    public static synchronized MessageProcess getInstance() {
        if (instance == null) {
            synchronized (MessageProcess.class) {
                if (instance == null) {
                    instance = new MessageProcess();
                }
            }
        }
        return instance;
    }

    public void insertQueue(MsgProcessBean data) {
        JsonLogUtils.writeMessageProgressLog("insertQueue");
        queue.offer(data);
        // The message is offered before startProcess, so a loop that starts now will find it.
        startProcess();
    }

    private synchronized void startProcess() {
        if (!working.get()) {
            synchronized (working) {
                // Working is set here, before the loop is scheduled, so one drain loop runs at a
                // time; the loop clears working itself once the queue is empty.
                if (working.compareAndSet(false, true)) {
                    IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            try {
                                // The loop runs until the queue is empty, so messages offered
                                // while it runs are handled by this same loop.
                                while (queue.size() > 0) {
                                    MsgProcessBean data = queue.poll();
                                    if (data != null)
                                        processMessage(data);
                                }
                                return true;
                            } finally {
                                // A message offered after the empty check found working still set.
                                working.set(false);
                                if (!queue.isEmpty()) startProcess();
                            }
                        }
                    })).subscribe();
                    JsonLogUtils.writeMessageProgressLog("startProcess");
                }
            }
        }
    }


    /**
     * 根据具体消息进行处理，消息处理并不是单一的，在这里类似下沉
     */
    private void processMessage(MsgProcessBean data) {
        JsonLogUtils.writeMessageProgressLog("\u6d88\u606f\u5904\u7406\u5f00\u59cb");
        try {
            IMChat chat = JSON.parseObject(data.message, IMChat.class);
            if (chat != null) {
                if (!IMStringUtils.isNullOrEmpty(chat.messageid)) {
                    //按messageid去重，重复的消息直接丢弃
                    if (contain(chat)) {
                        JsonLogUtils.writeMessageProgressLog("\u5b58\u5728\u91cd\u590d\u7684\uff0c\u76f4\u63a5\u4e22\u5305\uff0c\u4e0d\u5c55\u793a");
                        return;
                    }
                    // Only chats with a messageid enter the window; chats without one are never
                    // deduplicated.
                    addToQueue(chat);
                }

                if (!IMStringUtils.isNullOrEmpty(chat.messagekey)) {//往自己本身处理的总线中传送
                    IMManager.getInstance().geteBus().startRegister(chat.messagekey, data.message, chat.chatinstruction);
                }
                if (!IMStringUtils.isNullOrEmpty(chat.messageid)) {
                    JsonLogUtils.writeMessageProgressLog("\u53d1\u9001\u56de\u6267" + chat.messagekey);
                    // A receipt goes out only for chats that have a messageid, and only after the
                    // bus has been given the message.
                    IMManager.getInstance().sendSocketMessage(createReceipt(chat));
                }
                //执行完上面的之后走默认的逻辑（默认逻辑是判断消息的走向）
                if (!inOrientation(chat.orientation))
                    return;
            } else {
                JsonLogUtils.writeMessageProgressLog("\u6d88\u606f\u4e3a\u7a7a\uff0c\u4e22\u5f03");
            }
        } catch (Exception e) {
            // After logging, control falls through to processReceivedMessage, so the raw text
            // still reaches the external interface.
            JsonLogUtils.writeExceptionJson("\u6d88\u606f\u5904\u7406\u5f02\u5e38", e);
        }
        //交给外部接口处理收到的消息
        IMManager.getInstance().getImProcessMessageInterface().processReceivedMessage(data.message);
    }

    /**
     * 判断消息是否在自己的走向范围,不为空时才去判断，否则直接返回true
     *
     * @param orientation 逗号分隔的人员id
     */
    private boolean inOrientation(String orientation) {
        if (!IMStringUtils.isNullOrEmpty(orientation)) {
            for (String s : orientation.split(",")) {
                // Each id must exactly match the current username. With orientation "a,b" and
                // username b the result is true; with username c it is false and the message is
                // not forwarded.
                if (!IMStringUtils.isNullOrEmpty(s) && s.equals(ChatInit.getImusername())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    private HashMap<String, String> createReceipt(IMChat chat) {
        HashMap<String, String> param = new HashMap<>();
        param.put("clienttype", "phone");
        param.put("chatinstruction", "receipt");
        param.put("chatinstructiontype", "instruction");
        param.put("messagekey", chat.messagekey);
        param.put("messageid", chat.messageid);
        param.put("chattype", chat.chattype);
        param.put("groupid", chat.groupid);
        param.put("meetingid", chat.meetingid);
        param.put("chatinstructionchild", chat.chatinstruction);
        param.put("chatinstructiontypechild", chat.chatinstructiontype);
        // isself is "1" when the sender field equals the current user and "0" otherwise; form is
        // always set to the current user.
        param.put("isself", ChatInit.getImusername().equals(chat.form) ? "1" : "0");
        param.put("form", ChatInit.getImusername());
        param.put("type", ChatInit.getUserType());
        return param;
    }

    /**
     * 保持一条新的消息在自己的处理队列中
     */
    private synchronized void addToQueue(IMChat chat) {
        // The size check comes before the offer, so the window holds up to 11 chats: at 11, one is
        // removed and the new one brings it back to 11.
        if (mQueue != null && mQueue.size() > 10) {
            mQueue.poll();//移除一个旧的
        }
        mQueue.offer(chat);
    }

    /**
     * mQueue中是否包含这条IMChat
     */
    private synchronized boolean contain(IMChat chat) {
        if (mQueue == null || mQueue.size() == 0)
            return false;
        for (IMChat imChat : mQueue) {
            // This is a linear scan, and a stored chat with a null messageid never matches.
            if (imChat.messageid != null && imChat.messageid.equals(chat.messageid))
                return true;
        }
        return false;
    }
}
