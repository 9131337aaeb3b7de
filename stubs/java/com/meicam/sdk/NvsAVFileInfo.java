// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: what Android's
// MediaMetadataRetriever reports about a media file (length in microseconds, picture size, rotation in quarter turns).
package com.meicam.sdk;

public class NvsAVFileInfo {
    final long duration;
    final int width;
    final int height;
    final int rotation;

    NvsAVFileInfo(long duration, int width, int height, int rotation) {
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return new NvsSize(width, height);
    }

    /** 0, 1, 2 or 3 quarter turns clockwise. */
    public int getVideoStreamRotation(int streamIndex) {
        return rotation;
    }
}
