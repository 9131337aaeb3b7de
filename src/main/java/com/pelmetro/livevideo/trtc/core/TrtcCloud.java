/*
 * Wraps one TRTCCloud for the anchor's meeting room. The constructor installs a listener that
 * forwards the SDK's room events to the TrtcRoomCallback set later, and events that arrive while
 * no callback is set are dropped. Publishing settings live in the shared TrtcConfig:
 * setPublishState writes the audio and video flags there, and startPublish and startLocalPreview
 * read them. startPublish enters the room only on its first call, until leaveRoom resets inRoom.
 * Camera and microphone changes are reported to the CameraStateListener.
 */
package com.pelmetro.livevideo.trtc.core;

import android.content.Context;
import android.os.Bundle;

import com.pelmetro.livevideo.trtc.UserStreamInfo;
import com.pelmetro.livevideo.trtc.core.config.AudioConfig;
import com.pelmetro.livevideo.trtc.core.config.VideoConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

/**
 * The meeting room of this anchor over TRTCCloud: enters with the given params when publishing
 * starts, publishes camera and microphone as TrtcConfig says, and forwards the room's events to a
 * TrtcRoomCallback.
 */
public class TrtcCloud {
    /** Told when the local camera, microphone or mixing turns on or off. */
    public interface CameraStateListener {
        void onVideoStateChanged(boolean enabled);

        void onAudioStateChanged(boolean enabled);

        void onMixStateChanged(boolean enabled);
    }

    private final TRTCCloud cloud;
    private final TRTCCloudDef.TRTCParams params;
    private final int scene;
    private TrtcRoomCallback roomCallback;
    private CameraStateListener cameraListener;
    private TXCloudVideoView localView;
    private boolean mirror;
    private boolean autoPublish;
    private boolean publishing;
    private boolean inRoom;
    private int streamType;

    public TrtcCloud(Context context, TRTCCloud cloud, TRTCCloudDef.TRTCParams params, int scene) {
        this.cloud = cloud;
        this.params = params;
        this.scene = scene;
        // The forwarder is installed at construction, and release clears it.
        cloud.setListener(new Forwarder());
    }

    public void setRoomEventListener(TrtcRoomCallback callback) {
        this.roomCallback = callback;
    }

