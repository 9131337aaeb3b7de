/*
 * Renders the QA conversation row in the chat list. initView builds a single-line TextView that is
 * cut with an ellipsis at the end, and initData puts the latest message there. initData also fills
 * the inherited icon, name and time views.
 */
package com.im.kernel.module.qamodule.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.im.chatz.command.basechatlistitem.BaseChatListItemView;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.List;

public class QAChatListItemView extends BaseChatListItemView {
	private TextView tv_message;

	public QAChatListItemView(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setEllipsize(TextUtils.TruncateAt.END);
		return tv_message;
	}

	@Override
	public void initData(IMChat chat, int position, List<IMChat> chatlist) {
		tv_message.setText(chat.message);

		// The icon is always the fixed QA drawable; the configured default avatar is shown only if
		// that drawable fails to load.
		Glide.with(context)
				.asBitmap()
				.load(R.drawable.zxchat_newicon_qa)
				.error(ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId())
				.into(iv_left_icon);
		tv_name.setText("智能客服");
		// An empty or null message time shows a blank instead of being formatted.
		tv_time.setText(IMStringUtils.isNullOrEmpty(chat.messagetime) ? "" : Tools.getChatImListDate(chat.messagetime));

	}
}
