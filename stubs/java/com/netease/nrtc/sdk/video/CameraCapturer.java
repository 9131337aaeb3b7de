// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk.video;

/** The camera that feeds the local video stream (front camera first). */
public class CameraCapturer {
    private boolean front = true;

    CameraCapturer() {
    }

    public static boolean hasMultipleCameras() {
        return android.hardware.Camera.getNumberOfCameras() > 1;
    }

    public void switchCamera() {
        front = !front;
    }
}
