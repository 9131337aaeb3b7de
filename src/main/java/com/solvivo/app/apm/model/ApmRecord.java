package com.solvivo.app.apm.model;

/**
 * One performance record (launch time, frame drop or ANR), stored by ApmRecordUtils and sent by
 * ApmReporter. Every value is kept as text.
 */
public class ApmRecord {
    public String type;
    public String tag;
    public String sessonid;
    public String launchDuration;
    public String startTime;
    public String endTime;
    public String timeStamp;
    public String page;
    public String dropFrame;
    public String averageFps;
    public String isInFrameDraw;
}
