// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePushConfig (the AAR's class fails bytecode verification
// here): the push settings TXLivePusher reads.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    int videoResolution = 1;
    boolean frontCamera = true;
    boolean touchFocus = true;
    int hardwareAcceleration;
    int homeOrientation = 1;
    int customModeType;
    int pauseTime = 300;
    int pauseFps = 10;
    Bitmap pauseImg;

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public void setHardwareAcceleration(int mode) {
        this.hardwareAcceleration = mode;
    }

    public void setHomeOrientation(int homeOrientation) {
        this.homeOrientation = homeOrientation;
    }

    public void setCustomModeType(int customModeType) {
        this.customModeType = customModeType;
    }

    /** How long (s) and at what frame rate the pause image is pushed while paused. */
    public void setPauseImg(int time, int fps) {
        this.pauseTime = time;
        this.pauseFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        this.pauseImg = bitmap;
    }
}
