package com.solvivo.app.zalnelia.entity;

/**
 * A filter effect laid over inPoint..outPoint of the timeline (microseconds), recorded while the timeline played forward
 * or, with reverseMode, in reverse.
 */
public class TimeFilterInfo {
    private final String name;
    private final long inPoint;
    private final long outPoint;
    private final boolean reverseMode;

    public TimeFilterInfo(String name, long inPoint, long outPoint, boolean reverseMode) {
        this.name = name;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.reverseMode = reverseMode;
    }

    public String getName() {
        return name;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public boolean addInReverseMode() {
        return reverseMode;
    }
}
