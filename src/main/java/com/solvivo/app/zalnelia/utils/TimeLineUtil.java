package com.solvivo.app.zalnelia.utils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.TimeFilterInfo;
import com.solvivo.app.zalnelia.entity.TimelineData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the editor's timeline from TimelineData's clips, with a time effect (0 none, 1 reverse, 2 repeat, 3 slow
 * motion) and the filter ranges laid over it. Times are microseconds.
 */
public class TimeLineUtil {
    public static final int TIME_BASE = 1000000;
    /** Length of the repeated or slowed part, in timeline time. */
    private static final long FX_LENGTH = TIME_BASE;
    private static final int REPEAT_COUNT = 3;
    private static final float SLOW_FACTOR = 0.5f;
    private static final int MAX_LONG_SIDE = 1920;
    private static final int MAX_SHORT_SIDE = 1080;

    /** The picture size of a file, turned when the file is rotated a quarter turn; 1080x1920 when unknown. */
    public static NvsSize getTimelineDimension(NvsAVFileInfo fileInfo) {
        if (fileInfo == null) {
            return new NvsSize(TimelineData.TIMELINE_WIDTH, TimelineData.TIMELINE_HEIGHT);
        }
        NvsSize size = fileInfo.getVideoStreamDimension(0);
        if (size.width <= 0 || size.height <= 0) {
            return new NvsSize(TimelineData.TIMELINE_WIDTH, TimelineData.TIMELINE_HEIGHT);
        }
        int rotation = fileInfo.getVideoStreamRotation(0);
        if (rotation == 1 || rotation == 3) {
            return new NvsSize(size.height, size.width);
        }
        return new NvsSize(size.width, size.height);
    }

    /** Scales the size down, keeping its shape, until it fits 1080 on the short side and 1920 on the long one. */
    public static NvsSize adaptTimeLineSize(NvsSize size) {
        int longSide = Math.max(size.width, size.height);
        int shortSide = Math.min(size.width, size.height);
        double scale = Math.min(1d, Math.min((double) MAX_LONG_SIDE / longSide, (double) MAX_SHORT_SIDE / shortSide));
        return new NvsSize((int) (size.width * scale), (int) (size.height * scale));
    }

    /** Rounds the width down to a multiple of 4 and the height to a multiple of 2, as encoders need. */
    public static NvsSize alignTimeLineSize(NvsSize size) {
        return new NvsSize(Math.max(4, size.width - size.width % 4), Math.max(2, size.height - size.height % 2));
    }

    /**
     * The window size that shows a picture of videoSize in the container with its shape kept: filling the whole
     * container (parts may be cut off) when fill is true, else fitting inside it.
     */
    public static NvsSize getLiveWindowSize(NvsSize videoSize, NvsSize containerSize, boolean fill) {
        if (videoSize.width <= 0 || videoSize.height <= 0 || containerSize.width <= 0 || containerSize.height <= 0) {
            return new NvsSize(containerSize.width, containerSize.height);
        }
        double sx = (double) containerSize.width / videoSize.width;
        double sy = (double) containerSize.height / videoSize.height;
        double scale = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        return new NvsSize((int) Math.round(videoSize.width * scale), (int) Math.round(videoSize.height * scale));
    }

