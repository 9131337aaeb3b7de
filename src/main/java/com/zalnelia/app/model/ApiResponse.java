/*
 * Generic response envelope with string status, error, paging and message fields plus an ApiData
 * payload.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String errorCode;

    public String total;

    public String totalPage;

    public String message;

    public ApiData data;


    /**
     * This is a non-static inner class with no members, so each instance belongs to an enclosing
     * ApiResponse.
     */
    public class ApiData implements Serializable {

    }

}
