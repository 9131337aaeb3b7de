/*
 * Pulls pending messages by turning "remind" instructions into "receive" requests sent over the
 * socket, one at a time. start() runs this class on a single-thread executor whose thread becomes
 * a Looper. run() syncs contacts, queues a single-chat remind, and queues one remind per group
 * with new messages; if that group request fails, it queues one per local group once contact sync
 * has also finished. insert() queues deduplicated Orders and wakes CHandler, which runs doNext,
 * executeOrder and the reply handling on the looper thread, so only one request is outstanding at
 * a time. When the queue first empties after a batch, observers hear STATE_OFFLINE_COMPLETE and
 * group read positions are fetched.
 */
package com.im.core.manager.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.common.ChatInit;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMGroupChatReadResult;
import com.im.core.entity.SimpleChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.syncinfo.SynchContactManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息接收控制器
 */
@SuppressWarnings("all")
public class ReceiveMessageController implements Runnable {
    /**
     * Message codes for CHandler: a remind was queued, a pull reply arrived, or the pull timed
     * out.
     */
    private final static int WHAT_NEW_REMIND = 1;
    private final static int WHAT_RECEIVE_SUCCEED = 2;
    private final static int WHAT_RECEIVE_FAILED = 3;

    private MessageDbManager mdbManager;
    /**
     * Null until run() creates it, so an insert before that queues nothing but still returns true.
     */
    private volatile ConcurrentLinkedQueue<Order> orderQ;
    private ExecutorService executorService;
    /**
     * Created in run() on the executor thread, so its messages are handled on that thread's
     * looper.
     */
    private CHandler chandler;
    /**
     * True between start() and stop(); while false, insert queues nothing and a reply with
     * isremain set does not continue its chat.
     */
    private volatile AtomicBoolean iscontinue = new AtomicBoolean(false);
    /**
     * Counts readiness signals from group-list sync and from a failed new-group request;
     * localGroupOffline acts only once the count reaches 2. start() resets it to 0.
     */
    private volatile AtomicInteger groupPrepare = new AtomicInteger(0);
    /**
     * Starts false, so the first time the queue is empty the completion step runs even if no group
     * reminds were queued; queuing group reminds sets it back to false.
     */
    private volatile AtomicBoolean isOfflineFinish = new AtomicBoolean(false);
    /**
     * The order whose receive request is outstanding; doNext starts another only while this is
     * null.
     */
    private Order currentOrder;
    private Context context;

    public ReceiveMessageController(Context context) {
        this.mdbManager = new MessageDbManager(context);
        this.context = context;
    }

    /**
     * 开启消息拉取线程
     */
    public synchronized void start() {
        JsonLogUtils.writeMessagePullLog("启动拉拽");
        this.iscontinue.set(true);
        this.groupPrepare.set(0);
        // A new pool is made on each start; its one thread stays inside Looper.loop() in run()
        // until stop() quits the looper.
        this.executorService = Executors.newFixedThreadPool(1);
        executorService.submit(this);
    }

