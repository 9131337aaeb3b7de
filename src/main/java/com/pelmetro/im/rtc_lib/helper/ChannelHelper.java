/*
 * Wraps one NRtc engine for a single call. The constructor creates it with an app key read from
 * metadata and the given callback, then sets it up by call type. joinChannel and quitChannel enter
 * and leave a room, and dispose releases the engine. The type is kept so dispose can stop the
 * video it started, and the camera capturer exists only for video calls.
 */
package com.pelmetro.im.rtc_lib.helper;

import android.content.Context;

import com.pelmetro.im.rtc_lib.config.NRtcParams;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.netease.nrtc.sdk.video.CameraCapturer;
import com.netease.nrtc.sdk.video.VideoCapturerFactory;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * RTC通道
 */
public class ChannelHelper {
    /**
     * Metadata key passed to RTCUtils.getMetaData; the value found under it is the app key given
     * to NRtc.create.
     */
    private static final String RTC_KEY = "com.pelmetro.im.rtc_lib.rtckey";
    /**
     * Call type from the constructor, read again by dispose to decide whether video must be torn
     * down before the engine is released.
     */
    private int type;
    private NRtc nrtc;
    protected CameraCapturer cameraCapturer;

    /**
     * 初始化RTC通道
     *
     * @param context
     * @param callback  音视频回调
     * @param channelId 通话类型：1 单人语音，2 多人语音，3 视频
     * @throws UnsatisfiedLinkError
     * @throws RuntimeException
     */
    public ChannelHelper(Context context, NRtcCallback callback, int channelId) throws UnsatisfiedLinkError, RuntimeException {
        nrtc = NRtc.create(context, RTCUtils.getMetaData(context,RTC_KEY), callback);

        // 根据需要可选
        nrtc.setChannelProfile(0);
        this.type = channelId;
        // Types 1 and 2 differ only in the parameter set they apply; a value other than 1, 2 or 3
        // leaves the engine with just the channel profile set.
        if (channelId == 1) {
            nrtc.setParameters(NRtcParams.getDefault());
        } else if (channelId == 2) {
            nrtc.setParameters(NRtcParams.getMulti());
        } else if (channelId == 3) {
            // Video setup order: enable video, set the quality strategy, attach the camera
            // capturer, apply the default parameters, and start the preview last.
            nrtc.enableVideo();
            nrtc.setVideoQualityStrategy(2);
            cameraCapturer = VideoCapturerFactory.createCameraCapturer();
            nrtc.setupVideoCapturer(cameraCapturer);
            nrtc.setParameters(NRtcParams.getDefault());
            nrtc.startVideoPreview();
        }
    }

    /**
     * 加入通道
     *
     * @param channelId
     * @param token
     * @param uid
     * @return
     */
    public int joinChannel(String channelId, String token, long uid) {
        return nrtc.joinChannel(channelId, token, uid);
    }

    /**
     * 退出通道
     *
     * @return
     */
    public int quitChannel() {
        return nrtc.leaveChannel();
    }


    public void dispose() {
        if (type == 3) {
            nrtc.stopVideoPreview();
            nrtc.disableVideo();
        }
        // Video teardown runs before the engine is disposed; an exception from dispose is printed
        // and swallowed, so the caller gets no signal of it.
        try {
            nrtc.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int setupLocalVideoRenderer(IVideoRender videoRender, int channelId, boolean mirror) {
        return nrtc.setupLocalVideoRenderer(videoRender, channelId, mirror);
    }

    public int setupRemoteVideoRenderer(IVideoRender videoRender, long uid, int channelId, boolean mirror) {
        return nrtc.setupRemoteVideoRenderer(videoRender, uid, channelId, mirror);
    }

    public void enableMic(boolean open) {
        // The flag is inverted, so enableMic(true) calls muteLocalAudioStream(false) and
        // enableMic(false) mutes the local audio.
        nrtc.muteLocalAudioStream(!open);
    }

    public void switchCamera() {
        // cameraCapturer is set only in the type 3 branch of the constructor.
        cameraCapturer.switchCamera();
    }

    public void enableSpeaker(boolean open) {
        nrtc.setSpeaker(open);
    }

    public void muteLocalVideo(boolean open) {
        // The flag is passed straight through, so muteLocalVideo(true) mutes the local video
        // stream.
        nrtc.muteLocalVideoStream(open);
    }

}
