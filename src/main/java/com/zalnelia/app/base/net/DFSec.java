/*
 * Refreshes device and network details, then passes the app context and the IMEI to the native
 * library. initDeviceInfo runs first because it fills NetworkConfig.imei.
 */
package com.zalnelia.app.base.net;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.LogUtils;

/**
 * 初始化设备信息，并把imei传给native安全库
 */
public class DFSec {

    public static void crashinit() {
        NetworkConfig.initDeviceInfo();
        ZalneLiaSec.setMessage(BaseApplication.getInstance().getApplicationContext(), NetworkConfig.imei);
        LogUtils.logError("crashinit", "crashinit");
    }

}
