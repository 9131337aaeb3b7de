/*
 * Handles chat messages whose instruction or command is "report_ret". It lets the chat framework
 * recognise them, tags outgoing ones, and offers a report input view only in one-to-one chats. The
 * constructor registers the single view class that the two input-item methods hand out.
 */
package com.zalnelia.app.im;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemViewReport;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 *举报消息
 */
public class DFCommandReportChat extends CommandZMiddle {

	public DFCommandReportChat() {
		// Index 0 of this list is what getChatActivitySpecialInputItemWithChat returns.
		baseChatSpecialInputItem = new ArrayList<>();
		baseChatSpecialInputItem.add(BaseChatSpecialInputItemViewReport.class);
	}

	@Override
	public Command isCommand(IMChat c) {
		// A chat matches if either field equals "report_ret"; anything else returns null.
		if ("report_ret".equals(c.chatinstruction)
				|| "report_ret".equals(c.command)) {
			return this;
		}
		return null;
	}

	@Override
	public ArrayList<IMChat> showInChatWindowBottom(IMChat mChat) {
		return null;
	}
	@Override
	public IMChat generateChatTypeInstructions(IMChat c,String input){
		// The instruction is stamped before delegating, so the generated message matches
		// isCommand.
		c.chatinstruction = "report_ret";
		return super.generateChatTypeInstructions(c, input);
	}
	@Override
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}

	@Override
	public Class getChatActivitySpecialInputItemWithChat(IMChat chat,
			int position) {
		// A null or empty groupid marks a one-to-one chat; group chats get no report input at any
		// position.
		return IMStringUtils.isNullOrEmpty(chat.groupid)?baseChatSpecialInputItem.get(0):null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return false;
	}
	@Override
	public List<Class> getBaseSpecialInputItemViews(IMChat chat){
		// With no report activity class configured, no input views are offered, even in one-to-one
		// chats.
		if(ChatManager.getInstance().getImuiConfigs().getReportActivityClass()==null)
			return null;
		return IMStringUtils.isNullOrEmpty(chat.groupid)?baseChatSpecialInputItem:null;
	}
	@Override
	public IMChat getChatFromService(IMChat chat){
		return chat;
	}
}
