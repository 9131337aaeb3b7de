/*
 * Handles incoming "silence" instructions. The referenced message's send state is set to "2" in
 * the database, and the silence chat gets its own key by appending "_silience". When shown, the
 * matching original in the visible list gets falg "2" and the silence chat is appended. It is
 * stored in both the chat list table and the message table.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;

public class CommandSilence extends CommandZMiddle{
	@Override
	public IMChat getChatFromService(IMChat ic) {
		c=ic;
		c.newcount=0;
		c.user_key=getUserkey(ic);
		// This must run before the key is rewritten on the next line; in reverse order it would
		// update the suffixed key instead.
		ChatManager.getInstance().getChatDbManager().upddateSendState(c.messagekey, "2");
		c.messagekey = c.messagekey+"_silience";
		return c;
	}
	
	@Override
	public Command isCommand(IMChat ic) {
		if("silence".equals(ic.chatinstruction)){
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat ic) {
		// A chat counts as group if its type is "groupchat" or it has a non-empty groupid.
		return "groupchat".equals(ic.chattype)||!IMStringUtils.isNullOrEmpty(ic.groupid);
	}


	@Override
	public void receivedChatShowInChatActivity(ArrayList<IMChat> chats,IMChat received_chat) {
		for(IMChat ic:chats){
			// A listed message "abc" matches a received key "abc_silience"; list entries with
			// empty keys are skipped.
			if(!IMStringUtils.isNullOrEmpty(ic.messagekey)&&(ic.messagekey+"_silience").equals(received_chat.messagekey)){
				ic.falg = "2";
			}
		}
		chats.add(received_chat);
	}
	
	@Override
	public boolean isInsertChatListTable(IMChat ic) {
		return true;
	}
	
	@Override
	public boolean isInsertMessage(IMChat ic) {
		return true;
	}
}
