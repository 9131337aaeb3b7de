/*
 * Parses the JSON reply of a multi-person voice check into public fields. Absent or mistyped keys
 * become fallback values instead of errors.
 */
package com.pelmetro.im.rtc_lib.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人语音校验里获取的userid和token等
 */
public class CheckAudioRoomInfo implements Serializable {
	public long userid;
	public String token;
	public boolean checkResult;

	/**
	 * Only text that is not a JSON object throws. Each field falls back on its own: userid to -1,
	 * token to an empty string, checkResult to false.
	 */
	public CheckAudioRoomInfo(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);

		userid = getLong(jo, "userid");
		token = getString(jo, "token");
		checkResult = getBoolean(jo, "checkResult");
	}

	private long getLong(JSONObject jo, String key) {
		long result;

		try {
			result = jo.getLong(key);
		} catch (Exception e) {
			result = -1;
		}

		return result;
	}

	private boolean getBoolean(JSONObject jo, String key) {
		boolean result;

		try {
			result = jo.getBoolean(key);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private String getString(JSONObject jo, String key) {
		String result;

		try {
			result = jo.getString(key);
			// Any value that IMStringUtils judges null or empty is returned as an empty string.
			if (!IMStringUtils.isNullOrEmpty(result)) {
				return result;
			} else {
				return "";
			}
		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
