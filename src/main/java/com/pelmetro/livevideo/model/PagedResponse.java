/*
 * Paged list response that wraps live rooms with code, message, server time and paging values. The
 * paging values are all strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class PagedResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps old serialized instances readable after compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = -2338601889047487395L;

    public String code;
    public String message;
    public String currentTime;
    public String total;
    public String pageNo;
    public String pageSize;
    public String pages;

    public List<LiveRoomInfo> dataList;

    public PagedResponse() {
        super();
    }
}
