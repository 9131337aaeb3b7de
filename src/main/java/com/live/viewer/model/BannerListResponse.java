/*
 * Serializable page of BannerItem entries with a code and message, plus the pageNo, pageSize,
 * pages and total counters, all held as strings.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerListResponse implements Serializable {

    public String pages;
    public String pageSize;
    public ArrayList<BannerItem> dataList;
    public String pageNo;
    public String code;
    public String message;
    public String total;

}
