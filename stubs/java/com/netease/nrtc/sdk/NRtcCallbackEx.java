// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk;

import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;

/** NRtcCallback plus recording, snapshot, frame-filter and mixing events. */
public interface NRtcCallbackEx extends NRtcCallback {
    void onAVRecordingCompletion(long uid, String filePath);

    void onAudioRecordingCompletion(String filePath);

    void onLowStorageSpaceWarning(long availableSize);

    void onTakeSnapshotResult(long uid, boolean success, String file);

    boolean onAudioFrameFilter(AudioFrame frame);

    boolean onVideoFrameFilter(VideoFrame frame, boolean maybeDualInput);

    void onAudioMixingProgressUpdated(long timeMs, long durationMs);
}
