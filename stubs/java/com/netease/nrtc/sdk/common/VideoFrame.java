// Stand-in for NetEase NRTC (com.netease.nrtc), the audio/video call engine, which no registry serves: see
// NRtc for what the stand-in does.
package com.netease.nrtc.sdk.common;

/** One Video frame handed to the frame filters. */
public class VideoFrame {
}
