/*
 * Draws the chat list row for notice chats. initView creates a single-line, end-ellipsized 14dp
 * message TextView coloured from the current skin. initData then sets the inherited name and icon
 * views by purpose: "系统消息" for system_notice and "开播提醒" for live_warn. For either of these
 * purposes the row also shows the chat's message text.
 */
package com.zalnelia.app.im.command.chatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;
import com.im.chatz.command.basechatlistitem.BaseChatListItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;

import java.util.List;

public class BaseChatListItemViewNotice extends BaseChatListItemView {
	private TextView tv_message;

	public BaseChatListItemViewNotice(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// tv_message is assigned only here, so initView must run before initData uses it.
		tv_message = new TextView(context);
		tv_message.setSingleLine();
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_message.setEllipsize(TextUtils.TruncateAt.END);
		return tv_message;
	}

	@Override
	public void initData(IMChat chat, int i, List<IMChat> list) {
		if(chat == null){
			return;
		}
		// An empty purpose leaves the row untouched. A non-empty purpose other than the two known
		// ones only gets the avatar set below.
		if(!StringUtils2.isEmpty(chat.purpose)) {
			if ("system_notice".equals(chat.purpose)) {
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText("系统消息");
				iv_left_icon.setVisibility(View.VISIBLE);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(chat.message);
			} else if ("live_warn".equals(chat.purpose)) {
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText("开播提醒");
				iv_left_icon.setVisibility(View.VISIBLE);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(chat.message);
			} 
			// Passes a null URL with a local drawable, so every notice row shows the same
			// notification icon.
			ImageUtils.showAvatar(context, null, R.drawable.img_imnotification, iv_left_icon);
		}
        
	}
}
