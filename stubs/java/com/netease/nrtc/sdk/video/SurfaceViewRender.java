// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk.video;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.video.render.IVideoRender;

/** A SurfaceView that shows one video stream. */
public class SurfaceViewRender extends SurfaceView implements IVideoRender {

    public SurfaceViewRender(Context context) {
        super(context);
    }
}
