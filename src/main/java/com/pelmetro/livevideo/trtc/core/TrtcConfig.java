/*
 * Keeps one process-wide settings holder, created on first request; its video and audio settings
 * objects live as long as it and are handed out by reference, so every caller changes the same
 * values.
 */
package com.pelmetro.livevideo.trtc.core;

import com.pelmetro.livevideo.trtc.core.config.AudioConfig;
import com.pelmetro.livevideo.trtc.core.config.VideoConfig;

/** The meeting's audio and video settings, shared by the screen and TrtcCloud. */
public class TrtcConfig {
    private static TrtcConfig instance;
    private final VideoConfig videoConfig = new VideoConfig();
    private final AudioConfig audioConfig = new AudioConfig();

    /**
     * Synchronized so that two threads asking at the same moment cannot each create their own
     * instance.
     */
    public static synchronized TrtcConfig getInstance() {
        if (instance == null) instance = new TrtcConfig();
        return instance;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }
}
