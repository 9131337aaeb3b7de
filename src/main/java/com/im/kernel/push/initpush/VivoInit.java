package com.im.kernel.push.initpush;

import android.content.Context;

import com.im.core.api.IMCore;
import com.im.core.utils.IMStringUtils;
import com.vivo.push.PushClient;

/**
 * vivo push: the SDK reads its app id and key from the manifest; the reg id becomes the push
 * token, here or later through VivoPushReceiver.
 */
public class VivoInit extends PushInit {

    @Override
    public void init(Context context) {
        PushClient client = PushClient.getInstance(context.getApplicationContext());
        if (!client.isSupport() || !shouldInit(context)) {
            return;
        }
        client.initialize();
        String regId = client.getRegId();
        if (!IMStringUtils.isNullOrEmpty(regId)) {
            IMCore.setPushtoken(regId);
        }
    }
}
