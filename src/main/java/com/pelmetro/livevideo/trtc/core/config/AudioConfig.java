/*
 * Mutable holder of two audio switches. Audio starts enabled and ear monitoring starts off, and
 * changing either only stores the value, with no other effect.
 */
package com.pelmetro.livevideo.trtc.core.config;

/** Audio settings of the meeting. */
public class AudioConfig {
    private boolean enableAudio = true;
    private boolean enableEarMonitoring;

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public boolean isEnableEarMonitoring() {
        return enableEarMonitoring;
    }

    public void setEnableEarMonitoring(boolean enableEarMonitoring) {
        this.enableEarMonitoring = enableEarMonitoring;
    }
}