    public void setCameraStateListener(CameraStateListener listener) {
        this.cameraListener = listener;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // Local view mirroring follows the flag; the encoded stream is mirrored only when both
        // this flag and the video config's remote mirror are on, so otherwise viewers see no
        // mirror.
        cloud.setLocalViewMirror(mirror ? TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
        cloud.setVideoEncoderMirror(mirror && TrtcConfig.getInstance().getVideoConfig().isRemoteMirror());
    }

    /** Whether publishing runs now, with the microphone and the camera on or off. */
    public void setPublishState(boolean publishing, boolean audioOn, boolean videoOn) {
        this.publishing = publishing;
        // Writes into the shared TrtcConfig, so the next startPublish and startLocalPreview see
        // these flags.
        TrtcConfig.getInstance().getAudioConfig().setEnableAudio(audioOn);
        TrtcConfig.getInstance().getVideoConfig().setEnableVideo(videoOn);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setEarMonitor(boolean on) {
        cloud.enableAudioEarMonitoring(on);
    }

    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    public void setUserStreamInfo(UserStreamInfo info) {
        // Only the stream type is kept; the user id of the info is not stored.
        this.streamType = info.streamType;
    }

    public void setLocalView(TXCloudVideoView view, boolean speaking) {
        this.localView = view;
    }

    public void startLocalPreview() {
        // Does nothing without a view or while video is disabled in TrtcConfig; the listener is
        // told only when the preview actually starts.
        if (localView != null && TrtcConfig.getInstance().getVideoConfig().isEnableVideo()) {
            cloud.startLocalPreview(true, localView);
            if (cameraListener != null) cameraListener.onVideoStateChanged(true);
        }
    }

    /** Enters the room (first call) and sends camera and microphone as configured. */
    public void startPublish() {
        VideoConfig video = TrtcConfig.getInstance().getVideoConfig();
        AudioConfig audio = TrtcConfig.getInstance().getAudioConfig();
        // The encoder parameters are set on every call, before the room is entered, from the
        // current resolution and orientation.
        TRTCCloudDef.TRTCVideoEncParam enc = new TRTCCloudDef.TRTCVideoEncParam();
        enc.videoResolution = video.getVideoResolution();
        enc.videoResolutionMode = video.isVideoVertical() ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        cloud.setVideoEncoderParam(enc);
        // Only the first call enters the room, and later calls just start local audio again;
        // volume reports every 300 ms feed onUserVoiceVolume.
        if (!inRoom) {
            cloud.enterRoom(params, scene);
            cloud.enableAudioVolumeEvaluation(300);
            inRoom = true;
        }
        // Audio starts only when it is enabled; video is not started here, because that is the job
        // of startLocalPreview.
        if (audio.isEnableAudio()) {
            cloud.startLocalAudio();
            if (cameraListener != null) cameraListener.onAudioStateChanged(true);
        }
        publishing = true;
    }

    public void stopPublish() {
        // Stops local audio and the preview but stays in the room, which leaveRoom exits; the
        // listener gets both off events even if they were already off.
        cloud.stopLocalAudio();
        cloud.stopLocalPreview();
        publishing = false;
        if (cameraListener != null) {
            cameraListener.onAudioStateChanged(false);
            cameraListener.onVideoStateChanged(false);
        }
    }

    public void stopRemote() {
        cloud.stopAllRemoteView();
    }

    /**
     * The argument means mute, so true stops sending video and the listener gets false.
     */
    public void setVideoPublish(boolean mute) {
        cloud.muteLocalVideo(mute);
        if (cameraListener != null) cameraListener.onVideoStateChanged(!mute);
    }

    /**
     * The argument has the same mute sense: true silences the microphone.
     */
    public void setAudioPublish(boolean mute) {
        muteLocalAudio(mute);
    }

    public void muteLocalAudio(boolean mute) {
        cloud.muteLocalAudio(mute);
        if (cameraListener != null) cameraListener.onAudioStateChanged(!mute);
    }

    public void leaveRoom() {
        // Exits only if the room was entered, then resets the flag so the next startPublish enters
        // again.
        if (inRoom) cloud.exitRoom();
        inRoom = false;
    }

    public void release() {
        // Detaching the SDK listener and both callbacks stops all forwarding; the room is not left
        // here, so leaveRoom is needed to exit it.
        cloud.setListener(null);
        roomCallback = null;
        cameraListener = null;
    }

    /**
     * Relays each TRTCCloudListener event to roomCallback and skips it when no callback is set;
     * some events are translated on the way.
     */
    private class Forwarder extends TRTCCloudListener {
        @Override
        public void onEnterRoom(long result) {
            if (roomCallback != null) roomCallback.onEnterRoom(result);
        }

        @Override
        public void onExitRoom(int reason) {
            if (roomCallback != null) roomCallback.onExitRoom(reason);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            if (roomCallback != null) roomCallback.onError(errCode, errMsg, extraInfo);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            // The extraInfo bundle is dropped for warnings.
            if (roomCallback != null) roomCallback.onWarning(warningCode, warningMsg);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (roomCallback != null) roomCallback.onUserEnter(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (roomCallback != null) roomCallback.onUserExit(userId, reason);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (roomCallback != null) roomCallback.onUserVideoAvailable(userId, available);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            if (roomCallback != null) roomCallback.onUserSubStreamAvailable(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (roomCallback != null) roomCallback.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (roomCallback != null) roomCallback.onUserVoiceVolume(userVolumes, totalVolume);
        }

        @Override
        public void onConnectionLost() {
            // Connection states map to codes, 0 for lost, 1 for reconnecting and 2 for recovered,
            // and the second argument is always 0.
            if (roomCallback != null) roomCallback.onConnectionState(0, 0);
        }

        @Override
        public void onTryToReconnect() {
            if (roomCallback != null) roomCallback.onConnectionState(1, 0);
        }

        @Override
        public void onConnectionRecovery() {
            if (roomCallback != null) roomCallback.onConnectionState(2, 0);
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            if (roomCallback != null) roomCallback.onNetworkQuality(localQuality, remoteQuality);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            if (roomCallback != null) roomCallback.onFirstFrame(userId, streamType, width, height);
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            // The SDK gives no stream type here, so the last streamType set on this wrapper is
            // passed, with 0 as the third argument.
            if (roomCallback != null) roomCallback.onRecvSei(userId, streamType, 0, data);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            if (roomCallback == null) return;
            roomCallback.onRecvCustom(userId, message);
            // Each custom message goes out twice: once as raw bytes, and once as text decoded with
            // the platform default charset.
            roomCallback.onCustomMessage(userId, cmdID, new String(message));
        }
    }
}
