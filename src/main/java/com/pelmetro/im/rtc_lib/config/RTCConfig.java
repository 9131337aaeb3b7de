/*
 * Holds app-level options for the RTC library: extra HTTP headers, whether outgoing calls are
 * supported, and a default avatar drawable. Each setter returns this, so options can be chained in
 * one expression.
 */
package com.pelmetro.im.rtc_lib.config;

import com.pelmetro.im.rtc_lib.R;

import java.io.Serializable;
import java.util.HashMap;

public class RTCConfig implements Serializable{

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> httpHeaders = new HashMap<String, String>();// HTTP请求头，可选

	private boolean supportCallOut = true;	//是否支持呼叫组件
     
    private int defaultAvatarResId = R.drawable.rtc_avatar_default;//默认头像资源



	public HashMap<String, String> getHttpHeaders() {
		return httpHeaders;
	}

	/**
	 * Stores the given map itself, not a copy. Passing null replaces the empty default map.
	 */
	public RTCConfig setHttpHeaders(HashMap<String, String> httpHeaders) {
		this.httpHeaders = httpHeaders;
		return this;
	}

	public boolean isSupportCallOut() {
		return supportCallOut;
	}

	public RTCConfig setSupportCallOut(boolean supportCallOut) {
		this.supportCallOut = supportCallOut;
		return this;
	}

	public int getDefaultAvatarResId() {
		return defaultAvatarResId;
	}

	public RTCConfig setDefaultAvatarResId(int gravatarResId) {
		this.defaultAvatarResId = gravatarResId;
		return this;
	}
}
