/*
 * Mutable holder of the video switches and the resolution code. The setters store values and touch
 * nothing else, so a change matters only once some reader applies it to the SDK.
 */
package com.pelmetro.livevideo.trtc.core.config;

/** Video settings of the meeting: resolution (TRTCCloudDef.TRTC_VIDEO_RESOLUTION_*), orientation, mirroring. */
public class VideoConfig {
    /**
     * Starting resolution code, kept as given. setVideoResolution accepts any int without checking
     * it against the SDK's constants.
     */
    private int videoResolution = 110;
    /**
     * Other defaults: frames are vertical, video is enabled and published, and remote mirroring
     * and the mix flag are off.
     */
    private boolean videoVertical = true;
    private boolean remoteMirror;
    private boolean publishVideo = true;
    private boolean enableVideo = true;
    private boolean curIsMix;

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public boolean isVideoVertical() {
        return videoVertical;
    }

    public void setVideoVertical(boolean videoVertical) {
        this.videoVertical = videoVertical;
    }

    public boolean isRemoteMirror() {
        return remoteMirror;
    }

    public void setRemoteMirror(boolean remoteMirror) {
        this.remoteMirror = remoteMirror;
    }

    public boolean isPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }

    public boolean isCurIsMix() {
        return curIsMix;
    }

    public void setCurIsMix(boolean curIsMix) {
        this.curIsMix = curIsMix;
    }
}
