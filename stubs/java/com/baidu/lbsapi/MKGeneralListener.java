// Stand-in for the Baidu panorama (street view) SDK (com.baidu.lbsapi, not served): no panorama server or
// renderer here; the view stays empty and reports that no panorama could be loaded.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int iError);
}
