/*
 * Serializable reply carrying custom expressions as a list of ExpressionEntity, with the command,
 * return code and message.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 类描述：自定义表情实体结果类
 */
public class CustomExpressionsResult implements Serializable {

	private static final long serialVersionUID = -7650887108991964631L;

	public String command;

	public ArrayList<ExpressionEntity> data;

	public int ret_code;

	public String msg;

}
