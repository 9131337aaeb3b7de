/*
 * Holds one clip's file path, mute flag, playback speed and trim points as plain fields. Speed
 * starts at 1.0 and both trim points start at -1. Every setter stores its value unchecked, so
 * callers must keep trimIn at or below trimOut and the speed positive.
 */
package com.solvivo.app.zalnelia.entity;

/**
 * One source clip of the edit. Trim points are in microseconds of the source; -1 means untrimmed.
 */
public class ClipInfo {
    public boolean isRecFile;
    public int rotation;
    private String filePath;
    private boolean mute;
    private float speed = 1.0f;
    private long trimIn = -1;
    private long trimOut = -1;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void changeTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }
}
