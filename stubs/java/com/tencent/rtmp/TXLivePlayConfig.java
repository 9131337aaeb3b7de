// Stand-in for LiteAV's TXLivePlayConfig (com.tencent.rtmp): the player's buffering settings.
package com.tencent.rtmp;

/**
 * These settings are only stored here, and playback never buffers by them, unlike LiteAV's player.
 */
public class TXLivePlayConfig {
    float cacheTime = 5;
    float minCacheTime = 1;
    float maxCacheTime = 5;
    boolean autoAdjust = true;

    public void setAutoAdjustCacheTime(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    public void setCacheTime(float seconds) {
        cacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxCacheTime = seconds;
    }
}
