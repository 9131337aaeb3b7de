/*
 * Inflates the portrait layout and exposes its player surface, banner layer and state layer as
 * public fields for the room screen to drive. A TXLivePlayer passed to setVVideoView renders into
 * the player surface, and the pause, resume and destroy methods forward the hosting screen's
 * lifecycle to that surface.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalnelia.app.R;

/**
 * The portrait live video: full-screen player view with the sticker (banner) layer and the state
 * layer on top. The landscape counterpart is LiveHorizontalVideoView.
 */
public class LiveVerticalVideoView extends RelativeLayout {
    public TXCloudVideoView vPlayerView;
    public LiveBannerView stickerView;
    public LiveStateView stateView;
    private TXLivePlayer livePlayer;

    public LiveVerticalVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveVerticalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_view_verticalvideo, this, true);
        vPlayerView = findViewById(R.id.verticalplayerview);
        stickerView = findViewById(R.id.view_verticalsticker);
        stateView = findViewById(R.id.view_verticalstate);
        // The banner layer may be absent from the layout, so it is configured only when found.
        if (stickerView != null) {
            stickerView.setViewLocation(2);
        }
    }

    /**
     * The player draws nothing here until this binds it to the surface; a null player throws a
     * NullPointerException.
     */
    public void setVVideoView(TXLivePlayer player) {
        livePlayer = player;
        livePlayer.setPlayerView(vPlayerView);
    }

    public void destroyPlayerView() {
        vPlayerView.onDestroy();
    }

    public void pausePlayerView() {
        vPlayerView.onPause();
    }

    public void resumePlayerView() {
        vPlayerView.onResume();
    }
}