    /**
     * 关闭消息拉取线程
     */
    public synchronized void stop() {
        JsonLogUtils.writeMessagePullLog("停止拉拽");
        this.iscontinue.set(false);
        if (orderQ != null)
            orderQ.clear();
        // Quitting the looper lets run() return so the executor thread can end.
        if (chandler != null)
            chandler.getLooper().quit();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    /**
     * 插入拉拽指令
     */
    public synchronized boolean insert(String remind) {
        try {
            // Any parse failure returns false; a parsed chat that is not a remind also returns
            // false in the overload.
            IMChat imChat = JSON.parseObject(remind, IMChat.class);
            return insert(imChat);
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean insert(IMChat imChat) {
        if (imChat == null || !"remind".equals(imChat.chatinstruction)) {
            return false;
        }
        // Dedup key; for example groupchat, instruction, groupid "g1" and no meetingid give
        // "groupchatinstructiong1_null", because Java concatenates null as "null".
        String key = imChat.chattype + imChat.chatinstructiontype + imChat.groupid + "_" + imChat.meetingid;
        // Only queued orders are checked, not currentOrder, so a remind for the chat being pulled
        // can be queued again.
        boolean contain = contain(key);
        JsonLogUtils.writeMessagePullLog("插入拉拽指令===" + key + ",拉拽正在运行=" + iscontinue.get()
                + ",是否已存在该指令=" + contain);
        if (iscontinue.get() && orderQ != null && chandler != null && !IMStringUtils.isNullOrEmpty(key) && !contain) {
            JsonLogUtils.writeMessagePullLog("insert order== true");
            orderQ.offer(new Order(imChat, key));
            chandler.sendEmptyMessage(WHAT_NEW_REMIND);
        }
        // True means the remind was accepted, even when it was dropped as a duplicate or because
        // the controller is not running.
        return true;
    }

    private synchronized void doNext() {
        JsonLogUtils.writeMessagePullLog("即将执行拉拽===orderQueue Size=" + orderQ.size()
                + ",离线消息拉拽结束=" + isOfflineFinish.get()
                + ",执行内容=" + currentOrder);
        // When an order is already in flight, this does nothing; the reply handler calls doNext
        // again after it finishes.
        if (orderQ.size() > 0) {
            if (currentOrder == null) {
                currentOrder = orderQ.poll();
                executeOrder(currentOrder);
            }
        } else {
            // Runs once per offline batch. The first time the queue is empty, observers get STATE_OFFLINE_COMPLETE and
            // group read positions are fetched.
            if (!isOfflineFinish.get()) {
                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_OFFLINE_COMPLETE);
                this.isOfflineFinish.set(true);
                ArrayList<IMGroupChatReadResult> simpleResultEntities = null;
                try {
                    SimpleResultEntity simpResult = ChatHttpApi.getGroupChatRead();
                    if (simpResult != null && simpResult.ret_code == 1) {
                        if (!IMStringUtils.isNullOrEmpty(simpResult.data)) {
                            simpleResultEntities = new ArrayList<IMGroupChatReadResult>(JSON.parseArray(simpResult.data, IMGroupChatReadResult.class));
                        }
                    }
                } catch (Exception e) {
                }
                if (!(simpleResultEntities == null)) {
                    for (IMGroupChatReadResult result : simpleResultEntities) {
                        // Read key is username + "_" + groupid + "chat_"; for user "u" and group
                        // "g1" that is "u_g1chat_".
                        IMChatReadKeeper.setRead(ChatInit.getImusername() + "_" + result.groupid + "chat_", result.messageid);

                        // The same key and the server's message id are passed to the chat database
                        // with the flag true.
                        IMManager.getInstance().getChatDbManager().getUnreadCountFromMessageAndSetRead(ChatInit.getImusername() + "_" + result.groupid + "chat_", String.valueOf(result.messageid), true);
                    }
                }
            }
        }
    }

    /**
     * 拉拽未完成，继续
     */
    private void continueCurrentRemind(IMChat imChat) {
        JsonLogUtils.writeMessagePullLog("继续执行未结束的拉拽===" + JSON.toJSONString(imChat));
        // The key matches insert's format, and the reply's lastmessageid is carried so the next
        // request resumes from it instead of a database lookup; the new Order also gets a fresh
        // messagekey.
        currentOrder = new Order(imChat, imChat.chattype + imChat.chatinstructiontype
                + imChat.groupid + "_" + imChat.meetingid, imChat.lastmessageid);
        executeOrder(currentOrder);
    }

    private void executeOrder(Order order) {
        if (order == null) {
            JsonLogUtils.writeMessagePullLog("拉拽命令为空，终止");
            return;
        }
        SimpleChat remindChat = order.orderChat;
        // The resume point is the order's lastmessageid if set, otherwise the last stored message
        // id for this chat type, the "message" instruction type, group and meeting.
        remindChat.messageid = IMStringUtils.isNullOrEmpty(order.lastmessageid) ? mdbManager.getLastMessageId(remindChat.chattype, order.receiveInstructiontype, remindChat.groupid, remindChat.meetingid)
                : order.lastmessageid;

        JsonLogUtils.writeMessagePullLog("执行拉拽===" + JSON.toJSONString(remindChat));
        IMManager.getInstance().sendSocketMessage(remindChat.mapFromChat());
        // Waits up to 5000 ms on this messagekey; rcfinishStart receives the reply and rcfinishEnd
        // the timeout.
        IMManager.getInstance().geteBus().register(this, "rcfinish", remindChat.messagekey, 5000L);
    }

    /**
     * rc拉拽消息 响应消息
     */
    public void rcfinishStart(String info) {
        // Posted to the handler so currentOrder is only changed on the looper thread.
        Message msg = chandler.obtainMessage(WHAT_RECEIVE_SUCCEED, info);
        chandler.sendMessage(msg);
    }

    /**
     * 请求拉拽服务超时
     */
    public void rcfinishEnd(String messagekey) {
        chandler.sendEmptyMessage(WHAT_RECEIVE_FAILED);
    }

    /**
     * One pull request: a copy of the remind rewritten as a receive instruction, its dedup key,
     * and an optional id to resume from.
     */
    private class Order {
        SimpleChat orderChat;
        /**
         * Fixed instruction type used when looking up the last stored message id.
         */
        String receiveInstructiontype = "message";
        String lastmessageid;
        String hashKey;

        Order(IMChat simpleChat, String hashKey) {
            this(simpleChat, hashKey, null);
        }

        Order(IMChat simpleChat, String hashKey, String lastmessageid) {
            this.orderChat = new SimpleChat(simpleChat);
            this.orderChat.chatinstruction = "receive";
            this.orderChat.chatinstructiontype = "instruction";
            // Each Order gets its own UUID, so each request and its reply or timeout are matched
            // by a distinct key.
            this.orderChat.messagekey = UUID.randomUUID().toString();
            this.orderChat.clienttype = "phone";
            this.hashKey = hashKey;
            this.lastmessageid = lastmessageid;
        }
    }

    private synchronized boolean contain(String hashKey) {
        if (orderQ == null || orderQ.size() == 0) {
            return false;
        }
        // Linear scan of the queue, comparing each hashKey.
        for (Order order : orderQ) {
            if (order.hashKey.equals(hashKey)) {
                return true;
            }
        }
        return false;
    }

    private static class CHandler extends Handler {

        /**
         * Weak reference so pending messages do not keep the controller alive; once it is
         * collected, messages are ignored.
         */
        WeakReference<ReceiveMessageController> reference;

        CHandler(ReceiveMessageController rmController) {
            reference = new WeakReference<ReceiveMessageController>(rmController);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ReceiveMessageController rmController = reference.get();
            if (rmController != null) {
                switch (msg.what) {
                    case WHAT_NEW_REMIND:
                        rmController.doNext();
                        break;
                    case WHAT_RECEIVE_SUCCEED:
                        try {
                            String info = (String) msg.obj;
                            IMChat imChat = JSON.parseObject(info, IMChat.class);
                            // The server reports more messages remain, so the same chat is pulled
                            // again from the returned position; break skips clearing currentOrder.
                            if (1 == imChat.isremain && rmController.iscontinue.get()) {
                                rmController.continueCurrentRemind(imChat);
                                break;
                            }
                            rmController.currentOrder = null;
                            rmController.doNext();
                        } catch (Exception es) {
                            // An unparsable reply counts as finished, so the queue keeps moving.
                            rmController.currentOrder = null;
                            rmController.doNext();
                        }
                        break;
                    case WHAT_RECEIVE_FAILED:
                        // A timed-out order is dropped without retry and the next one starts.
                        rmController.currentOrder = null;
                        rmController.doNext();
                        break;
                }
            }
        }
    }

    @Override
    public void run() {
        // The looper must be prepared before CHandler is built so the handler binds to this
        // thread.
        Looper.prepare();
        chandler = new CHandler(this);
        SynchContactManager synchContactManager = new SynchContactManager(context, new SynchContactManager.SynchCallBack() {
            @Override
            public void grouplistComplete(boolean auto, ArrayList<String> latestUpdateList) {
                // Group-list sync is one of the two readiness signals localGroupOffline needs.
                groupPrepare.getAndIncrement();
                localGroupOffline();
            }
        });
        synchContactManager.synchAll();
        orderQ = new ConcurrentLinkedQueue<Order>();
        // The single-chat remind is queued before any group remind.
        insert(singlechatOfflineRemind());

        SimpleResultEntity groupidResult = ChatHttpApi.getNewMsgGroupid();
        if (groupidResult != null && groupidResult.ret_code == 1) {
            if (!IMStringUtils.isNullOrEmpty(groupidResult.data)) {
                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_OFFLINE_RECEIVING);
                this.isOfflineFinish.set(false);
                // Data is a comma-separated id list; "g1,g2" queues two group reminds.
                String[] groupids = groupidResult.data.split(",");
                for (String groupid : groupids) {
                    insert(groupchatOfflineRemind(groupid));
                }
            }
        } else {
            // A failed request (null or ret_code other than 1) is the other readiness signal; a
            // success with empty data queues nothing.
            groupPrepare.getAndIncrement();
            localGroupOffline();
        }
        // Blocks here, handling CHandler messages, until stop() quits the looper.
        Looper.loop();
    }

    /**单聊离线消息提示
     * singlechat instruction remind ""
     * @return 单聊离线消息提示
     */
    private IMChat singlechatOfflineRemind() {

        // No groupid or meetingid is set, so its key is "singlechatinstructionnull_null".
        IMChat singlechatOfflineRemind = new IMChat();
        singlechatOfflineRemind.chattype = "singlechat";
        singlechatOfflineRemind.chatinstructiontype = "instruction";
        singlechatOfflineRemind.chatinstruction = "remind";
        return singlechatOfflineRemind;
    }

    /**组聊离线消息提示
     * groupchat instruction remind groupid
     */
    private IMChat groupchatOfflineRemind(String groupid) {
        IMChat groupchatOfflineRemind = new IMChat();
        groupchatOfflineRemind.chattype = "groupchat";
        groupchatOfflineRemind.chatinstructiontype = "instruction";
        groupchatOfflineRemind.groupid = groupid;
        groupchatOfflineRemind.chatinstruction = "remind";
        return groupchatOfflineRemind;
    }

    //本地组聊天离线提示
    private synchronized void localGroupOffline() {
        // Needs both readiness signals; with fewer, it returns without queuing.
        if (groupPrepare.get() < 2) {
            return;
        }
        ArrayList<GroupInfo> localGroups = new ContactsDbManager(context).queryGroupsList();
        if (localGroups.size() > 0) {
            IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_OFFLINE_RECEIVING);
            this.isOfflineFinish.set(false);
            for (GroupInfo groupInfo : localGroups) {
                // Groups already queued from the server list are skipped by insert's duplicate
                // check.
                insert(groupchatOfflineRemind(groupInfo.groupid));
            }
        }
    }

}
