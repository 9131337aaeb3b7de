/*
 * Background thread that takes strings from a shared blocking queue and appends each, followed by
 * ",\n", to a per-day file yyyyMMdd_imlog.txt in the messagelog folder.
 */
package com.im.core.utils.log;

import com.im.core.manager.files.ChatFileCacheManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步写入日志文件
 */
class LogDispatcher extends Thread {

    private static final String TAG = "LogDispatcher";
    private LinkedBlockingQueue<String> mLogQueue;

    LogDispatcher(LinkedBlockingQueue<String> logQueue) {
        mLogQueue = logQueue;
    }


    @Override
    public void run() {
        try {
            //设置线程的优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The loop never ends: take blocks until a line arrives, and an interrupt is swallowed
            // by continue, so interrupting the thread does not stop it.
            while (true) {
                try {
                    String log = mLogQueue.take();
                    log += ",\n";
                    writeLog(log);
                } catch (InterruptedException e) {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void writeLog(String msg) {
        BufferedWriter bw = null;
        try {
            long time = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String dateNow = format.format(time);
            String filePath = ChatFileCacheManager.getInstance().getImLogDir() + "/messagelog";
            // The file name is recomputed for every entry, so logging rolls over to a new file at
            // local midnight.
            File logFile = new File(filePath, dateNow + "_imlog.txt");
            File logFileDir = new File(filePath);
            if (!logFileDir.exists())
                logFileDir.mkdirs();
            // FileWriter in append mode keeps earlier entries; the file is opened and closed once
            // per entry, and a failure drops only that entry.
            bw = new BufferedWriter(new FileWriter(logFile, true));
            bw.write(msg);
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
