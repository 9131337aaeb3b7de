// Stand-in for the Baidu panorama (street view) SDK (com.baidu.lbsapi, not served): no panorama server or
// renderer here; the view stays empty and reports that no panorama could be loaded.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
