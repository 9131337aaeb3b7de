/*
 * Asks the server for "NewClientUpdate" data and, on a valid reply with a version name, opens
 * UpdateApkActivity with the download details. Otherwise it shows a short toast, but only when the
 * caller gave a non-empty hint. checkUpdate passes an empty hint, so it stays silent when there is
 * no update. The update screen is skipped while RecommendLinkHandler's dialog is showing.
 */
package com.zalnelia.app.d;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.app.activity.UpdateApkActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.model.UpdateInfo;

import java.util.HashMap;

public class AppUpdateChecker {

    /**
     * Used both to start the update activity and to show toasts.
     */
    private Context context;

    public AppUpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        checkUpdateWithHint("");
    }

    /**
     * Only whether hint is empty matters; its text is never shown.
     */
    public void checkUpdateWithHint(final String hint) {
        HashMap<String,String> map=new HashMap<>();
        map.put("messagename","NewClientUpdate");

        HttpUtils.getInstance().getObject(map, UpdateInfo.class, new ResponseCallback<UpdateInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                // A null reply does nothing, not even the toast.
                if (updateInfo != null) {
                    String code = updateInfo.code;
                    final String latestVersionName = updateInfo.newversion;
                    final String app_size = updateInfo.size;
                    String describe = updateInfo.describe;
                    String isupdate = updateInfo.isupdate;
                    final String update_url = updateInfo.url;
                    if (!StringUtils2.isEmpty(code) && "100".equals(code)) {//正常
                        // Any non-empty newversion counts as an update, with no local version
                        // comparison; the current versionName is only passed on as
                        // app_old_version.
                        if (!StringUtils2.isEmpty(latestVersionName)) {
                            // Returns with no toast, so the update screen never stacks on the
                            // recommend dialog.
                            if (RecommendLinkHandler.isDialogShowing()) return;

                            Intent intent = new Intent(context, UpdateApkActivity.class);
                            // Only "1" forces the update; any other value, including null, gives
                            // false.
                            if ("1".equals(isupdate))	intent.putExtra("force_update", true);// 判断强制更新
                            else	intent.putExtra("force_update", false);

                            intent.putExtra("update_url", update_url);
                            intent.putExtra("app_version", latestVersionName);
                            intent.putExtra("app_old_version", NetworkConfig.versionName);
                            intent.putExtra("app_size", app_size);
                            intent.putExtra("update_describe", describe);
                            // Takes the text after the last '/', e.g. "a/b/app.apk" gives
                            // "app.apk"; with no slash, lastIndexOf returns -1, so the whole URL
                            // is used.
                            String app_name = update_url.substring(update_url.lastIndexOf('/') + 1);
                            intent.putExtra("app_name", app_name);
                            // NEW_TASK lets the activity start from a non-Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            if (!StringUtils2.isEmpty(hint)) ToastUtil2.showToastShort(context, "已经是最新版本");
                        }
                    } else {
                        if (!StringUtils2.isEmpty(hint)) ToastUtil2.showToastShort(context, "已经是最新版本");
                    }
                }
            }
        });
    }
}
