/*
 * Foreground service that relaunches the chat service and tracks clock changes. onCreate puts it
 * in the foreground under notification id 1001 and registers one TimeSetBroadcastReceiver for
 * time, date and timezone changes, and onDestroy reverses both. Each start command launches
 * ZXChat_ChatService while the user is logged in. START_STICKY asks the system to recreate this
 * service after it is killed.
 */
package com.im.core.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.im.core.manager.IMManager;
import com.im.core.manager.notification.NotificationTools;
import com.im.core.receiver.TimeSetBroadcastReceiver;
import com.im.core.utils.IMUtilsLog;

/**
 * 守护本进程
 *
 */
public class ZXPreChat_ChatService extends Service {
	private BroadcastReceiver mTimeSetReceiver;
	private static final int GRAY_SERVICE_ID = 1001;

	/**
	 * Tags each log message with the current thread and process id.
	 */
	private synchronized void getLog(String string) {
        IMUtilsLog.log("ZxChatLogInfo", "ZXPreChat_ChatService__"
				+ string + "====" + Thread.currentThread() + "====="
				+ android.os.Process.myPid() + "====" + false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run first: the receivers start this service with startForegroundService on Android
		// O and later, which requires startForeground soon after.
		startForegroundCompat();
		onCreateReceiverService();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public  void onDestroy() {
		super.onDestroy();
		stopForegroundCompat();
		if (mTimeSetReceiver != null) {
			// One unregister drops all three filters, because the same receiver object was
			// registered with each.
			unregisterReceiver(mTimeSetReceiver);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getLog("守护service__" + IMManager.getInstance().isLogin());
		// While logged out, nothing is launched, but the service itself stays running and sticky.
		if (IMManager.getInstance().isLogin()) {
			startService(new Intent(this, ZXChat_ChatService.class));
		}
		return Service.START_STICKY;
	}

	private void onCreateReceiverService() {
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		
		IntentFilter dateFilter = new IntentFilter();
		dateFilter.addAction(Intent.ACTION_DATE_CHANGED);

		IntentFilter timezoneFilter = new IntentFilter();
		timezoneFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		mTimeSetReceiver = new TimeSetBroadcastReceiver();
		registerReceiver(mTimeSetReceiver, timeFilter);

		registerReceiver(mTimeSetReceiver, dateFilter);
		
		registerReceiver(mTimeSetReceiver, timezoneFilter);
	}
	
    /**
     * 以前台服务方式运行，提升进程优先级。
     */
    void startForegroundCompat() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = NotificationTools.getNotificationManager(getApplicationContext());
			Intent notificationIntent = new Intent();
			notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent
					.getActivity(this, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),getPackageName());

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android O and later need a notification channel, so one is created and attached
				// to the builder before build.
				String channelId = NotificationTools.createNotificationChannel(getApplicationContext(), notificationManager, null);
				NotificationTools.addChannelId(builder, channelId);
			}

			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			startForeground(GRAY_SERVICE_ID, notification);
		} else {
			// Below Android O a bare Notification is passed.
			Notification notification = new Notification();
			startForeground(GRAY_SERVICE_ID, notification);
		}
    }

    void stopForegroundCompat() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
