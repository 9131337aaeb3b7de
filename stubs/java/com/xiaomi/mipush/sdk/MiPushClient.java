// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk, not served): Xiaomi's push server is not reachable,
// so registering does nothing and no reg id arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
