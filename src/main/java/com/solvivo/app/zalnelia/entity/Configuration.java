/*
 * Holds recording limits, an app tag and a music URL as public, serializable fields. The two
 * shorter constructors fill in default limits: 3 and 300 for capture time, 1 video and 9 pictures.
 * The full constructor takes every value as given.
 */
package com.solvivo.app.zalnelia.entity;

import java.io.Serializable;

public class Configuration implements Serializable {
    public String appTag;
    public int minCaptureTime;
    public int maxCaptureTime;

    public int maxVideoNum;
    public int maxPicNum;

    public String musicHttpUrl;

    public Configuration(String appTag, String musicHttpUrl) {
        this.minCaptureTime = 3;
        this.maxCaptureTime = 300;
        this.maxVideoNum = 1;
        this.maxPicNum = 9;
        this.appTag = appTag;
        this.musicHttpUrl = musicHttpUrl;
    }

    /**
     * Stores every argument as passed, with no checks, so a minimum above the maximum or a
     * negative count is kept as is.
     */
    public Configuration(
            String appTag, int minCaptureTime, int maxCaptureTime, int maxVideoNum, int maxPicNum, String musicHttpUrl) {
        this.appTag = appTag;
        this.minCaptureTime = minCaptureTime;
        this.maxCaptureTime = maxCaptureTime;
        this.maxVideoNum = maxVideoNum;
        this.maxPicNum = maxPicNum;
        this.musicHttpUrl = musicHttpUrl;
    }

    /**
     * Leaves appTag and musicHttpUrl null, so only the four limits get defaults.
     */
    public Configuration() {
        this.minCaptureTime = 3;
        this.maxCaptureTime = 300;
        this.maxVideoNum = 1;
        this.maxPicNum = 9;
    }
}
