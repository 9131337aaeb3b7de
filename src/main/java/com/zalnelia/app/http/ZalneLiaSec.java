/*
 * Loads the ZalneLiaSec native library once, when the class is first initialised, and exposes its
 * static native methods.
 */
package com.zalnelia.app.http;

import android.content.Context;

/**
 * ZalneLiaSec 本地库的 native 方法
 *
 */
public class ZalneLiaSec {

	static {
		System.loadLibrary("ZalneLiaSec");
	}

	public static native String getSec(String url);

	public static native String getSecNew(String url);

	public static native void setMessage(Context c, String msg);
}
