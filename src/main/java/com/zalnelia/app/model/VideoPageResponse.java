/*
 * Paged video response where page counts and sizes are strings and dataList holds VideoBase items.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoPageResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String pages;

    public String total;

    public String message;

    public String pageSize;

    public String pageNo;

    public String categroy;

    public ArrayList<VideoBase> dataList;
}
