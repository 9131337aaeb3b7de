/*
 * Response envelope for the user configuration query; its data field holds the
 * GetIMUserConfigureData settings payload.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 获取IM用户配置的返回实体
 */
public class GetIMUserConfigureEntity implements Serializable {

	private static final long serialVersionUID = 6305182908144510150L;
	public String command;
	public int ret_code;
	public String msg;

	public GetIMUserConfigureData data;
}
