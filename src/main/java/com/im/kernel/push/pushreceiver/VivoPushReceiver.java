/*
 * Receives the registration id from the OpenClientPushMessageReceiver callback and stores it as
 * the push token through IMCore.setPushtoken.
 */
package com.im.kernel.push.pushreceiver;

import android.content.Context;

import com.im.core.api.IMCore;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(final Context context, final String regId) {
        IMCore.setPushtoken(regId);
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final UPSNotificationMessage msg) {

    }
}
