/*
 * Sets up the app's main process: it looks up the current process name and, only when it equals
 * the app package, runs base setup, the IM library, the share dialog, the data session and
 * performance monitoring. attachBaseContext runs before onCreate and decides whether this launch
 * counts as cold, which the launch callback later reads. Every resumed screen except GuideActivity
 * has its clipboard text read and passed to RecommendLinkHandler. The monitoring callbacks keep
 * launch, ANR and lag records in one stored list, adding to it on each event and uploading it from
 * onLaunch when it holds more than one record, and on each move to the background.
 */
package com.zalnelia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.zalnelia.app.activity.GuideActivity;
import com.zalnelia.app.base.db.manager.DataStore;
import com.zalnelia.app.base.im.ZalneliaIMImplements;
import com.zalnelia.app.base.im.ZalneliaIMUIImplements;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.d.ApmReporter;
import com.zalnelia.app.d.AppUpdateChecker;
import com.zalnelia.app.d.ClipboardHelper;
import com.zalnelia.app.d.RecommendLinkHandler;
import com.zalnelia.app.im.ZalneliaConfigsBuidler;
import com.pelmetro.share.ShareDialogManager;
import com.im.api.IM;
import com.im.skin.doufangwhite.IMSkinDFWhite;
import com.solvivo.app.apm.ApmConfig;
import com.solvivo.app.apm.ApmListener;
import com.solvivo.app.apm.ApmManager;
import com.solvivo.app.apm.ApmRecordUtils;
import com.solvivo.app.apm.model.ApmRecord;
import com.solvivo.app.apm.startup.LauncherHelpProvider;

import java.util.ArrayList;

public class ZalneLiaApp extends BaseApplication {
    private AppUpdateChecker appHelper;
    /**
     * Assigned in onCreate of the main process only; in any other process it stays null because
     * onCreate returns before reaching the assignment.
     */
    public static ZalneLiaApp self;
    /** Set when the user picks another city; the main screen reloads its tabs for it. */
    public static boolean cityChanged = false;
    /**
     * True when attachBaseContext found more than 5 ms between the recorded process start and its
     * own run; read by the launch callback.
     */
    boolean coldStart = false;

    @Override
    public void onCreate() {
        // Only the current process name is fetched here; when no running process matches, the
        // result is null, which fails the check below and skips all setup.
        String processName = initImageLoader(this);

        if (!"com.zalnelia.app".equals(processName)) {
            return;
        }
        // Base setup and everything after it run only in the main process, so the app's other
        // processes get none of it.
        super.onCreate();
        // self must be set before initIm, which hands it to IM.init.
        self = (ZalneLiaApp) getApplicationContext();

        initIm();//初始化IM
        ShareDialogManager.getInstance().init(this);//初始化分享框架
        DataStore.getInstance().prepareSession();
        // A failure while setting up monitoring is logged and swallowed, so app start goes on
        // without it.
        try {
            initApm();
        } catch (Exception e) {
            LogUtils.logError("ZalneLiaApm", "initApm error: " + android.util.Log.getStackTraceString(e));
        }
    }

    public static ZalneLiaApp getSelf() {
        return self;
    }

    private void initIm() {
        IM.init(self);
        IM.setImSkin(new IMSkinDFWhite());
        IM.setImuiConfigs(ZalneliaConfigsBuidler.buildUIConfigs());
        IM.setImInterfaces(new ZalneliaIMImplements());
        IM.setImuiInterfaces(new ZalneliaIMUIImplements());
        IM.addCustomCommands(ZalneliaConfigsBuidler.getSupportCommand());
    }

    /**
     * Created on the first call from the base context and reused after that.
     */
    public AppUpdateChecker getAppHelper() {
        if (appHelper == null) {
            appHelper = new AppUpdateChecker(getBaseContext());
        }
        return appHelper;
    }


