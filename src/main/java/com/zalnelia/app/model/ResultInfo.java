/*
 * Result record with integer code and errorCode and string paging, message, data and selection
 * fields.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class ResultInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int code;
	public int errorCode;
	public String total;
	public String totalPage;
	public String message;
	public String data;
	public String result_code;
	public String myselectid;
}
