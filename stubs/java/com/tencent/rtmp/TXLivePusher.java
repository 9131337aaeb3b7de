// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePusher, whose camera capture, encoder and RTMP streaming
// are a native engine that can't run here. It keeps the pusher's state (preview, camera, mirror, beauty, zoom,
// pushing, paused) and reports the push events a real push reports: camera opened, connected and push begun on
// startPusher of an rtmp:// address, an error for any other address. The stream it pushes (the address without its
// query) is on air from startPusher to stopPusher; a TXLivePlayer playing that stream asks isPushed.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TXLivePusher {
    private static final Set<String> PUSHED = Collections.synchronizedSet(new HashSet<String>());
    private String stream;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private boolean pushing, paused, screenCapture, mirror;
    private int zoom = 1;
    private float micVolume = 1;
    private int renderRotation;
    private int quality;
    private final int[] beauty = new int[4];

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
        event(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC, "打开摄像头成功");
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    /** 0 when the address is an rtmp:// one (the push then begins), -1 otherwise. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            event(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, "推流地址无效");
            return -1;
        }
        pushing = true;
        paused = false;
        stream = url.split("\\?")[0];
        PUSHED.add(stream);
        event(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "已经连接推流服务器");
        event(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "已经与服务器握手完毕,开始推流");
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        if (stream != null) PUSHED.remove(stream);
    }

    /** Whether a pusher pushes the stream (an rtmp:// address without its query). */
    static boolean isPushed(String stream) {
        return PUSHED.contains(stream);
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public void switchCamera() {
        config.frontCamera = !config.frontCamera;
    }

    public boolean setMirror(boolean enable) {
        mirror = enable;
        return true;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.quality = quality;
    }

    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        beauty[0] = style;
        beauty[1] = beautyLevel;
        beauty[2] = whiteningLevel;
        beauty[3] = ruddyLevel;
        return true;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public boolean setMicVolume(float volume) {
        micVolume = volume;
        return true;
    }

    public int getMaxZoom() {
        return 5;
    }

    public boolean setZoom(int value) {
        if (value < 1 || value > getMaxZoom()) return false;
        zoom = value;
        return true;
    }

    public boolean pauseBGM() {
        return false;
    }

    public boolean resumeBGM() {
        return false;
    }

    public boolean stopBGM() {
        return false;
    }

    private void event(final int id, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                Bundle b = new Bundle();
                b.putString(TXLiveConstants.EVT_DESCRIPTION, message);
                listener.onPushEvent(id, b);
            }
        });
    }
}
