// Stand-in for OPPO (Heytap) push's result callback (com.heytap.msp.push, not served).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onSetPushTime(int code, String pushTimeStr);

    void onGetNotificationStatus(int code, int status);
}
