/*
 * Serializable page of LiveDetail entries with int paging counters, unlike the string counters in
 * BannerListResponse and HouseListResponse, plus code and message.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveListResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int pages;
    public int total;
    public ArrayList<LiveDetail> dataList;
    public int pageSize;
    public int pageNo;
    public String message;
    public String code;
}
