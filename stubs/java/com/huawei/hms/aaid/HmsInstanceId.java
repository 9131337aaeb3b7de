// Stand-in for Huawei HMS's instance id (com.huawei.hms.aaid, not served): without HMS there is no token,
// so getToken answers null.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        return null;
    }
}
