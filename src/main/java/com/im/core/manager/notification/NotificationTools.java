/*
 * Creates notification channels and posts chat notifications through the system
 * NotificationManager, and checks or opens the app's notification settings. notifyChat calls
 * createNotificationChannel before every post, so on API 26 and later the channel exists before
 * NotificationCompat uses its id; on older systems only the id is returned. resetAndGetI hands out
 * one id per conversation from a process-wide map, so a later notification with that id replaces
 * the earlier one.
 */
package com.im.core.manager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.im.core.entity.IMChat;
import com.im.core.entity.NotificationConfigInfo;
import com.im.core.entity.NotificationContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知栏工具：通知渠道、聊天通知、通知权限
 */
public class NotificationTools {
    /** 未指定渠道时（如前台服务）使用的渠道 */
    private static final String DEFAULT_CHANNEL_ID = "message";
    private static final String DEFAULT_CHANNEL_NAME = "\u6d88\u606f";

    /** 每个会话（user_key）一个通知id */
    private static final HashMap<String, Integer> notifyIds = new HashMap<>();
    /**
     * The next id to hand out starts at 1 and grows by one for each new key; the class lock taken
     * by resetAndGetI guards it and the map.
     */
    private static int nextId = 1;

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 创建（已存在则沿用）通知渠道，返回渠道id；config为空时用默认的消息渠道
     */
    public static String createNotificationChannel(Context context, NotificationManager manager, NotificationConfigInfo config) {
        String id = config == null ? DEFAULT_CHANNEL_ID : config.id;
        // Channels exist only from API 26; below that, the id is returned unused and the builder's
        // own sound and vibration in notifyChat apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, config == null ? DEFAULT_CHANNEL_NAME : config.name,
                    NotificationManager.IMPORTANCE_HIGH);
            if (config != null && config.pattern != null) {
                channel.enableVibration(true);
                channel.setVibrationPattern(config.pattern);
            }
            if (config != null && config.soundUri != null) {
                channel.setSound(config.soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            // Re-creating an existing id keeps that channel's sound and vibration, so changing
            // them in a config later has no effect on a channel already created.
            manager.createNotificationChannel(channel);
        }
        return id;
    }

    public static void createAllNotificationChannels(Context context, ArrayList<NotificationConfigInfo> configs) {
        NotificationManager manager = getNotificationManager(context);
        // configs must not be null; each entry is created, or kept, through the same path as
        // notifyChat.
        for (NotificationConfigInfo config : configs) {
            createNotificationChannel(context, manager, config);
        }
    }

    public static void addChannelId(NotificationCompat.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    /**
     * 应用通知是否开启
     */
    public static boolean checkNotifySetting(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的系统通知设置
     */
    public static void settingNotify(Context context) {
        Intent intent = new Intent();
        // API 26 and later open the app's notification page; older systems open the app details
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from such a context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 会话的通知id：同一会话的新通知替换旧的
     */
    public static synchronized int resetAndGetI(IMChat chat) {
        // A null user_key maps to "", so every chat without a key shares one id.
        String key = chat.user_key == null ? "" : chat.user_key;
        Integer id = notifyIds.get(key);
        // Ids are never reused: "a" gets 1, "b" gets 2, and "a" again gets 1.
        if (id == null) {
            id = nextId++;
            notifyIds.put(key, id);
        }
        return id;
    }

    /**
     * 显示聊天通知；config为空时用默认渠道、无特殊声音
     */
    public static void notifyChat(Context context, NotificationConfigInfo config, NotificationContentInfo content) {
        NotificationManager manager = getNotificationManager(context);
        String channelId = createNotificationChannel(context, manager, config);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(content.smallIconResId)
                .setContentTitle(content.appname)
                .setContentText(content.message)
                .setWhen(content.time)
                .setShowWhen(true)
                .setContentIntent(content.chatPending)
                .setAutoCancel(true);
        // A value of 0 means the notification gets no large icon.
        if (content.largeIconResId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), content.largeIconResId));
        }
        // These builder settings take effect below API 26; from API 26 on, the channel's sound and
        // vibration govern.
        if (config != null && config.soundUri != null) {
            builder.setSound(config.soundUri);
        }
        if (config != null && config.pattern != null) {
            builder.setVibrate(config.pattern);
        }
        // Posting with the same content.id replaces the notification already shown under that id.
        manager.notify(content.id, builder.build());
    }
}
