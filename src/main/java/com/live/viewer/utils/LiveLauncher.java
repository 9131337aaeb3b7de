package com.live.viewer.utils;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.activity.GuideActivity;
import com.pelmetro.livevideo.activity.LoadingActivity;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.callback.ShareCallback;
import com.zalnelia.app.base.util.ToastUtil2;

/**
 * Opens the anchor side (com.pelmetro.livevideo) from the host: its own entry (permissions, anchor
 * login, then its home), or one live by id straight through its loading screen. The anchor side
 * shares through the host's share sheet.
 */
public class LiveLauncher {

    /** Goes live: the anchor side's entry screen. */
    public static void openLiveSimple(Context context) {
        start(context, new Intent(context, GuideActivity.class));
    }

    /** Opens the anchor side for a building (its entry screen; the anchor picks the live there). */
    public static void openLiveWithShare(Context context, String bid) {
        start(context, new Intent(context, GuideActivity.class));
    }

    /** Enters the given live through the anchor side's loading screen; with no anchor logged in, its entry screen. */
    public static void openLive(Context context, String liveId) {
        LiveManager.getInstance().setContext(context);
        if (LiveManager.getInstance().loadUserInfo() == null) {
            openLiveSimple(context);
            return;
        }
        start(context, new Intent(context, LoadingActivity.class).putExtra("liveid", liveId));
    }

    private static void start(Context context, Intent intent) {
        LiveManager.getInstance().setCallback((activity, anchor, shareInfo) -> {
            shareInfo.ifShowCollected = shareInfo.ifShowMyVideo = false;
            ShareDialogManager.getInstance().showDialog(activity, shareInfo, new ShareCallback() {
                @Override
                public void OnClick(String type) {
                    if ("SHARE_TYPE_COPY".equals(type)) {
                        PermissionUtils.copyToClipboard(activity, shareInfo.share_url);
                        ToastUtil2.showToastShort(activity, "复制链接成功");
                    }
                }
            });
        });
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
