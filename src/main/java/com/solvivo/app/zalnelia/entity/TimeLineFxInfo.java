package com.solvivo.app.zalnelia.entity;

/**
 * The time effect of the edit: mode 0 none, 1 reverse, 2 repeat, 3 slow motion, and where it starts (microseconds of the
 * unaltered timeline; negative while none has been placed).
 */
public class TimeLineFxInfo {
    private int timeFxMode = 0;
    private float timelineFxPosition = -1;

    public int getTimeFxMode() {
        return timeFxMode;
    }

    public void setTimeFxMode(int timeFxMode) {
        this.timeFxMode = timeFxMode;
    }

    public float getTimelineFxPosition() {
        return timelineFxPosition;
    }

    public void setTimelineFxPosition(float timelineFxPosition) {
        this.timelineFxPosition = timelineFxPosition;
    }
}
