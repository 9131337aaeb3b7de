/*
 * Handles a forced chat disconnect. It tells open screens to close, signals observers that the
 * network is down and the user is logged out, and clears this app's notifications. It then either
 * posts a notification or opens a dialog with the given text, depending on which activity is in
 * front and whether the screen is locked. The static helpers make that choice: getForemostActivity
 * reads the top task, the two pd checks match it against the SDK package and the host app's
 * configured packages, and isNotify combines those results with the keyguard state. The
 * socket-break callback runs last, after the user has been told.
 */
package com.im.kernel.comment;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.im.core.api.observables.LoginStateObservable;
import com.im.core.manager.IMManager;
import com.im.kernel.activity.DialogActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;

import java.util.List;

public class ChatBreak {
    /**
     * The parameter is the message text shown in the dialog, not an Android Context.
     */
    public void chatMessageBreak(String context) {
        //关闭UI
        Context mContext = IMManager.getInstance().getImInterfaces().getApplication();
        // A broadcast with the plain action "finish"; receivers registered for that action close
        // their screens.
        mContext.sendBroadcast(new Intent("finish"));
        //发出断网通知
        ChatManager.getInstance().getChatNetManager().notifyObservers(1);
        //设置登陆状态
        LoginStateObservable.getInstance().notifyObservers(false);

        //设置通知
        NotificationManager mNf = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, so the one posted below is left on its
        // own.
        mNf.cancelAll();

        if (isNotify()) {
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setSmallIcon(ChatManager.getInstance().getImuiConfigs().getSmallIcon());
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), ChatManager.getInstance().getImuiConfigs().getChatIcon()));
            builder.setTicker(ChatManager.getInstance().getImuiConfigs().getAppName());
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            Intent i = new Intent();
            i.setClass(mContext, ChatManager.getInstance().getImuiConfigs().getBreakActivity());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // disconnect and updates its extras.
            PendingIntent pi = PendingIntent.getActivity(mContext, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            int NOTIFY_ID = 110;
            // The id is fixed at 110, so a second disconnect replaces the notification instead of
            // adding another.
            mNf.notify(NOTIFY_ID, builder.build());
        } else {
            // 聊天Activity在前台弹出dialog
            Intent i = new Intent(mContext, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces the flags added above, so the intent ends with only CLEAR_TOP and
            // NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The key "message" equals ChatConstants.MESSAGE.
            i.putExtra("message", context);
            IMUtils.startActivityWithAnim(mContext, i);
        }

        //回调关闭conn
        ChatManager.getInstance().getImInterfaces().chatSocketBreak();
    }


    /**
     * 当0.用户前台没有任何应用
     * <p/>
     * 1.用户当前在主页面
     * <p/>
     * 2.用户桌面锁屏了
     *
     */
    public static boolean isNotify() {
        ComponentName info = getForemostActivity();
        boolean notify = false;
        // Notifies when no top activity is known, when neither a host app activity nor an SDK
        // activity is on top, or when the screen is locked.
        if (info == null || (!pdAppActivityForemost(info) &&//1.用户当前在主页面
                !pdSdkActivityForemost(info))) {
            notify = true;
        } else {
            Context mContext = ChatManager.getInstance().getImInterfaces().getApplication();
            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            // Reached only when a host app or SDK activity is on top; a locked screen still forces
            // a notification.
            if (keyguardManager.inKeyguardRestrictedInputMode()) {//2.用户桌面锁屏了
                notify = true;
            }
        }
        return notify;
    }

    /**
     * 判断是否在聊天的 Activity 在最顶部
     *
     */
    public static boolean pdSdkActivityForemost(ComponentName info) {
        // True when the top activity belongs to this application's package and its class name
        // contains the SDK activity package string.
        return ChatManager.getInstance().getImInterfaces().getApplication().getPackageName().equals(info.getPackageName()) &&
                info.getClassName().contains("com.im.kernel.activity");
    }

    /**
     * 判断宿主App 在最顶部
     *
     */
    public static boolean pdAppActivityForemost(ComponentName info) {
        String appActivityPackage[] = ChatManager.getInstance().getImConfigs().getAppActivityPackage();
        if (appActivityPackage != null) {
            // An entry matches by equal package or by class-name prefix. For example,
            // "com.example.app" matches the class "com.example.app.MainActivity". A null array
            // means no activity counts as the host app's.
            for (String item : appActivityPackage) {
                if (item.equals(info.getPackageName()) ||
                        info.getClassName().startsWith(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取在前台最顶部的activity
     *
     */
    public static ComponentName getForemostActivity() {
        ActivityManager activityManager = (ActivityManager)ChatManager.getInstance().getImInterfaces().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
        // Returns null if the task list is empty. On recent Android versions getRunningTasks reports
        // only this app's own tasks.
        return runningTasks.isEmpty() ? null : runningTasks.get(0).topActivity;
    }
}
