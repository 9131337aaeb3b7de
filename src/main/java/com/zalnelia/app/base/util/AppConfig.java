/*
 * Holds global debug and network-configuration switches. initNetwork recomputes the network switch
 * from a stored preference, which is read only in debug mode, and then calls ApiUrls.refreshUrls.
 */
package com.zalnelia.app.base.util;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;

public class AppConfig
{
    // 默认的网络模式
    public static boolean netConfigDefault = true;

    // 是否处于开发调试模式
    public static boolean debugMode;

    // 网络配置总开关，仅在调试模式下读取本地配置
    public static boolean netConfigEnabled = debugMode
            ? new PreferenceHelper(BaseApplication.getAppContext()).getBoolean("doufangnetconfig",
                    "netconfig", netConfigDefault)
            : false;

    /**
     * 设置api地址
     */
    public static void initNetwork()
    {
        // debugMode is still false when the field initializer above runs. Only this call, made
        // after debugMode is set, can pick up the stored value.
        netConfigEnabled = debugMode
                ? new PreferenceHelper(BaseApplication.getAppContext()).getBoolean("doufangnetconfig",
                        "netconfig", netConfigDefault)
                : false;
        ApiUrls.refreshUrls();
    }

}
