// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a clip on an audio track.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        super(track, filePath, fileDuration, trimIn, trimOut);
    }
}
