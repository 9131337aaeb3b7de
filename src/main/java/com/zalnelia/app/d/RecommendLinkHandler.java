/*
 * Finds a share short link in clipboard text and asks the server about it with
 * "shakingRoom_shareUsers". If the reply carries a url, it clears the clipboard and shows a
 * RecommendDialog over the current activity. The static dialogShowing flag allows one such dialog
 * at a time, and AppUpdateChecker reads it to hold back its update screen.
 */
package com.zalnelia.app.d;

import android.content.DialogInterface;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.UserProfile;
import com.zalnelia.app.view.RecommendDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendLinkHandler {
    /**
     * Set true right after show and reset in the dialog's dismiss listener.
     */
    static boolean dialogShowing;
    /**
     * Captures the link up to the first whitespace.
     */
    static Pattern URL_PATTERN = Pattern.compile("(https://u.shortlink.example/s/\\S*)");

    public static void handleClipboardText(String recommendNew) {
        LogUtils.logError("clipboard", "recommendNew == " + recommendNew);
        Matcher m = URL_PATTERN.matcher(recommendNew);
        // Only the first match is sent; the pattern has one group, so group(0) is the whole link.
        if (m.find() && m.groupCount() > 0)	sendUrlShare(m.group(0));
    }

    //读取网络
    public static void sendUrlShare(final String url) {
        LogUtils.logError("clipboard", "url == " + url);
        HashMap<String,String> map=new HashMap<>();
        map.put("city", AppConfig2.currentCity);
        map.put("wapurl",url);
        // userid is sent only when someone is logged in.
        if(ZalneLiaApp.getSelf().getLoginUser() != null)	map.put("userid", ZalneLiaApp.getSelf().getLoginUser().userid);
        map.put("messagename", "shakingRoom_shareUsers");

        HttpUtils.getInstance().getObject(map, UserProfile.class, new ResponseCallback<UserProfile>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UserProfile t) {
                // A reply without a url leaves the clipboard as it is and shows no dialog.
                if(t == null || StringUtils2.isEmpty(t.url))	return;

                // Clearing first means the same link is no longer on the clipboard to be matched
                // again.
                ClipboardHelper.clearClipboard();
                showShareDialog(t);
            }
        });
    }

    private static void showShareDialog(UserProfile info) {
        // Skipped while a dialog is already up or when there is no current activity to host one.
        if (dialogShowing || ZalneLiaApp.getCurrentActivity() == null)	return;

        RecommendDialog recommendDialog = new RecommendDialog(ZalneLiaApp.getCurrentActivity(), info);
        recommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogShowing = false;
            }
        });
        recommendDialog.show();
        dialogShowing = true;
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }
}
