/*
 * Response envelope with status, paging and link strings and a list of VideoDetail entries as
 * data.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

public class VideoListResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String errorCode;

    public String message;

    public String total;

    public String totalPage;

    public String tousuurl;

    public String wap_liveUrl;

    public List<VideoDetail> data;
}
