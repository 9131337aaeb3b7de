/*
 * Keeps one floating overlay window that plays a TXLivePlayer stream in the bottom-right corner
 * above other apps. show builds the LiveWindowView and its layout params, adds it through the
 * system WindowManager when no view exists yet, and registers a receiver for system-dialog closes.
 * The home key, the recent-apps key and the view's own close listener all go through hideForHome,
 * which runs the caller's callback and then hide. hide removes the view, unregisters the receiver
 * and clears every field, including the static instance, so the next getInstance builds a new
 * manager.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.LogUtils;
import com.tencent.rtmp.TXLivePlayer;

public class LiveWindowManager implements LiveWindowView.ClosedListener {
    String logTag = "LiveWindowManager";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    public LiveWindowView windowView;
    public static LiveWindowManager instance;

    /**
     * Created lazily under a class lock; hide sets instance back to null, so a later call returns
     * a fresh manager.
     */
    public static LiveWindowManager getInstance() {
        if (instance == null) {
            synchronized (LiveWindowManager.class) {
                if (instance == null) {
                    instance = new LiveWindowManager();
                }
            }
        }
        return instance;
    }

    private void ensureWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        }
    }

    public void show(final Activity context, TXLivePlayer player, WindowCloseCallback closeCallback) {
        this.closeCallback = closeCallback;

        int BOTTOM_OFFSET_DP = 65;
        // The drag range given to the view runs from 65dp converted to pixels up to the screen
        // height reported by DisplayUtil.
        int BOTTOM_MAX_DP = DisplayUtil.getScreenSize(context).height;
        int rightXOffsetDp = 10;
        int bottomYOffsetPx = StringUtils2.dp2px(BOTTOM_OFFSET_DP);
        int screenBottomMaxPx = BOTTOM_MAX_DP;

        // The receiver is registered with this Activity, and hide later unregisters it from the
        // context that hide is given.
        context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ensureWindowManager(context);
        if (windowView == null) {
            windowView = new LiveWindowView(context);
            windowView.setPlayer(player);
            windowView.setYRange(bottomYOffsetPx, screenBottomMaxPx);
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // The overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from O
                // on, TYPE_PHONE on M through N, and TYPE_SYSTEM_ALERT below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                layoutParams.format = PixelFormat.RGBA_8888; // 使背景透明
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 不获取焦点，窗口外的触摸交给后面的窗口
                // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges:
                // 10dp in from the right and 65dp up from the bottom.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

                layoutParams.x = StringUtils2.dp2px(rightXOffsetDp);
                layoutParams.y = bottomYOffsetPx;

                layoutParams.width = LiveWindowView.windowWidth;
                layoutParams.height = LiveWindowView.windowHeight;
            }

            windowView.setLiveWindowViewClosedListener(this);
            windowView.setParams(layoutParams);
            // The same params object is handed to the view and to addView.
            windowManager.addView(windowView, layoutParams);

        }
    }

    public void hide(Context context) {
        if (windowView != null) {
            ensureWindowManager(context);
            // The view is removed before the fields are nulled, and ensureWindowManager looks the
            // service up again if it was cleared.
            windowManager.removeView(windowView);
            windowView = null;
            layoutParams = null;
            windowManager = null;
            instance = null;
            // Unregistering a receiver that is not registered on this context throws
            // IllegalArgumentException, which is swallowed here.
            try {
                context.unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
            }
        }

    }

    public void hideForHome(Context context) {
        // The caller's callback runs before the window is torn down.
        if (closeCallback != null) {
            closeCallback.onClosed();
        }
        hide(context);
    }

    private BroadcastReceiver homeKeyReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The system puts the trigger in the "reason" extra, and only "homekey" and
                // "recentapps" close the window.
                String reason =intent.getStringExtra("reason");
                if (reason != null) {
                    //点击home键关闭音频
                    if (reason.equals("homekey")) {
                        hideForHome(context);
                        LogUtils.logDebug(logTag, "home键关闭音频");
                    } else if (reason.equals("recentapps")) {//长按home键
                        hideForHome(context);
                        LogUtils.logInfo(logTag, "长按home键");
                    }
                }
            }
        }
    };

    WindowCloseCallback closeCallback;

    public interface WindowCloseCallback {
        public void onClosed();
    }

    @Override
    public void onClosed(Context context) {
        hideForHome(context);
    }
}
