/*
 * Posts notifications on one of three fixed channels, chosen by a channel name string. Callers
 * first get the manager from getNotificationManager, which on API 26+ creates the download, notice
 * and message channels if they are missing. They then pass a builder to showNotification. It maps
 * the name to a channel ID and priority, builds the notification, applies default alerts for names
 * other than download, starts a short screen wake on a background thread, and posts it. An empty
 * name falls back to the notice name "通知".
 */
package com.zalnelia.app.base.util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationUtils {

	public static NotificationManager getNotificationManager(Context context, String channelName) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(StringUtils2.isEmpty(channelName)) {
			channelName = "通知";
		}

		// Channels exist only from API 26; on older systems the manager is returned untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannels(context, notificationManager, channelName);
		}
		return notificationManager;
	}

	public static void showNotification(Context context, NotificationCompat.Builder builder, NotificationManager
			notificationManager, int notiFyId, String channelName) {

		if(StringUtils2.isEmpty(channelName)) {
			channelName = "通知";
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setBuilderChannel(builder, context, channelName);
		}

		Notification notification = null;
		// The notification is built before the defaults step, so setDefaults on the builder there
		// only affects later builds; this notification gets its defaults through its own field.
		notification = builder.build();
		setNotificationDefaults(notification, builder, context, channelName);

		try {
			// Any exception from posting is swallowed, so a failed notify gives the caller no
			// signal.
			notificationManager.notify(notiFyId, notification);
		} catch (Exception e) {
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void createNotificationChannels(Context context, NotificationManager notificationManager, String
			channelName) {
		// These IDs must match the literals in setBuilderChannel; download sits at minimum
		// importance and message at high importance.
		String download_channelID = "com.solvivo.app.download";
		String download_channelName = "下载";
		int download_importance = NotificationManager.IMPORTANCE_MIN;
		createChannel(context, download_channelID, download_channelName, download_importance, notificationManager);

		String notice_channelID = "com.solvivo.app.notice";
		String notice_channelName = "通知";
		int notice_importance = NotificationManager.IMPORTANCE_DEFAULT;
		createChannel(context, notice_channelID, notice_channelName, notice_importance, notificationManager);

		String message_channelID = "com.solvivo.app.message";
		String message_channelName = "消息";
		int message_importance = NotificationManager.IMPORTANCE_HIGH;
		createChannel(context, message_channelID, message_channelName, message_importance, notificationManager);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void createChannel(Context context, String channelID, String channelName, int importance,
	                                  NotificationManager notificationManager) {
		NotificationChannel channel = notificationManager.getNotificationChannel(channelID);
		// Settings are applied only when the channel does not exist yet, so later edits to sound,
		// lights or vibration here do not reach installs that already created the channel.
		if (channel == null) {
			channel = new NotificationChannel(channelID, channelName, importance);
			channel.setDescription(channelName);
			channel.setImportance(importance);

			// Matching is by display name, so "下载" here must stay equal to download_channelName.
			if (channelName.equals("下载")) {
				channel.setSound(null, null);
				channel.enableLights(false);
				channel.enableVibration(false);
			} else {
				channel.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION),
						Notification.AUDIO_ATTRIBUTES_DEFAULT);
				channel.enableLights(true);                     ///是否有灯光
				channel.setLightColor(Color.RED);            ///灯光颜色
				channel.enableVibration(true);                ///是否有震动
				// Pattern values are milliseconds alternating wait and vibrate, starting with a
				// 100 ms wait.
				long[] vir = {100, 200, 300, 400, 500, 400, 300, 200, 400};  ////设置震动的模式
				channel.setVibrationPattern(vir);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);  ////锁屏上隐藏通知的敏感内容
				channel.setShowBadge(true);                              ////桌面启动角标
				channel.setBypassDnd(true);                                    ////补充项，是否绕过免打扰模式
			}
			notificationManager.createNotificationChannel(channel);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void setBuilderChannel(NotificationCompat.Builder builder, Context context, String channelName) {
		// Any name other than "下载" or "消息" lands on the notice channel at default priority.
		if (channelName.equals("下载")) {
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
			builder.setChannelId("com.solvivo.app.download");
		} else if (channelName.equals("消息")) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
			builder.setChannelId("com.solvivo.app.message");
		} else {
			builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			builder.setChannelId("com.solvivo.app.notice");
		}
	}

	private static void setNotificationDefaults(Notification notification, NotificationCompat.Builder builder,
	                                            Context context, String channelName) {
		try {//唤醒屏幕

			wakeUpScreen(context);

			// The download name gets no defaults, matching its silent channel; the other two names
			// both get DEFAULT_ALL.
			if (channelName.equals("下载")) {
				//下载通知不设置默认提醒
			} else if (channelName.equals("消息")) {
				//重要消息：使用全部默认提醒
				builder.setDefaults(NotificationCompat.DEFAULT_ALL);
				notification.defaults = Notification.DEFAULT_ALL;
			} else {
				//普通消息：使用全部默认提醒
				builder.setDefaults(NotificationCompat.DEFAULT_ALL);
				notification.defaults = Notification.DEFAULT_ALL;
			}

		} catch (Exception e) {
		}
	}

	private static void wakeUpScreen(final Context context) {
		try {
			// Runs on a new thread because it sleeps two seconds; the calling thread returns at
			// once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager
								.ACQUIRE_CAUSES_WAKEUP, context.getPackageName());

						// The lock is acquired only while the keyguard is showing; it is not
						// reference-counted, so the single release below frees it.
						if (km.inKeyguardRestrictedInputMode()) {
							//点亮屏幕
							lock.setReferenceCounted(false);
							lock.acquire();
						}
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
						}
						// isHeld is false when the lock was never acquired, so release runs only
						// after an actual wake.
						if (lock != null && lock.isHeld()) {
							lock.release();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}
}
