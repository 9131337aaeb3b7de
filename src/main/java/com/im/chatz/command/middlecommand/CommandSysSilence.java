/*
 * Handles "syssilence" instructions, which switch the user's global silence setting when the UI
 * config supports it. Content "2" turns silence on and posts a SilenceEvent on EventBus; "1" turns
 * it off without an event; other values change nothing. The chat is stored in neither the chat
 * list table nor the message table.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMEvent;

import org.greenrobot.eventbus.EventBus;

public class CommandSysSilence extends CommandZMiddle{
	@Override
	public IMChat getChatFromService(IMChat ic) {
		c=ic;
		c.newcount=0;
		c.user_key=getUserkey(ic);
		// When silence is unsupported, the chat is returned with only newcount and user_key set.
		if (ChatManager.getInstance().getImuiConfigs().isSupportSilence()) {
			if(ic.msgContent.equals("2")){
				UserSettingsManager.getInstance().setSilence(true);
				EventBus.getDefault().post(new IMEvent.SilenceEvent());
			}else if(ic.msgContent.equals("1")){
				// No event is posted when silence is cleared, so only enabling notifies
				// subscribers.
				UserSettingsManager.getInstance().setSilence(false);
			}
		}
		return c;
	}
	
	@Override
	public Command isCommand(IMChat ic) {
		if("syssilence".equals(ic.chatinstruction)){
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat ic) {
		return "groupchat".equals(ic.chattype)||!IMStringUtils.isNullOrEmpty(ic.groupid);
	}
	
	@Override
	public boolean isInsertChatListTable(IMChat ic) {
		return false;
	}
	
	@Override
	public boolean isInsertMessage(IMChat ic) {
		return false;
	}
}
