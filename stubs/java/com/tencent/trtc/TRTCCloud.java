// Stand-in for Tencent's native TRTC engine, LiteAV's com.tencent.trtc.TRTCCloud (its Java part fails the JVM's
// verifier, and its capture, encoding and room connection are native). It keeps the engine's state (in the room or
// not, local preview, microphone, mutes, mirror, encoder params, ear monitor, volume interval, the remote views shown,
// the beauty levels) and reports to the listener, on the main looper as the engine calls back, what a room reports
// to this device: onEnterRoom after enterRoom (the milliseconds it took, or an error code for params that name no
// app, room, user or signature), onExitRoom(0) after exitRoom. No other device is in its rooms.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;
    private static boolean consoleEnabled;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private int scene;
    private boolean inRoom, previewing, frontCamera, audioOn, audioMuted, videoMuted, earMonitor, encoderMirror;
    private TXCloudVideoView localView;
    private int localMirror, volumeInterval;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    /** "userId/streamType" -> the view it is shown in. */
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Beauty beautyManager = new Beauty();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) instance.listener = null;
        instance = null;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        this.params = params;
        this.scene = scene;
        final int error;
        if (params == null) error = TXLiteAVCode.ERR_ENTER_ROOM_PARAM_NULL;
        else if (params.sdkAppId == 0) error = TXLiteAVCode.ERR_SDK_APPID_INVALID;
        else if (params.roomId == 0 && TextUtils.isEmpty(params.strRoomId)) error = TXLiteAVCode.ERR_ROOM_ID_INVALID;
        else if (TextUtils.isEmpty(params.userId)) error = TXLiteAVCode.ERR_USER_ID_INVALID;
        else if (TextUtils.isEmpty(params.userSig)) error = TXLiteAVCode.ERR_USER_SIG_INVALID;
        else error = 0;
        inRoom = error == 0;
        main.post(() -> {
            if (listener != null) listener.onEnterRoom(error != 0 ? error : SystemClock.elapsedRealtime() - start);
        });
    }

    /**
     * A call outside a room gives no onExitRoom here.
     */
    public void exitRoom() {
        if (!inRoom) return;
        inRoom = false;
        remoteViews.clear();
        main.post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
    }

    /**
     * No camera opens and the view stays empty, unlike TRTC, which captures and draws the local
     * camera into it.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        this.localView = view;
        previewing = true;
    }

    public void stopLocalPreview() {
        previewing = false;
        localView = null;
    }

    public void startLocalAudio() {
        audioOn = true;
    }

    public void stopLocalAudio() {
        audioOn = false;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    /**
     * Only the user-and-stream to view pairing is kept, and no remote video is ever drawn, unlike
     * TRTC, which renders that user's stream into the view.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + "/" + streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + "/" + streamType);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void setLocalViewMirror(int mirrorType) {
        localMirror = mirrorType;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    /**
     * The interval is only stored: no onUserVoiceVolume callback ever follows, unlike TRTC, which
     * reports volumes at this interval.
     */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
    }

    /**
     * Nothing is played back to headphones here, unlike TRTC's ear monitoring.
     */
    public void enableAudioEarMonitoring(boolean enable) {
        earMonitor = enable;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /** The camera's beauty settings (no filter runs here): each setter keeps its value; those that answer, answer 0 (done). */
    private static class Beauty implements TXBeautyManager {
        private final Map<String, Object> values = new HashMap<>();

        private int keep(String setter, Object value) {
            values.put(setter, value);
            return 0;
        }

        /**
         * The preprocessor is ignored and not kept, unlike the other setters.
         */
        @Override public void setPreprocessor(com.tencent.liteav.beauty.e preprocessor) { }
        @Override public void setBeautyStyle(int value) { keep("setBeautyStyle", value); }
        @Override public void setBeautyLevel(float value) { keep("setBeautyLevel", value); }
        @Override public void setWhitenessLevel(float value) { keep("setWhitenessLevel", value); }
        @Override public void enableSharpnessEnhancement(boolean value) { keep("enableSharpnessEnhancement", value); }
        @Override public void setRuddyLevel(float value) { keep("setRuddyLevel", value); }
        @Override public void setFilter(Bitmap value) { keep("setFilter", value); }
        @Override public void setFilterStrength(float value) { keep("setFilterStrength", value); }
        @Override public int setGreenScreenFile(String value) { return keep("setGreenScreenFile", value); }
        @Override public int setEyeScaleLevel(float value) { return keep("setEyeScaleLevel", value); }
        @Override public int setFaceSlimLevel(float value) { return keep("setFaceSlimLevel", value); }
        @Override public int setFaceVLevel(float value) { return keep("setFaceVLevel", value); }
        @Override public int setChinLevel(float value) { return keep("setChinLevel", value); }
        @Override public int setFaceShortLevel(float value) { return keep("setFaceShortLevel", value); }
        @Override public int setFaceNarrowLevel(float value) { return keep("setFaceNarrowLevel", value); }
        @Override public int setNoseSlimLevel(float value) { return keep("setNoseSlimLevel", value); }
        @Override public int setEyeLightenLevel(float value) { return keep("setEyeLightenLevel", value); }
        @Override public int setToothWhitenLevel(float value) { return keep("setToothWhitenLevel", value); }
        @Override public int setWrinkleRemoveLevel(float value) { return keep("setWrinkleRemoveLevel", value); }
        @Override public int setPounchRemoveLevel(float value) { return keep("setPounchRemoveLevel", value); }
        @Override public int setSmileLinesRemoveLevel(float value) { return keep("setSmileLinesRemoveLevel", value); }
        @Override public int setForeheadLevel(float value) { return keep("setForeheadLevel", value); }
        @Override public int setEyeDistanceLevel(float value) { return keep("setEyeDistanceLevel", value); }
        @Override public int setEyeAngleLevel(float value) { return keep("setEyeAngleLevel", value); }
        @Override public int setMouthShapeLevel(float value) { return keep("setMouthShapeLevel", value); }
        @Override public int setNoseWingLevel(float value) { return keep("setNoseWingLevel", value); }
        @Override public int setNosePositionLevel(float value) { return keep("setNosePositionLevel", value); }
        @Override public int setLipsThicknessLevel(float value) { return keep("setLipsThicknessLevel", value); }
        @Override public int setFaceBeautyLevel(float value) { return keep("setFaceBeautyLevel", value); }
        @Override public void setMotionTmpl(String value) { keep("setMotionTmpl", value); }
        @Override public void setMotionMute(boolean value) { keep("setMotionMute", value); }
    }
}