    /**
     * Walks the running processes and returns the name of the one whose pid equals this process's
     * pid, or null when none matches.
     */
    private String initImageLoader(Context context) {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (!(activity instanceof GuideActivity)) {
            // Posting to the decor view defers the clipboard read to a later main-thread message,
            // after the current resume work has finished.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    String clipText = ClipboardHelper.getClipboardText();
                    LogUtils.logError("clipboard", "onresumed == " + clipText);
                    if (!StringUtils2.isNullOrEmpty(clipText)) {
                        RecommendLinkHandler.handleClipboardText(clipText);
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Milliseconds since the recorded start on the uptime clock and on the wall clock; for
        // example, a start stamp of 1000 with uptime now 1012 gives 12, which is above the 5 ms
        // limit.
        long timeFromStart = SystemClock.uptimeMillis() - LauncherHelpProvider.processStartUptime;
        long timeFromStart2 = System.currentTimeMillis() - LauncherHelpProvider.processStartTime;
        // A gap above 5 ms on either clock counts as a cold start, and both start stamps are moved
        // to now so later timing is measured from this point.
        if (timeFromStart > 5 || timeFromStart2 > 5) {
            coldStart = true;
            LauncherHelpProvider.processStartUptime = SystemClock.uptimeMillis();
            LauncherHelpProvider.processStartTime = System.currentTimeMillis();
        }
    }

    public void initApm() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
        String userStratTime = preferenceHelper.getString("share_apm", "apm_launchtime_sholudMonitor");
        String userFps = preferenceHelper.getString("share_apm", "performance_apmlag_sholudMonitor");
        String userFpsDropFrame = preferenceHelper.getString("share_apm", "performance_apmlag_dropframe");
        // Each flag is on only when its stored value is exactly "1"; any other value, or none,
        // leaves it off.
        boolean userStartUpTrack = "1".equals(userStratTime);
        boolean userFpsTrack = "1".equals(userFps);
        // The threshold defaults to 15 dropped frames, and a stored numeric string replaces it:
        // "20" gives 20, while "abc" or an empty value keeps 15.
        int finalDropFrame = 15;
        if (!StringUtils2.isNullOrEmpty(userFpsDropFrame) && StringUtils2.isNumeric(userFpsDropFrame)) {
            finalDropFrame = Integer.parseInt(userFpsDropFrame);
        }
        // Copied to a final local because the anonymous listener below captures it.
        final int dropFrameThreshold = finalDropFrame;
        LogUtils.logError("ZalneLiaApm", "userStartUpTrack:" + userStartUpTrack + "  userFpsTrack:" + userFpsTrack + "  finalDropFrame:" + finalDropFrame);
        ApmManager.getInstance().init(this, new ApmConfig(userStartUpTrack, userFpsTrack), new ApmListener() {

            @Override
            public void onLaunch(long duration, String type, long startTime, long endTime) {
                ApmRecord apmRecord = ApmRecordUtils.createLaunchRecord(duration, startTime, endTime);
                // Cold launches get a "0" appended to their start time text, so a stored "1700"
                // becomes "17000".
                if (coldStart) {
                    apmRecord.startTime = apmRecord.startTime + "0";
                }
                // Every callback follows the same pattern of load, append and save on one stored
                // list; a missing list starts empty.
                ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(getApplicationContext());
                if (records == null) {
                    records = new ArrayList<ApmRecord>();
                }
                records.add(apmRecord);
                ApmRecordUtils.saveRecords(getApplicationContext(), records);
                // Uploads only when the list holds more than one record, so the first record after
                // an empty store is just saved.
                if (records.size() > 1) {
                    ApmReporter.upload(getApplicationContext(), records);
                }
                LogUtils.logError("ZalneLiaApm", "duration" + duration + "  startTime" + apmRecord.startTime + "  endTime" + apmRecord.endTime);
            }

            @Override
            public void onPageStart(Activity activity, long startTime, boolean isLastActivity) {
            }

            @Override
            public void onAnr(Activity activity) {
                LogUtils.logError("ZalneLiaApm", "Activity " + activity + " ANR  ");
                ApmRecord apmRecord = ApmRecordUtils.createAnrRecord(activity.getClass().getName());
                ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(getApplicationContext());
                if (records == null) {
                    records = new ArrayList<ApmRecord>();
                }
                records.add(apmRecord);
                ApmRecordUtils.saveRecords(getApplicationContext(), records);
            }

            @Override
            public void onLag(Activity activity, long droppedSinceLastFrame, long frameDropCount, boolean isChoreographerDrop, long avgFps) {
                // Events with fewer dropped frames than the threshold are ignored; with the
                // default of 15, a count of 14 returns here and a count of 15 is recorded.
                if (frameDropCount < dropFrameThreshold) {
                    return;
                }
                LogUtils.logError("ZalneLiaApm", "Activity " + activity.getClass().getName() + " 掉帧 " + frameDropCount + " 是否因为Choro 绘制掉帧 " + isChoreographerDrop + " 1s 平均帧率" + avgFps);
                ApmRecord apmRecord = ApmRecordUtils.createLagRecord(activity.getClass().getName(), frameDropCount, isChoreographerDrop, avgFps);
                ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(getApplicationContext());
                if (records == null) {
                    records = new ArrayList<ApmRecord>();
                }
                records.add(apmRecord);
                ApmRecordUtils.saveRecords(getApplicationContext(), records);
            }

            @Override
            public void onEnterBackground() {
                LogUtils.logError("ZalneLiaApm", "activityStop");
                ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(getApplicationContext());
                // Sends every stored record when the app goes to the background; an empty or
                // missing list sends nothing.
                if (records != null && records.size() > 0) {
                    ApmReporter.upload(getApplicationContext(), records);
                }
            }
        });
    }
}
