/*
 * Parses a server reply of command, data, msg and ret_code from JSON. Missing or mistyped keys
 * become empty strings, or -1 for ret_code, so only unparsable text raises JSONException.
 */
package com.pelmetro.im.rtc_lib.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/* 内建聊天返回对象类 */
public class SimpleResult implements Serializable {
	public String command;// 注x!! 照Key值擷取，大小寫要依照API給的!!!
	public String data;// 注x!! 照Key值擷取，大小寫要依照API給的!!!
	public String msg;// 注x!! 照Key值擷取，大小寫要依照API給的!!!
	public int ret_code;// 注x!! 照Key值擷取，大小寫要依照API給的!!!

	public SimpleResult(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);

		command = getString(jo, "command");
		data = getString(jo, "data");
		msg = getString(jo, "msg");
		ret_code = getInt(jo,"ret_code");
	}

	/**
	 * -1 marks a missing or non-numeric ret_code, so it cannot be told apart from a reply that
	 * really contains -1.
	 */
	private int getInt(JSONObject jo, String key) {
		int result;

		try {
			result = jo.getInt(key);
		} catch (Exception e) {
			result = -1;
		}

		return result;
	}

	private String getString(JSONObject jo, String key) {
		String result;

		try {
			result = jo.getString(key);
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
