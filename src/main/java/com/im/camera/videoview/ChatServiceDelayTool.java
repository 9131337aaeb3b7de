/*
 * Delays and collapses repeated actions: each call under the same key cancels that key's pending
 * task and schedules a new one after delayTime milliseconds, so only the last call in a burst
 * runs. Static maps hold one Timer and at most one pending TimerTask per key, and both are changed
 * only under the class lock, which the task itself also takes when it runs. A task first removes
 * itself from the pending map, then runs the callback on the Timer's background thread and logs
 * any exception.
 */
package com.im.camera.videoview;

import android.util.Log;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：延时处理类
 */
public class ChatServiceDelayTool {
    private static final String TAG = "ChatServiceTool";

    /**
     * One Timer per key, kept across calls so later tasks for that key reuse the same timer
     * thread; entries are never removed.
     */
    private static final HashMap<String, Timer> TimerHM = new HashMap<String, Timer>();
    /**
     * Holds the task waiting to run for each key; an entry exists only from scheduling until the
     * task starts, which is what lets the next call cancel it.
     */
    private static final HashMap<String, TimerTask> TimerTaskHM = new HashMap<String, TimerTask>();

    public static final String COMMAND_REFRESHCHATCOUNT = "COMMAND_REFRESHCHATCOUNT";
    public static final String COMMAND_MSGNOTIFI = "COMMAND_MSGNOTIFI";

    public static final String COMMAND_UPDATEFORBIDDEN = "COMMAND_UPDATEFORBIDDEN";

    public static final String COMMAND_UPDATESTATE = "COMMAND_UPDATESTATE";

    public static final String COMMAND_SENDMESSAGETIMEOUT = "COMMAND_SENDMESSAGETIMEOUT";
    public static final String COMMAND_SENDMESSAGERECEIVE = "COMMAND_SENDMESSAGERECEIVE";
    public static final String COMMAND_REFRESHCHATLIST = "COMMAND_REFRESHCHATLIST";
    public static final String COMMAND_SETCHATTIME = "COMMAND_SETCHATTIME";
    public static final String COMMAND_CHATVIDEO = "COMMAND_CHATVIDEO";
    public static final String COMMAND_INSERTCHATTRUST = "COMMAND_INSERTCHATTRUST";
    public static final String COMMAND_SAILBOARD = "COMMAND_SAILBOARD";
    public static final String COMMAND_SENDOFFLINEMESSAGEID = "COMMAND_SENDOFFLINEMESSAGEID";
    public static final String COMMAND_SETFACEORSOFTKEYBOAD = "COMMAND_SETFACEORSOFTKEYBOAD";

    /**
     * 设置taskKey的操作task
     *
     * @param taskKey 目标任务的key， 主要是通过这个唯一的key取找到相应的任务
     */
    public static synchronized void setTask(final String taskKey, int delayTime, final ChatServiceDelayTool.ChatServiceToolInterface toDo) {

        //获取taskKey对应的Timer，不存在则新建
        Timer tempTimer;
        if (TimerHM.containsKey(taskKey)) {

            tempTimer = TimerHM.get(taskKey);

        } else {
            tempTimer = new Timer();
        }

        //不管是否存在timer对象,这都重新生成一个TimerTask对象用于覆盖原来的任务

        if (TimerTaskHM.containsKey(taskKey)) {

            TimerTask tempTimerTask = TimerTaskHM.get(taskKey);

            // Cancelling here is what collapses bursts: with delay 300, calls at 0 ms and 200 ms
            // run the callback once, at about 500 ms.
            tempTimerTask.cancel();

            // Drops the cancelled task from the timer's queue so cancelled tasks do not pile up.
            tempTimer.purge();

        }

        //生成新的TimerTask对象
        final TimerTask tempTimerTask = new TimerTask() {


            @Override
            public void run() {
                //首先移除自己
                synchronized (ChatServiceDelayTool.class) {
                    // Checked by identity so a task that has already been replaced by a newer one
                    // leaves the newer entry in place.
                    if (TimerTaskHM.get(taskKey) == this) {
                        TimerTaskHM.remove(taskKey);
                    }
                }

                try {
                    //需要做的事情
                    toDo.toDo();
                } catch (Exception e) {
                    // Catching here keeps an exception from the callback from ending the Timer
                    // thread, which would make later schedules on it throw IllegalStateException.
                    Log.e(TAG, "delayed task failed: " + taskKey, e);
                }
            }
        };
        //放到排队列表中
        TimerHM.put(taskKey, tempTimer);
        TimerTaskHM.put(taskKey, tempTimerTask);

        long delay;
        delay = delayTime;

        try {
            // schedule throws IllegalStateException when the timer has been cancelled or its
            // thread has ended; a negative delay throws IllegalArgumentException here and again
            // from the second schedule, so it reaches the caller.
            tempTimer.schedule(tempTimerTask, delay);
        } catch (Exception de) {

            //如果报IllegalStateException，用新的timer
            Timer newTimer = new Timer();
            TimerHM.put(taskKey, newTimer);
            TimerTaskHM.put(taskKey, tempTimerTask);

            newTimer.schedule(tempTimerTask, delay);
        }

    }

    public interface ChatServiceToolInterface {
        public void toDo();
    }
}
