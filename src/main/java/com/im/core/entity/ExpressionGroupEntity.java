/*
 * An expression package with its id, description, thumbnail, sort order, delete flag and
 * ExpressionEntity items.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 类描述：聊天表情实体分类
 * 
 */
public class ExpressionGroupEntity implements Serializable {

	public ExpressionGroupEntity(){

	}

	/**
	 * Sets only packagetype, leaving emoji_info null until it is assigned.
	 */
	public ExpressionGroupEntity(int packagetype){
		this.packagetype = packagetype;
	}

	private static final long serialVersionUID = -3523918536763862030L;

	public String packageid;

	public String description;

	public String thumbnail;

	public String createtime;

	public String rv;

	public ArrayList<ExpressionEntity> emoji_info;

	public int sort;

	//包类型
	public int packagetype;

	public String thumbnailpath;

	public int is_delete;

}
