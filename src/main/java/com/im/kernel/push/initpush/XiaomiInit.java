/*
 * Registers with MiPushClient using an app id and key from meta-data, only in the main process;
 * missing meta-data throws in every process, before the process check.
 */
package com.im.kernel.push.initpush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiInit extends PushInit{
    private static final String APP_ID = "com.im.kernel.xiaomiid";
    private static final String APP_KEY = "com.im.kernel.xiaomikey";

    @Override
    public void init(Context context) {
        String appId = getMetaData(context, APP_ID);
        String appKey = getMetaData(context, APP_KEY);
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, appId, appKey);
        }
    }
}