    /**
     * Lays TimelineData's clips (with its filter) on the tracks again with the time effect placed at fxPosition, then the filters.
     * The video clips are silent; their sound plays from the audio track at TimelineData's original-sound gain (muted
     * clips and reversed ones stay silent).
     */
    public static void rebuildTimeline(NvsTimeline timeline, NvsVideoTrack videoTrack, NvsAudioTrack audioTrack, boolean fromCapture,
                                       int timeFxMode, float fxPosition, ArrayList<TimeFilterInfo> filterInfos) {
        if (timeline == null || videoTrack == null || audioTrack == null) {
            return;
        }
        videoTrack.removeAllClips();
        audioTrack.removeAllClips();
        List<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        if (timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
            Collections.reverse(clips);
        }
        float gain = TimelineData.instance().getOriginAudioGain();
        long timelineStart = 0;
        for (ClipInfo clip : clips) {
            NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(clip.getFilePath());
            if (fileInfo == null) {
                continue;
            }
            long trimIn = clip.getTrimIn() < 0 ? 0 : clip.getTrimIn();
            long trimOut = clip.getTrimOut() < 0 ? fileInfo.getDuration() : Math.min(clip.getTrimOut(), fileInfo.getDuration());
            float speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1f;
            long length = (long) ((trimOut - trimIn) / speed);
            long at = (long) fxPosition - timelineStart;
            if ((timeFxMode == DFSDKConstants.TIMEMODE_REPEAT || timeFxMode == DFSDKConstants.TIMEMODE_SLOW) && at >= 0 && at < length) {
                long fxIn = trimIn + (long) (at * speed);
                long fxOut = Math.min(trimOut, fxIn + (long) (FX_LENGTH * speed));
                append(videoTrack, audioTrack, clip, trimIn, fxIn, speed, gain, false);
                int times = timeFxMode == DFSDKConstants.TIMEMODE_REPEAT ? REPEAT_COUNT : 1;
                float fxSpeed = timeFxMode == DFSDKConstants.TIMEMODE_SLOW ? speed * SLOW_FACTOR : speed;
                for (int i = 0; i < times; i++) {
                    append(videoTrack, audioTrack, clip, fxIn, fxOut, fxSpeed, gain, false);
                }
                append(videoTrack, audioTrack, clip, fxOut, trimOut, speed, gain, false);
            } else {
                append(videoTrack, audioTrack, clip, trimIn, trimOut, speed, gain, timeFxMode == DFSDKConstants.TIMEMODE_REVERSE);
            }
            timelineStart += length;
        }
        rebuildTimelineFilter(filterInfos, timeline, timeFxMode);
    }

    private static void append(NvsVideoTrack videoTrack, NvsAudioTrack audioTrack, ClipInfo clip, long trimIn, long trimOut,
                               float speed, float gain, boolean reverse) {
        if (trimOut <= trimIn) {
            return;
        }
        NvsVideoClip videoClip = videoTrack.appendClip(clip.getFilePath(), trimIn, trimOut);
        if (videoClip == null) {
            return;
        }
        videoClip.changeSpeed(speed, true);
        videoClip.setVolumeGain(0, 0);
        videoClip.setExtraVideoRotation(clip.rotation);
        videoClip.setPlayInReverse(reverse);
        if (TimelineData.instance().getFilter() != null) {
            videoClip.insertBuiltinFx(TimelineData.instance().getFilter(), 1); // the filter chosen in the editor
        }
        NvsAudioClip audioClip = audioTrack.appendClip(clip.getFilePath(), trimIn, trimOut);
        if (audioClip != null) {
            audioClip.changeSpeed(speed, true);
            float clipGain = clip.getMute() || reverse ? 0 : gain;
            audioClip.setVolumeGain(clipGain, clipGain);
        }
    }

    /** Removes every effect laid over the timeline. */
    public static void resetTimelineFilter(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx();
        while (fx != null) {
            fx = timeline.removeTimelineVideoFx(fx);
        }
    }

    /**
     * Lays the filter ranges over the timeline again. A range recorded in the other play direction than timeFxMode's
     * is mirrored around the timeline's length first.
     */
    public static void rebuildTimelineFilter(ArrayList<TimeFilterInfo> filterInfos, NvsTimeline timeline, int timeFxMode) {
        if (timeline == null) {
            return;
        }
        resetTimelineFilter(timeline);
        if (filterInfos == null) {
            return;
        }
        long duration = timeline.getDuration();
        boolean reverse = timeFxMode == DFSDKConstants.TIMEMODE_REVERSE;
        for (TimeFilterInfo info : filterInfos) {
            long in = info.getInPoint();
            long out = info.getOutPoint();
            if (info.addInReverseMode() != reverse) {
                in = duration - info.getOutPoint();
                out = duration - info.getInPoint();
            }
            in = Math.max(0, in);
            out = Math.min(duration, out);
            if (out <= in) {
                continue;
            }
            if (timeline.addBuiltinTimelineVideoFx(in, out - in, info.getName()) == null) {
                timeline.addPackagedTimelineVideoFx(in, out - in, info.getName());
            }
        }
    }
}
