// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.video.render;

/** A view that a video stream (local camera or a remote user) is drawn into. */
public interface IVideoRender {
}
