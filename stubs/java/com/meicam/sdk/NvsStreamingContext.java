// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves. It keeps the timelines the code
// builds and plays them on a clock: playback reports its position and its end, compiling reports progress and
// completion, as the engine's callbacks do. No picture or sound is decoded or rendered (the renderer is not rebuilt):
// a compiled "video" is the timeline written out as text (NvsTimeline.describe), and a grabbed frame is the source
// file's frame from Android's MediaMetadataRetriever, or a black picture. File facts come from MediaMetadataRetriever.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    /** The built-in effects this engine knows, by name. */
    static final List<String> BUILTIN_FX = Collections.unmodifiableList(Arrays.asList(
            "Sage", "Maid", "Mace", "Lace", "Mall", "Sap", "Sara", "Pinky", "Sweet", "Levi", "Video Echo"));
    private static final long TICK_MS = 40;

    static Context appContext;
    private static NvsStreamingContext instance;

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private StreamingEngineCallback engineCallback;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline current;
    private long position;
    private Runnable job;

    /**
     * The licence path and flags are ignored in this stub, so no licence is checked, unlike the
     * engine, which reads the licence file at init.
     */
    public static synchronized NvsStreamingContext init(Context context, String licenseFilePath, int flags) {
        appContext = context.getApplicationContext();
        return getInstance();
    }

    public static synchronized NvsStreamingContext getInstance() {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
    }

    /** Null when the file can't be read as media. */
    public NvsAVFileInfo getAVFileInfo(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return null;
            }
            return new NvsAVFileInfo(Long.parseLong(duration) * 1000,
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) / 90 % 4);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        if (videoRes == null || fps == null || audioRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0) {
            return null;
        }
        NvsTimeline timeline = new NvsTimeline(videoRes, fps, audioRes);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == current) {
            stop();
        }
        return timelines.remove(timeline);
    }

    /**
     * Nothing is connected or drawn in this stub, which only returns true for non-null arguments,
     * whereas the engine renders the timeline into the window.
     */
    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        if (appContext == null) {
            appContext = liveWindow.getContext().getApplicationContext();
        }
        return true;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    /**
     * A fixed list of names in this stub, not the engine's own catalogue.
     */
    public List<String> getAllBuiltinVideoFxNames() {
        return new ArrayList<>(BUILTIN_FX);
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        engineCallback = callback;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == current ? position : 0;
    }

    /**
     * Only the position moves in this stub, and videoSizeMode and flags are ignored, whereas the
     * engine renders the frame at that time into the connected window.
     */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        cancelJob();
        current = timeline;
        position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        setState(STREAMING_ENGINE_STATE_SEEKING);
        return true;
    }

    /** Plays from startTime to endTime (-1: to the end), reporting the position every 40 ms and the end of stream. */
    public boolean playbackTimeline(final NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        // videoSizeMode, preload and flags are ignored, and no picture or sound is decoded; the
        // preload and first-frame callbacks fire at once, inside this call, whereas the engine
        // decodes and shows the timeline.
        if (timeline == null) {
            return false;
        }
        cancelJob();
        final long end = endTime < 0 || endTime > timeline.getDuration() ? timeline.getDuration() : endTime;
        current = timeline;
        position = Math.max(0, Math.min(startTime, end));
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        if (playbackCallback != null) {
            playbackCallback.onPlaybackPreloadingCompletion(timeline);
        }
        if (engineCallback != null) {
            engineCallback.onFirstVideoFramePresented(timeline);
        }
        job = new Runnable() {
            @Override
            public void run() {
                position = Math.min(end, position + TICK_MS * 1000);
                if (playbackCallback2 != null) {
                    playbackCallback2.onPlaybackTimelinePosition(timeline, position);
                }
                if (position >= end) {
                    job = null;
                    setState(STREAMING_ENGINE_STATE_STOPPED);
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackEOF(timeline);
                    }
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        };
        handler.postDelayed(job, TICK_MS);
        return true;
    }

    /**
     * Writes the timeline from startTime to endTime into outputPath, reporting progress in steps of 20 and then
     * completion (or failure when the file can't be written).
     */
    public boolean compileTimeline(final NvsTimeline timeline, long startTime, long endTime, final String outputPath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        // No video is encoded in this stub: startTime, endTime, the resolution and bitrate grades
        // and flags are ignored, the whole timeline's text is written, and progress runs 0, 20,
        // 40, 60, 80, 100 at fixed ticks.
        if (timeline == null || outputPath == null || outputPath.isEmpty()) {
            return false;
        }
        cancelJob();
        current = timeline;
        setState(STREAMING_ENGINE_STATE_COMPILE);
        job = new Runnable() {
            int progress = 0;

            @Override
            public void run() {
                if (compileCallback != null) {
                    compileCallback.onCompileProgress(timeline, progress);
                }
                if (progress < 100) {
                    progress += 20;
                    handler.postDelayed(this, TICK_MS);
                    return;
                }
                job = null;
                setState(STREAMING_ENGINE_STATE_STOPPED);
                boolean written = write(timeline, outputPath);
                if (compileCallback != null) {
                    if (written) {
                        compileCallback.onCompileFinished(timeline);
                    } else {
                        compileCallback.onCompileFailed(timeline);
                    }
                }
                if (written && compileCallback2 != null) {
                    compileCallback2.onCompileCompleted(timeline, false);
                }
            }
        };
        handler.postDelayed(job, TICK_MS);
        return true;
    }

    private static boolean write(NvsTimeline timeline, String outputPath) {
        try (OutputStream out = new FileOutputStream(outputPath)) {
            out.write(timeline.describe().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The source frame under the given timeline time, from the file's own pictures when they can be read; the time is
     * kept as the timeline's cover.
     */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        // proxyScale is ignored, and the picture is the source file's frame at its own size,
        // without effects, or a black picture, whereas the engine renders the timeline's frame.
        if (timeline == null) {
            return null;
        }
        timeline.coverTime = timestamp;
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            if (timestamp >= clip.getInPoint() && timestamp <= clip.getOutPoint()) {
                long sourceTime = clip.getTrimIn() + (long) ((timestamp - clip.getInPoint()) * clip.getSpeed());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(clip.getFilePath());
                    Bitmap frame = retriever.getFrameAtTime(sourceTime);
                    if (frame != null) {
                        return frame;
                    }
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
        NvsVideoResolution res = timeline.getVideoRes();
        Bitmap black = Bitmap.createBitmap(res.imageWidth, res.imageHeight, Bitmap.Config.RGB_565);
        black.eraseColor(Color.BLACK);
        return black;
    }

    /** Stops playback or compiling; a stopped compile reports itself as cancelled. */
    public void stop() {
        int old = state;
        NvsTimeline timeline = current;
        cancelJob();
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (old == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
            playbackCallback.onPlaybackStopped(timeline);
        } else if (old == STREAMING_ENGINE_STATE_COMPILE && compileCallback2 != null) {
            compileCallback2.onCompileCompleted(timeline, true);
        }
    }

    private void cancelJob() {
        if (job != null) {
            handler.removeCallbacks(job);
            job = null;
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (engineCallback != null) {
                engineCallback.onStreamingEngineStateChanged(newState);
            }
        }
    }
}
