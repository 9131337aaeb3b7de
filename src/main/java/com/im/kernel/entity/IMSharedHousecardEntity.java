package com.im.kernel.entity;

import com.google.gson.Gson;
import com.im.core.entity.IMChat;

import java.io.Serializable;

/**
 * Serializable house card for sharing. Its display fields sit beside the data that createChat
 * turns into a chat message.
 */
public class IMSharedHousecardEntity implements Serializable{
	private static final long serialVersionUID = -4326842156425933284L;
	public LibHouseEntity houseDetail;
	public String logoUrl;
	public String appName;
	public String houseTitle;
	public String houseDescription;
	public String chatinstruction;
	public String typeid;

	/**
	 * Builds a new IMChat whose content is houseDetail serialized by Gson, with this card's
	 * chatinstruction and typeid and the instruction type fixed to "message". logoUrl, appName,
	 * houseTitle and houseDescription are not copied, and a null houseDetail gives the JSON text
	 * null.
	 */
	public IMChat createChat() {
		IMChat chat = new IMChat();
		chat.msgContent = new Gson().toJson(houseDetail);
		chat.chatinstruction = this.chatinstruction;
		chat.chatinstructiontype = "message";
		chat.typeid = this.typeid;
		return chat;
	}

}
