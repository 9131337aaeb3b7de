/*
 * Serializable playback state for one video, holding url, total length, current position, an int
 * state, a fullscreen flag and flow through getters and setters. Helpers toggle fullscreen, test
 * for the playing state and compute percent progress from the two lengths.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class VideoPlayState implements Serializable {

    private String videoUrl;        // 链接
    private long totalLength;    // 视频时长
    private long currentLength;    // 当前播放的位置
    private int state;            // 播放状态
    private boolean fullScreen;    // 是否以全屏的方式播放
    private double flow;        // 该视频需要消耗的流量

    public VideoPlayState() {
        super();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public double getFlow() {
        return flow;
    }

    public void setFlow(double flow) {
        this.flow = flow;
    }

    /**
     * Flips the flag and returns the new value, so true means the video is now fullscreen.
     */
    public boolean toggleFullScreen() {
        this.fullScreen = !fullScreen;
        return this.fullScreen;
    }

    /**
     * Only state 2 counts as playing; any other value returns false.
     */
    public boolean isPlaying() {
        // 状态 2 表示正在播放
        if (this.state == 2)
            return true;
        else
            return false;
    }

    /**
     * Returns a whole percent through integer division; 45000 of 180000 gives 4500000 / 180000 =
     * 25. A zero total returns 0 instead of dividing by zero.
     */
    public long getCurrentProgress() {
        if (this.totalLength == 0)
            return 0;
        else
            return this.currentLength * 100 / this.totalLength;
    }
}
