/*
 * Builds the one-line preview text for a chat-list row. A recalled or finished group to-do gets a
 * fixed sentence; any other message shows an optional draft or mention marker, the sender nick and
 * a trimmed message. initView must run before initData, because initData writes into the TextView
 * that initView creates.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;

import java.util.List;

public class BaseChatListItemViewBacklog extends BaseChatListItemView {
	public BaseChatListItemViewBacklog(Context context) {
		super(context);
	}

	private TextView tv_message;

	@Override
	public void initData(IMChat c, int position, List<IMChat> datas) {
		// Outgoing messages (isComMsg other than 1) are attributed to "you"; incoming ones use the
		// sender's nickname in that group.
		String name = "你";
		if (c.isComMsg == 1)
			name = NickNameUtil.getNickName(c.form, c.groupid);
		if ("recallbacklog".equals(c.chatinstruction) || "recallbacklog".equals(c.command)) {
			// Colons are stripped from the name, so a nickname "Li:" reads "Li" before the action
			// text.
			tv_message.setText(name.replace(":", "") + "撤回了一个群待办");
		} else if ("finishbacklog".equals(c.chatinstruction) || "finishbacklog".equals(c.command)) {
			tv_message.setText(name.replace(":", "") + "完成了群待办");
		} else {
			String nick = getUserNick(c);
			String draft = "";
			if (c.isdraft == 1) {
				draft = "[草稿]";
			}
			// When a chat is both a draft and mentions me, the mention marker replaces the draft
			// marker.
			if (c.isAtMe == 1) {
				draft ="[有人@我]";
			}
			// The ignore-count prefix is added only when there is no draft or mention marker.
			if(IMStringUtils.isNullOrEmpty(draft)){
				nick = getCountForIgnore(c) + nick;
			}
			String msg = "";
			if (!IMStringUtils.isNullOrEmpty(c.message)) {
				// Messages longer than 70 characters keep only their first 69, so an 80-character
				// message shows 69; one of exactly 70 is shown whole.
				if(c.message.length()>70){
					msg = c.message.substring(0,69);
				}else{
					msg = c.message;
				}
			}
			tv_message.setText(new StringBuilder(draft).append(nick).append(msg).toString());
		}
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Text too long for the single line is cut with an ellipsis at the end.
		tv_message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return tv_message;
	}

}
