// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: an effect laid over a span of
// the whole timeline, either built in (type 0) or from an installed effect package (type 1).
package com.meicam.sdk;

public class NvsTimelineVideoFx {
    public static final int TIMELINE_VIDEOFX_TYPE_BUILTIN = 0;
    public static final int TIMELINE_VIDEOFX_TYPE_PACKAGE = 1;
    private final int type;
    private final String id;
    private long inPoint;
    private long outPoint;

    NvsTimelineVideoFx(int type, String id, long inPoint, long outPoint) {
        this.type = type;
        this.id = id;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public int getTimelineVideoFxType() {
        return type;
    }

    public String getBuiltinTimelineVideoFxName() {
        return type == TIMELINE_VIDEOFX_TYPE_BUILTIN ? id : "";
    }

    public String getTimelineVideoFxPackageId() {
        return type == TIMELINE_VIDEOFX_TYPE_PACKAGE ? id : "";
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) {
            outPoint = newOutPoint;
        }
        return outPoint;
    }
}
