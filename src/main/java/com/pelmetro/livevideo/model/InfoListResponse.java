/*
 * A page of live rooms with a code, the current time and a page count.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class InfoListResponse implements Serializable {
    public String code;
    public String currentTime;
    public String pages;
    public List<LiveRoomInfo> dataList;
}
