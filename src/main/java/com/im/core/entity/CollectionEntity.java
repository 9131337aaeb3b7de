/*
 * A saved collection item that toChat converts into an IMChat, built once and cached in chat.
 */
package com.im.core.entity;

import com.im.core.common.IMConstants;

import java.io.Serializable;

/**
 * 类描述：我收藏的列表项实体
 */
public class CollectionEntity implements Serializable {

	private static final long serialVersionUID = -1623531080020085544L;

	public String id;

	public String command;

	public String message;

	public String messagekey;

	public String MsgContent;

	public String form;

	public String dataname;

	public String gmtCreated;

	public String agentname;

	public IMChat chat;

	public IMChat toChat() {
		// Returns the cached IMChat, so changes made to this entity's fields after the first call
		// are not reflected.
		if (chat != null)
			return chat;

		chat = new IMChat();
		chat.command = this.command;
		chat.form = this.form;
		chat.messagekey = this.messagekey;
		chat.message = this.message;
		chat.msgContent = MsgContent;
		chat.agentname = this.agentname;
		// command must be non-null. For example, "group_img" gives a group chat with instruction
		// "img", while "img" gives a single chat with instruction "img".
		if (this.command.contains("group_"))//群聊
			chat.chattype = IMConstants.CHATTYPE_GROUP ;
		else
			chat.chattype = IMConstants.CHATTYPE_SINGLE ;
		chat.chatinstruction = this.command.replace("group_", "");
		chat.chatinstructiontype = IMConstants.CHATINSTRUCTIONTYPE_MESSAGE;
		return chat;
	}
}
