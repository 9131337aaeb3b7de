/*
 * Shows the latest message text of a conversation in the chat list. A message whose command is
 * "forbidden" gets a red "[发送失败]" prefix to mark a failed send. initView builds the single-line
 * view once, and initData only sets its text.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatListItemViewMiddle extends BaseChatListItemView {
	private TextView tv_message;
	public BaseChatListItemViewMiddle(Context context) {
		super(context);
	}
	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_message.setEllipsize(TextUtils.TruncateAt.END);
		return tv_message;
	}
	@Override
	public void initData(IMChat chat, int position, List<IMChat> list) {
		// The constant sits on the left, so a null command takes the plain branch instead of
		// throwing.
		if("forbidden".equals(chat.command)){
			SpannableString	span = new SpannableString("[发送失败]" + chat.message);
			// The range 0 to 6 covers exactly the six characters of "[发送失败]", so only the prefix
			// turns red and chat.message keeps the skin colour.
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zxchat_red)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_message.setText(span);
		}else{
			// Unlike the other list items, no count or nick prefix is added here.
			tv_message.setText( "" + (chat.message));
		}
		if (!Tools.isGroupChat(chat)) {
			showIdentityIcon(chat);
		}
	}
	
}
