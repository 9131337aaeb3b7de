// Stand-in for the Baidu panorama (street view) SDK (com.baidu.lbsapi, not served): no panorama server or
// renderer here; the view stays empty and reports that no panorama could be loaded.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onMessage(String msgName, int msgType);

    void onCustomMarkerClick(String key);

    void onMoveStart();

    void onMoveEnd();
}
