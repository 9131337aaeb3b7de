/*
 * Fills the fixed "group recommendation" row of the chat list. It ignores the chat's content and
 * shows a constant title, a bundled avatar drawable and a constant description. initView builds
 * the message view, and initData sets the other base-class views for this row.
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
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatListItemViewRecommendGroup extends BaseChatListItemView {
	private TextView tv_message;
	public BaseChatListItemViewRecommendGroup(Context context) {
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
		// The row has no timestamp, so the inherited time view is hidden.
		tv_time.setVisibility(View.GONE);
		
		// All three are made visible explicitly because the base views may have been hidden by a
		// previous use of this row.
		tv_name.setVisibility(View.VISIBLE);
		iv_left_icon.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.VISIBLE);
		
		tv_name.setText("群聊推荐");
		// An empty URL is passed with a drawable resource, so the bundled recommend-group image is
		// what shows.
		ImageUtils.showAvatar(context, "", R.drawable.zxchat_recommend_group, iv_left_icon);
		tv_message.setText( "为您推荐本市优质房聊群");
	}
	
}
