/*
 * Carries one chat or command message as public string fields. The fields are filled either by
 * hand after the no-argument constructor, or from a JSON object whose keys match the field names.
 */
package com.pelmetro.im.rtc_lib.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCChat implements Serializable {
	public String nickname;
	public String messagetime;
	public String agentname;
	public String message;
	public String command;
	public String purpose;
	public String form;// 注x!! 照Key值擷取，大小寫要依照API給的!!!
	public String sendto;// 注x!! 照Key值擷取，大小寫要依照API給的!!!
	public String msgContent;
	public String groupid;
	public String messagekey;
	public String messageid;
	public String clienttype;
	public String groupnickname;
	public String icon;
	public String chattype;
	public String chatinstruction;
	public String chatinstructiontype;
	public String businessid;
	public String businesstype;

	/**
	 * Leaves every field null. The JSON constructor, by contrast, gives each field it parses a
	 * string, empty on failure.
	 */
	public RTCChat() {
	}

	public RTCChat(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);

		// nickname is not read from the JSON, so it stays null after this constructor.
		messagetime = getString(jo, "messagetime");
		agentname = getString(jo, "agentname");
		message = getString(jo, "message");
		command = getString(jo, "command");
		purpose = getString(jo, "purpose");
		// Key lookup is case-sensitive, so these key names must match the server's keys exactly.
		form = getString(jo, "form");
		sendto = getString(jo, "sendto");
		msgContent = getString(jo, "msgContent");

		groupid = getString(jo, "groupid");
		messagekey = getString(jo, "messagekey");
		messageid = getString(jo, "messageid");
		clienttype = getString(jo, "clienttype");
		groupnickname = getString(jo, "groupnickname");
		icon = getString(jo, "icon");
		chattype = getString(jo, "chattype");
		chatinstruction = getString(jo, "chatinstruction");
		chatinstructiontype = getString(jo, "chatinstructiontype");
		businessid = getString(jo, "businessid");
		businesstype = getString(jo, "businesstype");
	}

	/**
	 * A missing key or JSON error gives an empty string instead of an exception. Any value that
	 * IMStringUtils judges null or empty also gives an empty string.
	 */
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
