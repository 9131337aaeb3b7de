/*
 * Builds a single-line chat-list preview TextView and fills it for sticker messages. initView must
 * run before initData, because initData writes into the tv_message field that initView creates.
 * The context field and the helpers getUserNick, getCountForIgnore and showIdentityIcon are not
 * declared here, so they come from BaseChatListItemView.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.List;

/**
 * Chat-list preview for expression (sticker) messages: count, nick and a fixed "[表情]" label, always visible.
 */
public class BaseChatListItemViewExpression extends BaseChatListItemView {
	private TextView tv_message;
	public BaseChatListItemViewExpression(Context context) {
		super(context);
	}
	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		// Color.parseColor throws IllegalArgumentException if the skin's description colour string
		// cannot be parsed.
		tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_message.setEllipsize(TextUtils.TruncateAt.END);
		return tv_message;
	}
	@Override
	public void initData(IMChat chat, int position, List<IMChat> list) {
		String nick = getUserNick(chat);;
		String num = getCountForIgnore(chat);
		// Visibility is set on every bind, so the preview shows whatever state this view held
		// before.
		tv_message.setVisibility(View.VISIBLE);
		tv_message.setText(num + nick + "[表情]");
		// The identity icon is shown only for chats that Tools.isGroupChat does not treat as group
		// chats.
		if (!Tools.isGroupChat(chat)) {
			showIdentityIcon(chat);
		}
	}
	
}
