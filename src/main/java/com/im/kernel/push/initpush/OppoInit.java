/*
 * Registers with HeytapPushManager using an app key and secret read from meta-data, and acts as
 * its own result callback. Registration happens only when the SDK reports push support and the
 * caller is the main process. onRegister stores the register id as the push token when code is 0.
 */
package com.im.kernel.push.initpush;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.im.core.api.IMCore;

public class OppoInit extends PushInit implements ICallBackResultService {
    private static final String APPKEY = "com.im.kernel.oppokey";
    private static final String APPSECRET = "com.im.kernel.opposec";

    @Override
    public void init(Context context) {
        // Both values are read before the SDK is touched, so missing meta-data throws before
        // HeytapPushManager.init runs.
        String appKey = getMetaData(context, APPKEY);
        String appSecret = getMetaData(context, APPSECRET);
        HeytapPushManager.init(context, true);
        if (HeytapPushManager.isSupportPush() && shouldInit(context)) {
            HeytapPushManager.register(context, appKey, appSecret, this);
        }
    }


    @Override
    public void onRegister(int code, String registerId) {
        if (code == 0){
            IMCore.setPushtoken(registerId);
        }
    }

    @Override
    public void onUnRegister(int code) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onSetPushTime(int code, String pushTimeStr) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }
}
