package com.welvitra;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.welvitra.roomutil.commondef.AnchorInfo;
import com.welvitra.roomutil.commondef.LoginInfo;

/**
 * The anchor's live room of the VIP screen: one TXLivePusher for the anchor's own stream (camera
 * or screen) and one TXLivePlayer for a PK partner's stream. PK requests between anchors travel
 * over the room service's signalling, which this app has no connection to: a request gets no
 * answer (onTimeOut) and answers to others go nowhere.
 */
public class MLVBLiveRoom {
    private static final long PK_TIMEOUT_MS = 10000;
    private static MLVBLiveRoom instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IMLVBLiveRoomListener listener;
    private TXLivePusher pusher;
    private TXLivePlayer pkPlayer;
    private LoginInfo loginInfo;
    private String pushUrl;
    private String pkPlayUrl;
    private boolean frontCamera = true;
    private boolean screenCapture;
    private TXCloudVideoView previewView;

    private MLVBLiveRoom(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (instance == null) instance = new MLVBLiveRoom(context);
        return instance;
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        this.listener = listener;
    }

    public void login(LoginInfo info, final IMLVBLiveRoomListener.LoginCallback callback) {
        loginInfo = info;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (loginInfo == null || loginInfo.userID == null) callback.onError(-1, "no user");
                else callback.onSuccess();
            }
        });
    }

    /** The push address of this anchor and the play address others use for a PK. */
    public void setRtmpUrl(String pushUrl, String pkPlayUrl, Context context) {
        this.pushUrl = pushUrl;
        this.pkPlayUrl = pkPlayUrl;
    }

    public TXLivePusher getLivePusher() {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
            TXLivePushConfig config = new TXLivePushConfig();
            config.setFrontCamera(frontCamera);
            pusher.setConfig(config);
            pusher.setPushListener(new ITXLivePushListener() {
                @Override
                public void onPushEvent(int event, Bundle param) {
                    if (listener != null) listener.onPushEvent(event, param);
                }

                @Override
                public void onNetStatus(Bundle status) {
                }
            });
        }
        return pusher;
    }

    /** Opens the room by starting to push to the push address. */
    public void createRoom(final String roomID, String roomInfo, final IMLVBLiveRoomListener.CreateRoomCallback callback) {
        final int result = pushUrl == null ? -1 : getLivePusher().startPusher(pushUrl);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (result == 0) callback.onSuccess(roomID);
                else callback.onError(result, "推流失败");
            }
        });
    }

    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback callback) {
        if (pkPlayer != null) pkPlayer.stopPlay(true);
        if (pusher != null) {
            pusher.stopPusher();
            if (screenCapture) pusher.stopScreenCapture();
            else pusher.stopCameraPreview(true);
        }
        if (callback != null) callback.onSuccess();
    }

    public void startLocalPreview(boolean front, TXCloudVideoView view) {
        frontCamera = front;
        previewView = view;
        screenCapture = false;
        TXLivePushConfig config = getLivePusher().getConfig();
        config.setFrontCamera(front);
        pusher.setConfig(config);
        pusher.startCameraPreview(view);
    }

    public void stopLocalPreview() {
        if (pusher != null) pusher.stopCameraPreview(true);
    }

    public void startScreenCapture() {
        getLivePusher().stopCameraPreview(true);
        screenCapture = true;
        pusher.startScreenCapture();
        if (pushUrl != null && !pusher.isPushing()) pusher.startPusher(pushUrl); // a live begun as 投屏 is pushed from here
    }

    /** Switches to the asked camera if it is not the one in use, and mirrors the stream or not. */
    public void switchCamera(boolean front, boolean mirror) {
        if (front != frontCamera) {
            getLivePusher().switchCamera();
            frontCamera = front;
        }
        getLivePusher().setMirror(mirror);
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        getLivePusher().setVideoQuality(quality, adjustBitrate, adjustResolution);
    }

    public void setBeautyFilter(int style, int beauty, int whitening, int ruddy) {
        getLivePusher().setBeautyFilter(style, beauty, whitening, ruddy);
    }

    public void pausePusher() {
        getLivePusher().pausePusher();
    }

    public void resumePusher() {
        getLivePusher().resumePusher();
    }

    public void pauseBGM() {
        getLivePusher().pauseBGM();
    }

    public void resumeBGM() {
        getLivePusher().resumeBGM();
    }

    /**
     * Pause (state 2, live) or resume (state 3, paused) the push; the pause image is pushed while
     * paused. Nothing is done when the pusher is not active or not pushing.
     */
    public void setLiveState(int state, boolean pusherActive, TXCloudVideoView view, boolean pushing) {
        if (!pusherActive || !pushing) return;
        if (state == 2) pausePusher();
        else if (state == 3) resumePusher();
    }

    /** Camera push <-> screen push, keeping the push running when it was. */
    public void changePushType(TXCloudVideoView view, boolean pushing) {
        if (screenCapture) {
            getLivePusher().stopScreenCapture();
            screenCapture = false;
            pusher.startCameraPreview(view != null ? view : previewView);
        } else {
            startScreenCapture();
        }
        if (pushing && pushUrl != null) pusher.startPusher(pushUrl);
    }

    public void requestRoomPK(String roomID, final IMLVBLiveRoomListener.RequestRoomPKCallback callback) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onTimeOut();
            }
        }, PK_TIMEOUT_MS);
    }

    /** Asks another anchor whether it is in a PK; answered like requestRoomPK. */
    public void requestRoomPKState(String roomID, IMLVBLiveRoomListener.RequestRoomPKCallback callback) {
        requestRoomPK(roomID, callback);
    }

    public void responseRoomPK(String userID, boolean agree, String reason) {
    }

    public void responseRoomPKState(String userID, boolean inPk, String reason) {
    }

    public void quitRoomPK(IMLVBLiveRoomListener.QuitRoomPKCallback callback) {
        if (pkPlayer != null) pkPlayer.stopPlay(true);
        if (callback != null) callback.onSuccess();
    }

    /** Plays a PK partner's stream in the view. */
    public void startRemoteView(AnchorInfo anchor, TXCloudVideoView view, final IMLVBLiveRoomListener.PlayCallback callback) {
        if (pkPlayer == null) pkPlayer = new TXLivePlayer(context);
        pkPlayer.setPlayerView(view);
        pkPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (callback == null) return;
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) callback.onBegin();
                else if (event < 0) callback.onError(event, param == null ? "" : param.getString(TXLiveConstants.EVT_DESCRIPTION));
                else callback.onEvent(event, param);
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
        int result = pkPlayer.startPlay(anchor.accelerateURL, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        if (result != 0 && callback != null) callback.onError(result, "播放失败");
    }

    public void stopRemoteView(AnchorInfo anchor) {
        if (pkPlayer != null) pkPlayer.stopPlay(true);
    }

    public void kickoutJoinAnchor(String userID) {
    }

    /**
     * A PK was recorded when the screen was left; the partner link does not survive a new login,
     * so the screen is told the PK has ended.
     */
    public void dealPKState(String userID, String accelerateUrl, String pushUrl) {
        if (listener == null || accelerateUrl == null) return;
        AnchorInfo anchor = new AnchorInfo();
        anchor.userID = userID;
        anchor.accelerateURL = accelerateUrl;
        listener.onQuitRoomPK(anchor);
    }

    /** "rtmp://host/live/abc_123?txSecret=.." -> "abc_123". */
    public String getStreamIDByStreamUrl(String url) {
        if (url == null) return null;
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        s = s.substring(s.lastIndexOf('/') + 1);
        int dot = s.lastIndexOf('.');
        return dot > 0 ? s.substring(0, dot) : s;
    }
}
