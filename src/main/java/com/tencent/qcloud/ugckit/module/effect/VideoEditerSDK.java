package com.tencent.qcloud.ugckit.module.effect;

import com.tencent.ugc.TXVideoEditer;

/**
 * Holds the editor of the video being edited (none until one is opened) and the part of it that was kept
 * (milliseconds).
 */
public class VideoEditerSDK {
    private static VideoEditerSDK instance;
    private TXVideoEditer editer;
    private long cutterStartTime;
    private long cutterEndTime;

    public static synchronized VideoEditerSDK getInstance() {
        if (instance == null) {
            instance = new VideoEditerSDK();
        }
        return instance;
    }

    public TXVideoEditer getEditer() {
        return editer;
    }

    public long getCutterStartTime() {
        return cutterStartTime;
    }

    public long getCutterEndTime() {
        return cutterEndTime;
    }
}
