package com.pelmetro.livevideo.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.pelmetro.livevideo.model.LiveProject;

/**
 * The live's recommendation page (wapSdkRecommd) in a bottom sheet. The page asks, through the
 * "liveApp" script bridge, to start or stop the project location check of a project.
 */
public class RecommendDialog extends RedPacketBottomDialog {
    public interface LiveLocationListener {
        void onLocationStart(LiveProject project);

        void onLocationStop(LiveProject project);

        void onDismissed();
    }

    private final Activity activity;
    private final LiveLocationListener listener;

    public RecommendDialog(Activity activity, String url, LiveLocationListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        addBridge(this);
        setUrl(url);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                RecommendDialog.this.listener.onDismissed();
            }
        });
    }

    @JavascriptInterface
    public void startLocation(final String newCode, final String projName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLocationStart(new LiveProject(newCode, projName));
            }
        });
    }

    @JavascriptInterface
    public void stopLocation(final String newCode, final String projName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLocationStop(new LiveProject(newCode, projName));
            }
        });
    }
}
