/*
 * Serializable reply wrapping one ExpressionData with the command, numeric return code and
 * message.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 类描述：聊天表情实体分类结果类
 */
public class ExpressionResult implements Serializable {

	private static final long serialVersionUID = -7777019099346993961L;

	public String command;

	public ExpressionData data;

	public int ret_code;

	public String msg;

}
