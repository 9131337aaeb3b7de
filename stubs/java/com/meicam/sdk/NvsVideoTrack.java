// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a track of video clips.
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack {
    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    /** Returns null when the file can't be read. */
    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        long fileDuration = fileDuration(filePath);
        if (fileDuration <= 0) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(this, filePath, fileDuration, trimIn, trimOut);
        clips.add(clip);
        return clip;
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? (NvsVideoClip) clips.get(clipIndex) : null;
    }
}
