// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: the preview window a timeline
// is connected to. No picture is drawn here (the engine's renderer is not rebuilt); the view keeps its size and fill mode.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    private int fillMode;

    public NvsLiveWindow(Context context) {
        this(context, null);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

}
