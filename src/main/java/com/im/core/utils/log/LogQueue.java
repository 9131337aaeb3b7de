/*
 * Queues log lines on an unbounded queue for one LogDispatcher thread to drain.
 */
package com.im.core.utils.log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志队列：add放入，LogDispatcher线程逐条写入文件
 */
public class LogQueue {
    private final LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<>();
    private LogDispatcher mDispatcher;

    /**
     * Idempotent: only the first call creates and starts the dispatcher.
     */
    public synchronized void start() {
        if (mDispatcher == null) {
            mDispatcher = new LogDispatcher(mLogQueue);
            // A daemon thread does not keep the process alive.
            mDispatcher.setDaemon(true);
            mDispatcher.start();
        }
    }

    public void add(String log) {
        // offer on an unbounded queue never blocks; lines added before start wait until the
        // dispatcher runs.
        mLogQueue.offer(log);
    }
}
