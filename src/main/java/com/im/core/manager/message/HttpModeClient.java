/*
 * Keeps chat traffic moving over HTTP while the socket is down. start schedules a poll every
 * POLL_SECONDS on one background thread, and each poll pulls single-chat and then group offline
 * messages into MessageProcess's queue. send pushes outgoing messages and receipts over HTTP on
 * that same thread. start, stop and send are synchronized on the instance, so pool is non-null
 * whenever send sees running. Each cursor belongs to one message kind, is touched only on the pool
 * thread and advances only to the largest cursor a successful page returned.
 */
package com.im.core.manager.message;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.MsgProcessBean;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.entity.SendMessageResult;
import com.im.core.manager.IMManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * http模式：socket连不上时，定时经http拉取单聊、群聊离线消息，并经http发送消息和回执
 */
public class HttpModeClient {
    /**
     * Volatile together with the double check in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile HttpModeClient instance;
    /** 拉取间隔（秒） */
    private static final int POLL_SECONDS = 5;

    /**
     * Exists only between start and stop; its single thread runs polls, receipts and sends one
     * after another, so they never overlap.
     */
    private ScheduledExecutorService pool;
    /**
     * Volatile because the pull loop reads it on the pool thread while stop writes it from another
     * thread.
     */
    private volatile boolean running;
    /**
     * Starts at 0 for the instance and is kept across stop and start, so a restart continues from
     * the last successful page.
     */
    private long cursor;
    private long groupCursor;

    public static HttpModeClient getInstance() {
        if (instance == null) {
            synchronized (HttpModeClient.class) {
                if (instance == null) {
                    instance = new HttpModeClient();
                }
            }
        }
        return instance;
    }

    public synchronized void start(Context context) {
        // A second start while running returns here, so at most one pool and one poll schedule
        // exist.
        if (running || !IMManager.getInstance().isLogin()) {
            return;
        }
        running = true;
        JsonLogUtils.writeSocketChangedJson("HttpModeClient:进入http模式");
        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_HTTPMODE);
        pool = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of one poll, so a slow pull never stacks up runs; the
        // initial delay of 0 polls at once.
        pool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        JsonLogUtils.writeSocketChangedJson("HttpModeClient:退出http模式");
        // Interrupts a running poll or send; the pull loop also exits at its next check of
        // running.
        pool.shutdownNow();
        pool = null;
    }

    private void poll() {
        try {
            // If the single-chat pull throws, the group pull is skipped this round and both
            // cursors keep their last good values.
            cursor = pull(false, cursor);
            groupCursor = pull(true, groupCursor);
        } catch (Exception e) {
            JsonLogUtils.writeExceptionJson("http模式拉取离线消息异常", e);
            // After stop, the exception from the interrupted pull is logged but not reported as a
            // network error.
            if (running) {
                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_HTTPERROR);
            }
        }
    }

    /**
     * 拉取一种离线消息，交给消息处理队列；还有剩余时继续拉取。返回新的游标
     */
    private long pull(boolean group, long from) {
        long at = from;
        while (running) {
            OfflineMessageResult result = IMLoader.getOfflineMessage(group, at).blockingFirst();
            // A failed page reports the error and returns the cursor reached so far; messages from
            // earlier pages of this pull stay queued.
            if (result == null || result.ret_code != 1 || result.data == null) {
                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_HTTPERROR);
                return at;
            }
            int count = result.data.message == null ? 0 : result.data.message.size();
            for (int i = 0; i < count; i++) {
                MessageProcess.getInstance().insertQueue(new MsgProcessBean(result.data.message.get(i)));
            }
            // The cursor only moves forward; a smaller or equal cursor from the server leaves it
            // unchanged.
            if (result.data.cursor > at) {
                at = result.data.cursor;
            }
            // Fetches again only while the server reports more than this page held: total 120 with
            // 50 messages loops from the new cursor, while total 50 with 50 messages stops.
            if (count == 0 || result.data.total <= count) {
                return at;
            }
        }
        return at;
    }

    /**
     * http模式下发送：聊天消息经httpSendMessage发送，返回的回执与socket的messageinfo一样处理；
     * 消息回执经messageReceipt发送。其余指令无法经http发送，返回false
     */
    public synchronized boolean send(String data) {
        // Returning false when not running lets the caller choose another route for the data.
        if (!running) {
            return false;
        }
        final JSONObject json;
        // Unparseable text returns false instead of throwing to the caller.
        try {
            json = JSON.parseObject(data);
        } catch (Exception e) {
            return false;
        }
        if (json == null) {
            return false;
        }
        String instruction = json.getString("chatinstruction");
        if ("receipt".equals(instruction)) {
            final String messageid = json.getString("messageid");
            if (IMStringUtils.isNullOrEmpty(messageid)) {
                return false;
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        IMLoader.sendReceipt(messageid).blockingFirst();
                    } catch (Exception e) {
                        JsonLogUtils.writeExceptionJson("http模式发送回执异常", e);
                    }
                }
            });
            return true;
        }
        // Other instructions have no HTTP endpoint, so they are refused here.
        if ("instruction".equals(json.getString("chatinstructiontype"))) {
            return false;
        }
        final String message = data;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SendMessageResult result = IMLoader.sendMessage(message).blockingFirst();
                    // Only a result with ret_code 1, data and a non-empty messagekey touches the
                    // database and the bus.
                    if (result != null && result.ret_code == 1 && result.data != null && !IMStringUtils.isNullOrEmpty(result.data.messagekey)) {
                        IMManager.getInstance().getChatDbManager().updateSendSecess(result.data);
                        IMManager.getInstance().geteBus().startRegister(result.data.messagekey,
                                "messageinfo:" + JSON.toJSONString(result.data), "command");
                    }
                } catch (Exception e) {
                    JsonLogUtils.writeExceptionJson("http模式发送消息异常", e);
                }
            }
        });
        // True means the send was queued on the pool, not that the server accepted it.
        return true;
    }
}
