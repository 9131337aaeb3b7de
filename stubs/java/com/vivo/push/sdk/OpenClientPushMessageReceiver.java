// Stand-in for vivo push's message receiver (com.vivo.push.sdk, not served): no vivo push server here, so
// no reg id or notification click is ever delivered; subclasses override the callbacks as with the SDK.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
