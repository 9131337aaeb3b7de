// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk.video;

public class VideoCapturerFactory {

    public static CameraCapturer createCameraCapturer() {
        return new CameraCapturer();
    }
}
