// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a track of sound clips.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    public NvsAudioClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    /** Returns null when the file can't be read. */
    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        long fileDuration = fileDuration(filePath);
        if (fileDuration <= 0) {
            return null;
        }
        NvsAudioClip clip = new NvsAudioClip(this, filePath, fileDuration, trimIn, trimOut);
        clips.add(clip);
        return clip;
    }

    public NvsAudioClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsAudioClip) clips.get(clipIndex) : null;
    }
}
