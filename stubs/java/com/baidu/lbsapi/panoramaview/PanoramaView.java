// Stand-in for the Baidu panorama (street view) SDK (com.baidu.lbsapi, not served): no panorama server or
// renderer here; the view stays empty and reports that no panorama could be loaded.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh}

    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanorama(double lng, double lat) {
        final PanoramaViewListener l = listener;
        if (l != null) {
            l.onLoadPanoramaBegin();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onLoadPanoramaError("no panorama service");
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        listener = null;
    }
}
