/*
 * Serializable holder for a contact group: a name, a member count kept as a String, and an _id
 * that no constructor sets.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**
 * 联系人组实体
 */
@Deprecated
public class ImContactGroup implements Serializable {
	private static final long serialVersionUID = -364924582802542692L;

	public ImContactGroup() {
	}

	public ImContactGroup(String name,String num_member ) {
		this.name = name;
		this.num_member =  num_member;
	}
	public int _id;
	public String name;
	public String num_member;
	
}
