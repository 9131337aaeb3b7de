/*
 * Serializable response holding several LiveRoom lists, a single LiveRoom as data, paging strings,
 * code, resultCode and message, a mySelectId and a long currentTime.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveForeshowResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pages;
    public String pageSize;
    public ArrayList<LiveRoom> liveInList;
    public ArrayList<LiveRoom> liveForeshowList;
    public String foreshowTotal;
    public String pageNo;
    public String code;
    public String message;
    public ArrayList<LiveRoom> dataList;
    public String total;
    public String resultCode;
    public String mySelectId;
    public LiveRoom data;

    public long currentTime;
}
