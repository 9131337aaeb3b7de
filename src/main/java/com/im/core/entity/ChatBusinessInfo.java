/*
 * Serializable holder for an organisation's or agent's id, name, type and logo, all kept as
 * strings.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 
 * 类描述：机构/经纪人信息
 * 
 */
public class ChatBusinessInfo implements Serializable {

	private static final long serialVersionUID = 8298798403564012106L;

	public String businessId;

	public String businessName;

	public String businessType;

	public String businessLogo;

}
