// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: the edit the code builds, its
// video and audio tracks, the effects laid over it and the cover frame's time. describe() writes it out as text
// (what compileTimeline saves).
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    private final NvsVideoResolution videoRes;
    private final NvsRational fps;
    private final NvsAudioResolution audioRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineVideoFx> timelineFx = new ArrayList<>();
    /** Where the last frame was grabbed (the cover), -1 before any. */
    long coverTime = -1;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        audioTracks.add(track);
        return track;
    }

    NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    /** The length of the longest video track; sound running past it is cut off. */
    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    /** Returns null for a name the engine has no built-in effect for. */
    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String fxName) {
        if (!NvsStreamingContext.BUILTIN_FX.contains(fxName) || duration <= 0) {
            return null;
        }
        return add(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_BUILTIN, fxName, inPoint, inPoint + duration));
    }

    /** Returns null unless the effect package has been installed. */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        if (!NvsStreamingContext.getInstance().getAssetPackageManager().isInstalled(packageId) || duration <= 0) {
            return null;
        }
        return add(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_PACKAGE, packageId, inPoint, inPoint + duration));
    }

    private NvsTimelineVideoFx add(NvsTimelineVideoFx fx) {
        timelineFx.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return timelineFx.isEmpty() ? null : timelineFx.get(0);
    }

    NvsTimelineVideoFx getNextTimelineVideoFx(NvsTimelineVideoFx fx) {
        int i = timelineFx.indexOf(fx);
        return i >= 0 && i + 1 < timelineFx.size() ? timelineFx.get(i + 1) : null;
    }

    /** Returns the effect that followed the removed one. */
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        NvsTimelineVideoFx next = getNextTimelineVideoFx(fx);
        timelineFx.remove(fx);
        return next;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("timeline ").append(videoRes.imageWidth).append('x').append(videoRes.imageHeight)
                .append(" fps=").append(fps.num).append('/').append(fps.den)
                .append(" audio=").append(audioRes.sampleRate).append('x').append(audioRes.channelCount)
                .append(" duration=").append(getDuration()).append('\n');
        for (int i = 0; i < videoTracks.size(); i++) {
            for (NvsClip clip : videoTracks.get(i).clips) {
                sb.append("video ").append(i).append(' ').append(clip.describe()).append('\n');
            }
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            for (NvsClip clip : audioTracks.get(i).clips) {
                sb.append("audio ").append(i).append(' ').append(clip.describe()).append('\n');
            }
        }
        for (NvsTimelineVideoFx fx : timelineFx) {
            sb.append("fx ").append(fx.getTimelineVideoFxType() == 0 ? fx.getBuiltinTimelineVideoFxName() : fx.getTimelineVideoFxPackageId())
                    .append(' ').append(fx.getInPoint()).append("..").append(fx.getOutPoint()).append('\n');
        }
        if (coverTime >= 0) {
            sb.append("cover ").append(coverTime).append('\n');
        }
        return sb.toString();
    }
}
