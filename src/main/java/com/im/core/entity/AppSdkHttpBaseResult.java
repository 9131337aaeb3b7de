/*
 * Serializable holder for a basic SDK HTTP reply, with the return code kept as text.
 */
package com.im.core.entity;

import java.io.Serializable;

public class AppSdkHttpBaseResult implements Serializable {

	private static final long serialVersionUID = -8747750746895487351L;

	public String command;

	public String ret_code;

	public String data;

	public String msg;
}
