/*
 * Loads the native SFBroadCastSec library once, when the class loads, and exposes its three static
 * native methods.
 */
package com.pelmetro.livevideo.http;

import android.content.Context;

public class SFBroadCastSec {

	static {
			System.loadLibrary("SFBroadCastSec");
	}

	public native static void setMessage(Context context);

	public native static String getSecNew(String applicationPackageName);

	public native static String getSec(String value);	
}
