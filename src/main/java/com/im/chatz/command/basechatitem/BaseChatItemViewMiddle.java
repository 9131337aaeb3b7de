/*
 * Displays a centred system line, such as a notice or the unread divider. dealMessageTime handles
 * its send time, and skin colours are applied to the text and its background.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.CommandUnreadDivider;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewMiddle extends BaseChatItemView {
	
	private TextView tv_message;

	public BaseChatItemViewMiddle(Context context, ChatItemInterface chatItemInterface) {
		super(context, chatItemInterface);
	}

	@Override
	public void initView() {
		this.getLayoutInflater().inflate(R.layout.zxchat_discut_group_msg, this, true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidTextColor()));
        View llBg = findViewById(R.id.ll_bg);
        llBg.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidBgResId());
	}
	
	
	@Override
	public void initData(IMChat chat, int position, List<IMChat> mListData) {
		dealMessageTime(position, chat, mListData);
		// The unread divider's message is its visibility ("visible" / "gone"), not its text.
		boolean divider = new CommandUnreadDivider().isCommand(chat) != null;
		// Only the first child is hidden, and only for a divider whose message is "gone". Every
		// other row sets it visible, so a view that once held a hidden divider is shown again when
		// it is bound to a normal message.
		getChildAt(0).setVisibility(divider && "gone".equals(chat.message) ? View.GONE : View.VISIBLE);
		// A divider always shows the fixed text "以下为新消息" (new messages below), whatever its
		// message holds.
		tv_message.setText(divider ? "以下为新消息" : chat.message);
	}

}
