/*
 * Shows a location-sharing message as a summary line: the sender's name, the time trimmed to hour
 * and minute, and the fixed text "[位置]" in a TextView built in code.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;

import java.util.List;

/**
 * 
 * @desc 位置分享
 * 
 */
public class BaseChatMessageItemViewMap extends BaseChatMessageItemView {

	public BaseChatMessageItemViewMap(Context context) {
		super(context);
	}

	private TextView chatcontent;// 聊天内容

	// 初始化控件
	@Override
	public void initView() {
		// Built in code: 12dp left margin, 8dp right margin, 7dp top and bottom margins, 17sp
		// text, colour #333333.
		chatcontent = new TextView(mContext);
		LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = dip2px(mContext, 12);
		layoutParams.rightMargin = dip2px(mContext, 8);
		layoutParams.topMargin = layoutParams.bottomMargin = dip2px(mContext, 7);
		chatcontent.setLayoutParams(layoutParams);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		addView(chatcontent);
	}

	@Override
	public void initData(IMChat c, int position, List<IMChat> arr_list) {
		try {
			if (c != null) {
				// The name comes from the sender form and the group id.
				username.setText(NickNameUtil.getNickName(c.form, c.groupid));
				if (!TextUtils.isEmpty(c.messagetime)) {
					String substringtime = "";
					// For example "09:30:12" becomes "09:30". A time without exactly three parts
					// leaves chattime unchanged.
					String[] timesplit = c.messagetime.split(":");
					if (timesplit.length == 3) {
						substringtime = timesplit[0] + ":" + timesplit[1];
						chattime.setText(substringtime);
					}
				}

			
			}

			// Outside the null check, so the label is set even when c is null.
			chatcontent.setText("[位置]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
