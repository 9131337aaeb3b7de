/*
 * Parses the server's room-info reply for multi-person voice into userid, token and roomid. Any
 * key that is missing or of the wrong type gets -1 or an empty string instead.
 */
package com.pelmetro.im.rtc_lib.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人语音获取房间信息 对应服务器返回的解析类
 */
public class GetAudioRoomInfo implements Serializable {
	public long userid;
	public String token;
	public String roomid;

	/**
	 * Throws JSONException only when the text is not a JSON object. Failures on single keys are
	 * caught inside the helpers.
	 */
	public GetAudioRoomInfo(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);

		userid = getLong(jo, "userid");
		token = getString(jo, "token");
		roomid = getString(jo, "roomid");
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
