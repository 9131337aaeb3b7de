/*
 * Runs contact sync jobs one at a time from start intents. Each intent carries a task id under
 * SYNCH_KEY; ids already running or covered by a queued job are dropped, and the rest join
 * taskQueue. synch starts the head task only while no task is current. Each job's one completion
 * callback calls onCompletTask, which clears current, broadcasts, and either starts the next
 * queued id or stops the service.
 */
package com.im.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.im.core.manager.syncinfo.SynchContactManager;

import java.util.LinkedList;
import java.util.Queue;

public class SynchImService extends IntentService {
    public static final String SYNCH_KEY = "taskId";
    public static final int SYNCH_ID_ALL = 1;
    public static final int SYNCH_ID_FRIEND = 2;
    public static final int SYNCH_ID_RECENT = 3;
    public static final int SYNCH_ID_KEFU = 4;
    public static final int SYNCH_ID_GROUP = 5;
    public static final int SYNCH_ID_BUSINESS = 6;
    private Queue<Integer> taskQueue = new LinkedList<>();
    /**
     * -1 means no task is running; synch won't start another until it is reset to this value.
     */
    private int current = -1;

    public SynchImService() {
        super("SynchImServiceWorkerThread");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // An intent without the extra is treated as a full sync.
            int id = intent.getIntExtra(SYNCH_KEY, SYNCH_ID_ALL);
            if(!contain(id)) {
                taskQueue.offer(id);
                synch();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new LinkedList<>();
        current = -1;
    }

    void synch() {
        // An intent arriving while a job runs only queues its id; onCompletTask later drains the
        // queue.
        if (taskQueue.size() > 0 && current < 0) {
            current = taskQueue.poll();
            switch (current) {
                case SYNCH_ID_ALL:
                    // Only allComplete is overridden, so this task finishes when the full sync
                    // reports completion, not on its partial callbacks.
                    new SynchContactManager(this, new SynchContactManager.SynchCallBack() {
                        @Override
                        public void allComplete() {
                            onCompletTask();
                        }
                    }).synchAll();
                    break;
                case SYNCH_ID_FRIEND:
                    new SynchContactManager(this, new SynchContactManager.SynchCallBack() {
                        @Override
                        public void friendComplete(boolean result) {
                            onCompletTask();
                        }
                    }).synchFriendsOnly();
                    break;
                case SYNCH_ID_GROUP:
                    new SynchContactManager(this, new SynchContactManager.SynchCallBack() {
                        @Override
                        public void groupMemberComplete(boolean result) {
                            super.groupMemberComplete(result);
                            onCompletTask();
                        }
                    }).synchGroupsOnly();
                    break;
                case SYNCH_ID_BUSINESS:
                    new SynchContactManager(this, new SynchContactManager.SynchCallBack() {
                        @Override
                        public void businessComplete(boolean result) {
                            super.businessComplete(result);
                            onCompletTask();
                        }
                    }).synchBusinessOnly();
                    break;
                case SYNCH_ID_RECENT:
                    new SynchContactManager(this, new SynchContactManager.SynchCallBack() {
                        @Override
                        public void recentContactsComplete(boolean result) {
                            onCompletTask();
                        }
                    }).synchRecentOnly();
                    break;

                // No job runs for this id: current is cleared and the next queued id is tried at
                // once, without the completion broadcast.
                case SYNCH_ID_KEFU:
                    current = -1;
                    synch();
                    break;

                default:
                    current = -1;
                    synch();
                    break;
            }
        }
    }
    //任务执行完毕，继续取下一个任务
    void onCompletTask() {
        // Cleared first so the idle check in synch lets the next task start.
        current = -1;
        sendBroadcast(new Intent("com.solvivo.im.users.synchusers"));
        if (taskQueue.size() > 0) {
            synch();
        } else {
            stopSelf();
        }
    }

    /**
     * 避免加入相同的任务，有以下两个因素保证：
     * 1. 任务之间魔数的区分
     * 2. 对拥有全部同步能力的魔数SYNCH_ID_ALL的单独区分
     * @param id 待比较的任务
     * @return true:如果有相同的任务在等待执行，否则false
     */
    private synchronized boolean contain(int id) {
        // Only an exact match with the running task counts, so a running SYNCH_ID_ALL does not
        // absorb a new friend request.
        if (current == id) {
            return true;
        }
        if (taskQueue == null || taskQueue.size() == 0) {
            return false;
        }
        for (Integer targetId : taskQueue) {
            // A queued SYNCH_ID_ALL covers every id. Example: with queue [1], new id 2 returns
            // true and is dropped; with queue [3], new id 2 returns false and is queued.
            if (targetId == SYNCH_ID_ALL || targetId == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
