// Stand-in for Huawei HMS Push's message service (com.huawei.hms.push, not served): HMS is not reachable
// here, so no token ever arrives; subclasses override onNewToken as with the real SDK.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
