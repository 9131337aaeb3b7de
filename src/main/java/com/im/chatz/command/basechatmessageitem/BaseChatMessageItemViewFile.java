/*
 * Shows a file message as a short line: the sender's name, the time trimmed to hour and minute,
 * and the fixed text "[文件]" in a TextView built in code.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

import java.util.List;

public class BaseChatMessageItemViewFile extends BaseChatMessageItemView {

	public BaseChatMessageItemViewFile(Context context) {
		super(context);
	}

	private TextView chatcontent;

	//初始化控件
	@Override
	public void initView() {
		// Built in code, not from a layout: 12dp left margin, 8dp right margin, 17sp text, colour
		// #333333.
		chatcontent = new TextView(mContext);
		LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = dip2px(mContext, 12);
		layoutParams.rightMargin = dip2px(mContext, 8);
		chatcontent.setLayoutParams(layoutParams);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		addView(chatcontent);
	}

	@Override
	public void initData(IMChat c, int position, List<IMChat> arr_list) {
		try {
			if (c != null) {
				// nickname wins over agentname. If both are empty, username keeps whatever text it
				// already had.
				if (!TextUtils.isEmpty(c.nickname)) {
					username.setText(IMStringUtils.deleteMH(c.nickname));
				} else if (!TextUtils.isEmpty(c.agentname)) {
					username.setText(IMStringUtils.deleteMH(c.agentname));
				}

				if (!TextUtils.isEmpty(c.messagetime)) {
					String substringtime = "";
					// For example "14:05:33" splits into three parts and becomes "14:05". Any
					// other shape leaves chattime unchanged.
					String[] timesplit = c.messagetime.split(":");
					if (timesplit.length == 3) {
						substringtime = timesplit[0] + ":" + timesplit[1];
						chattime.setText(substringtime);
					}
				}
			}
			
			// Set even when c is null, since it sits outside the null check.
			chatcontent.setText("[文件]");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
