// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a row of clips played one
// after another.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        long duration = 0;
        for (NvsClip clip : clips) {
            duration += clip.length();
        }
        return duration;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    /** The file's length in microseconds, or -1 when the engine can't read the file. */
    long fileDuration(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        return info == null ? -1 : info.getDuration();
    }
}
