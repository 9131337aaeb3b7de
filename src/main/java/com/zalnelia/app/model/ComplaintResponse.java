/*
 * Response envelope with status, paging and message strings, a tousuurl string and one VideoDetail
 * as data.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class ComplaintResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String code;
    public String errorCode;
    public String message;
    public String total;
    public String tousuurl;
    public String totalPage;
    public VideoDetail data;

}
