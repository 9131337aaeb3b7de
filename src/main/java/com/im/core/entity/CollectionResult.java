/*
 * Serializable reply for the collection list, with the paging data and items nested in
 * CollectionResultData.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 类描述：我的收藏返回信息
 */
public class CollectionResult implements Serializable {

	private static final long serialVersionUID = 8312149325012240614L;

	public String command;

	public int ret_code;

	public String msg;

	public CollectionResultData data;

}
