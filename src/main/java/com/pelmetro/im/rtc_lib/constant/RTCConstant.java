/*
 * Shared constant naming the character set used for encoding text.
 */
package com.pelmetro.im.rtc_lib.constant;

public interface RTCConstant {

	/** 字符集 **/
	public static final String ENCODE = "UTF-8";
}
