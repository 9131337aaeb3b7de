/*
 * Hosts a Tencent cloud video view inflated from a layout and lets a TXLivePlayer render into it
 * through setVideoView. Only the constructors that take an attribute set exist, so the view is
 * built from XML or with an explicit attribute set.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveVideoView extends RelativeLayout
{
    private TXCloudVideoView videoView;
    private View rootView;

    private boolean autoPlay = true;
    private Rect displayRect;
    private int originX;
    private int originY;

    public LiveVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        originX = 0;
        originY = 0;
        displayRect = new Rect();
        rootView = LayoutInflater.from(context).inflate(R.layout.live_view_video, null);
        videoView = (TXCloudVideoView)rootView.findViewById(R.id.video_view);
        this.addView(rootView);
    }

    public void setVideoView(TXLivePlayer player)
    {
        // Rendering goes to the inflated TXCloudVideoView inside this container, not to the
        // container itself.
        player.setPlayerView(videoView);
    }

}
