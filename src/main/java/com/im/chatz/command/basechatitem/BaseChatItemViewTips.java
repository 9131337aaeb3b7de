/*
 * Shows a tip row whose text is the chat message prefixed by "【小贴士】" (tips) and a line break;
 * unlike the other rows it sets no send time or skin colours.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewTips extends BaseChatItemView {
	
	TextView tv_tips;

	public BaseChatItemViewTips(Context context, ChatItemInterface iChatItemAction) {
		super(context,iChatItemAction);
	}

	@Override
	public void initView() {
		this.getLayoutInflater().inflate(R.layout.zxchat_z_tips, this, true);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	public void initData(IMChat chat,int position,List<IMChat> mListData) {
		tv_tips.setText("【小贴士】\n" + chat.message);
	}

}
