/*
 * Changes the CommandZChat behaviour to offer no special-input views. For a one-to-one chat with a
 * peer whose username starts with "fs:", it returns one locally built incoming greeting to show at
 * the bottom of the chat window. In every other case it returns null.
 */
package com.im.chatz.command;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommandKefuGreetings extends CommandZChat
{


	@Override
	public List<Class> getBaseSpecialInputItemViews(IMChat chat)
	{
		return null;
	}
	@Override
	public Class getChatActivitySpecialInputItemWithChat(IMChat chat,int position)
	{
		return null;
	}

	@Override
	public ArrayList<IMChat> showInChatWindowBottom(IMChat chat)
	{
		ArrayList<IMChat> chats = null;
		if(IMStringUtils .isNullOrEmpty(chat.groupid))
		{
			if(!IMStringUtils .isNullOrEmpty(chat.tousername) && chat.tousername.startsWith("fs:"))
			{
				chats = new ArrayList<IMChat>();
				IMChat chat1 = new IMChat();
				chat1.sendto = ChatInit.getImusername();
				chat1.command = "chat";
				chat1.message = "您好，这里是示例网客服，请问有什么可以帮您的吗？";
				chat1.messagetime = Tools.getDate();
				chat1.form = chat.tousername;
				chat1.tousername = chat.tousername;
				// A new random messagekey is made on each call, so every call creates a separate
				// greeting rather than reusing one.
				chat1.messagekey = UUID.randomUUID().toString();
				chat1.isComMsg = 1;
				// Matches the user key format that CommandFile.getUserkey uses for single chats.
				chat1.user_key = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
				chats.add(chat1);
			}
		}

		return chats;
	}
}
