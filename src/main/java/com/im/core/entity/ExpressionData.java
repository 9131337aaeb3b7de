/*
 * Expression payload: the show_emoji flag as an int, and the packages as a list of
 * ExpressionGroupEntity.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述：聊天表情实体分类
 */
public class ExpressionData implements Serializable {

	private static final long serialVersionUID = -3201364831681496506L;
	//是否显示emoji表情
	public int show_emoji;
	public ArrayList<ExpressionGroupEntity> packages;
}
