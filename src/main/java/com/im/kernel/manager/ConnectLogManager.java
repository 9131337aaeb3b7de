/*
 * Records the steps of a connection attempt as rows in a local log database, each tagged with a
 * batch id: dispatch prepare, success and failure, and websocket success and failure. Uploads
 * happen at most once per calendar day. Each public log call runs on a new thread, where
 * exeLogInsert writes one row and then calls report, which starts another thread for exeReport.
 * logDispatchPrepare starts a new batch with a fresh UUID that later rows share until the next
 * prepare. batchId is static, so that batch is shared across instances.
 */
package com.im.kernel.manager;

import android.content.Context;

import com.im.core.common.ChatInit;
import com.im.core.entity.ConnectionLogEntity;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.manager.database.LogDbManager;
import com.im.kernel.utils.IMUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * 连接日志记录与上报
 */
@Deprecated
public class ConnectLogManager {

    /**
     * exeLogInsert derives type and result from these numbers, so their values and odd/even
     * pattern matter.
     */
    private static final int WHAT_DISPATCH_PREPARE = 0;//分配准备
    private static final int WHAT_DISPATCH_SUCCEED = 1;//分配成功
    private static final int WHAT_DISPATCH_FAILED = 2;//分配失败
    private static final int WHAT_WEBSOCKET_SUCCEED = 3;//websocket成功
    private static final int WHAT_WEBSOCKET_FAILED = 4;//websocket失败
    private static final int WHAT_REPORT = 1000;//上报

    private Context context;
    private static String batchId;

    public ConnectLogManager(Context context) {
        this.context = context;
    }

    private void report() {
        execute(WHAT_REPORT, null);
    }

    public void logDispatchSucceed() {
        execute(WHAT_DISPATCH_SUCCEED, null);
    }

    public void logDispatchFailed(String errorInfo) {
        execute(WHAT_DISPATCH_FAILED, errorInfo);
    }

    public void logWebSocketSucceed() {
        execute(WHAT_WEBSOCKET_SUCCEED, null);
    }

    public void logWebSocketFailed(String errorInfo) {
        execute(WHAT_WEBSOCKET_FAILED, errorInfo);
    }

    /**
     * 创建新批次并记录分配准备
     */
    public void logDispatchPrepare(String remarkType) {
        // The new id is set before the insert so the prepare row is the first row of the new
        // batch.
        createBatchId();
        execute(WHAT_DISPATCH_PREPARE, remarkType);
    }

    /**
     * 记录分配请求
     */
    public void logDispatchRequest(String remarkType) {
        // Same code as prepare but keeps the current batch id.
        execute(WHAT_DISPATCH_PREPARE, remarkType);
    }

    /**
     * 创建批Id
     */
    private void createBatchId() {
        batchId = UUID.randomUUID().toString();
    }

    private void execute(final int what, final String remarkType) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (what != WHAT_REPORT) {
                    ConnectLogManager.this.exeLogInsert(what, remarkType);
                } else {
                    ConnectLogManager.this.exeReport();
                }
            }
        }.start();
    }

    /**
     * Skips if a report already ran on the same day. The time is stored before the upload, so
     * other calls that day return early even while this upload is still running.
     */
    private synchronized void exeReport() {
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(context);
        long reportTime = preferences.PreferenceGetLong("reportconnlog");
        if (reportTime > 0) {//说明执行过上报
            Calendar reportCalendar = Calendar.getInstance();
            reportCalendar.setTimeInMillis(reportTime);
            Calendar nowCalendar = Calendar.getInstance();
            if (nowCalendar.get(Calendar.DAY_OF_YEAR) == reportCalendar.get(Calendar.DAY_OF_YEAR)
                    && nowCalendar.get(Calendar.YEAR) == reportCalendar.get(Calendar.YEAR)
                    && nowCalendar.get(Calendar.ERA) == reportCalendar.get(Calendar.ERA)) {//同一天
                return;
            }
        }
        //记录上报时间
        preferences.PreferenceSetLong("reportconnlog", System.currentTimeMillis());
        LogDbManager chatLogDbManager = new LogDbManager(context);
        if (ChatHttpApi.judgeIsNeedUpLoadLog(ChatInit.getUserType())) {
            ChatHttpApi.submitConnectLog(chatLogDbManager.getReportLog());
        }
        // Runs whether or not the upload was needed.
        chatLogDbManager.deleteReportedLogs();
    }

    private void exeLogInsert(int what, String remarkType) {
        ConnectionLogEntity connectionLog = new ConnectionLogEntity(batchId, remarkType);
        // Dispatch codes (below 3) give type 1, websocket codes give type 2.
        connectionLog.type = (what - WHAT_WEBSOCKET_SUCCEED) < 0 ? 1 : 2;
        // Prepare gives 0; odd codes (1, 3, the successes) give 1; even codes (2, 4, the failures)
        // give -1.
        connectionLog.result = what == WHAT_DISPATCH_PREPARE ? 0 : what % 2 != 1 ? -1 : 1;
        connectionLog.network = IMUtils.getNetWorkType(context);
        LogDbManager logDb = new LogDbManager(context);
        logDb.insert(connectionLog);
        // Every insert triggers a report attempt, which the daily check in exeReport limits.
        report();
    }
}
