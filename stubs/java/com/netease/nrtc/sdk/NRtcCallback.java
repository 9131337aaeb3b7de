// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk;

import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

/** Engine events; the stand-in delivers them on the main thread. */
public interface NRtcCallback {
    void onJoinedChannel(long channelId, String audioFile, String videoFile, int elapsed);

    void onLeftChannel(SessionStats stats);

    void onError(int event, int code);

    void onDeviceEvent(int event, String desc);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onCallEstablished();

    void onUserJoined(long uid);

    void onUserLeft(long uid, RtcStats stats, int event);

    void onNetworkQuality(long uid, int quality, NetStats stats);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    void onUserEnableVideo(long uid, boolean enable);

    void onConnectionTypeChanged(int type);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onFirstVideoFrameRendered(long uid);

    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotate);

    void onAudioDeviceChanged(int device);

    void onReportSpeaker(int activated, long[] uids, int[] energies, int mixedEnergy);

    void onSessionStats(SessionStats stats);

    void onLiveEvent(int event);
}
