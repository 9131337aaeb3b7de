/*
 * Shows a short in-app banner for an incoming chat message. show gives the banner a fresh random
 * tag, getView builds the callback that fills the inflated banner from the parameter object, and
 * showPopupView shows it at the top of the foreground activity, plays a sound and vibration, and
 * removes it after three seconds. The tag ties these steps together: both the click handler and
 * the timer dismiss by it, so overlapping banners close independently.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.im.kernel.entity.IMNotifyFloatWinParam;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.zalnelia.app.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class IMNotifyFloatWindow {

    /**
     * 显示[appCompatActivity,信息]
     */
    public static void show(final Activity activity, IMNotifyFloatWinParam para) {
        // The UUID suffix makes each tag unique, so dismissing one banner by its tag leaves any
        // other banner still on screen.
        String
                tag = IMNotifyFloatWindow.class.getSimpleName() + UUID.randomUUID().toString();
        showPopupView(activity, getView(activity, para, tag), tag, para.ringUri);
    }

    private static OnInvokeView getView(Activity appCompatActivity, IMNotifyFloatWinParam para, final String
            tag) {
        // EasyFloat runs this callback with the inflated banner layout; the parameter and activity
        // are captured here and read only when it runs.
        OnInvokeView invokeCallback = new OnInvokeView() {
            @Override
            public void invoke(View view) {
                final IMNotifyFloatWinParam param = para;
                final Activity activity = appCompatActivity;
                View ll_viewgroup = view.findViewById(R.id.ll_viewgroup);
                TextView tvMessage = (TextView) view.findViewById(R.id.tv_chat_toast_tool_message);
                TextView tvReply = (TextView) view.findViewById(R.id.tv_chat_toast_tool_reply);
                TextView tvName = (TextView) view.findViewById(R.id.tv_chat_toast_tool_name);
                MM_AvatarView avatarView = (MM_AvatarView) view.findViewById(R.id.iv_chat_toast_tool);

                // A positive resource id takes precedence and is handed to Glide as the
                // placeholder; otherwise the avatar view loads param.avatar itself.
                if (param.avatarResId > 0) {
                    Glide.with(activity).load("").placeholder
                            (param.avatarResId).into(avatarView);
                } else {
                    avatarView.setImage(param.avatar);
                }
                if (param.isShowReply) {
                    tvReply.setVisibility(View.VISIBLE);
                } else {
                    tvReply.setVisibility(View.GONE);
                }
                tvName.setText(param.name);
                tvMessage.setText(param.message);
                ll_viewgroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner is dismissed before param.intent is started.
                        EasyFloat.dismiss(activity, tag);
                        activity.startActivity(param.intent);
                    }
                });
            }
        };
        return invokeCallback;
    }

    private static void showPopupView(final Activity activity, OnInvokeView invokeCallback, final String tag, Uri ringUri) {
        // Without the overlay permission nothing happens at all: no banner, no sound, no
        // vibration, and no request for the permission.
        Boolean check = PermissionUtils.checkPermission(activity);
        if (check) {

            // FOREGROUND limits the float to when the app is in front; it matches the parent width
            // but not the height, and sits at the top.
            EasyFloat.with(activity)
                    .setTag(tag)
                    .setShowPattern(ShowPattern.FOREGROUND)
                    .setGravity(Gravity.TOP)
                    .setMatchParent(true, false)
                    .setAnimator(new DefaultAnimator())
                    .setLayout(R.layout.im_notification_popupwin_layout, invokeCallback)
                    .show();
            PlayRingTone(activity, ringUri);
            // The timer fires once after 3000 ms; run cancels the timer so its thread ends, then
            // moves to the UI thread, because views may only be touched there.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EasyFloat.dismiss(activity, tag);
                        }
                    });
                }
            };
            timer.schedule(task, 3000);
        }

    }

    private static void PlayRingTone(Context context, Uri ringUri) {
        // Falls back to the system default notification sound when no ringUri is supplied.
        Uri mNotifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); //默认通知铃声
        if (ringUri != null) {
            mNotifyUri = ringUri;
        }
        Ringtone sRingtone = RingtoneManager.getRingtone(context, mNotifyUri); //获取 Ringtone 对象
        if (sRingtone != null) {
            sRingtone.play(); // 播放铃声
        }
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibration is skipped in silent mode, but the sound above plays whatever the ringer mode.
        if (manager != null && (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ||
                manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            //震动200毫秒
            Vibrator vibrator = (Vibrator) context.getSystemService(Context
                    .VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }
}
