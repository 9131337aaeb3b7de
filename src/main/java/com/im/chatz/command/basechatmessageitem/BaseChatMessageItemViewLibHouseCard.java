/*
 * Shows a house card message as one line of summary text, built from a template. msgContent is
 * parsed into a LibHouseEntity. The template list is read as JSON through LibHouseModle.readFile
 * and parsed. The first template whose cardType equals c.typeid or "default" is picked, and its
 * abs field is passed to LibHouseModle.getField to get the text. If any step yields nothing, the
 * text view is hidden instead of shown empty.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.entity.LibHouseEntity;
import com.im.kernel.entity.LibHouseModle;

import java.util.List;

/**
 * 
 * @desc 房源卡片
 * 
 */
public class BaseChatMessageItemViewLibHouseCard extends BaseChatMessageItemView {

	public BaseChatMessageItemViewLibHouseCard(Context context) {
		super(context);
	}

	private TextView chatcontent;

	// 初始化控件
	@Override
	public void initView() {
		chatcontent = new TextView(mContext);
		LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = dip2px(mContext, 12);
		layoutParams.rightMargin = dip2px(mContext, 8);
		// Unlike a plain file item, this text also gets 7dp top and bottom margins.
		layoutParams.topMargin = layoutParams.bottomMargin = dip2px(mContext, 7);
		chatcontent.setLayoutParams(layoutParams);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		addView(chatcontent);
	}

	@Override
	public void initData(IMChat c, int position, List<IMChat> arr_list) {
		// When c is null, nothing runs, and chatcontent keeps the text and visibility of its
		// previous bind.
		if (c != null) {
			try {
				username.setText(NickNameUtil.getNickName(c.form, c.groupid));
				if (!TextUtils.isEmpty(c.messagetime)) {
					String substringtime = "";
					String[] timesplit = c.messagetime.split(":");
					if (timesplit.length == 3) {
						substringtime = timesplit[0] + ":" + timesplit[1];
						chattime.setText(substringtime);
					}
				}

				// 房源模型
				String chatcontentStr = null;
				if (!IMStringUtils.isNullOrEmpty(c.msgContent)) {
					LibHouseEntity entity = JSON.parseObject(c.msgContent,
							LibHouseEntity.class);
					if (entity != null) {
						// The template file is read and parsed again on every bind.
						String json = LibHouseModle.readFile(getContext());
						if (!IMStringUtils.isNullOrEmpty(json)) {
							List<LibHouseModle> list = JSON.parseArray(json,
									LibHouseModle.class);
							LibHouseModle lib = null;
							if (list != null && list.size() > 0) {
								// 找到自己的模板
								for (LibHouseModle moduleItem : list) {
									// 找到对应或者默认模板， 直接使用
									if (moduleItem.cardType.equals(c.typeid)
											|| moduleItem.cardType
													.equals("default")) {
										lib = moduleItem;
										break;
									}
								}
							}
							// lib为空就是模板不匹配，或者模板没有解析出来
							if (lib != null
									&& !IMStringUtils.isNullOrEmpty(lib.abs)) {
								chatcontentStr = LibHouseModle.getField(entity,
										lib.abs);
							}
						}
					}
				}

				// Visibility is set in both branches, so a state left by an earlier bind does not
				// carry over.
				if (!IMStringUtils.isNullOrEmpty(chatcontentStr)) {
					chatcontent.setVisibility(View.VISIBLE);
					chatcontent.setText(chatcontentStr);
				} else {
					chatcontent.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// An exception from parsing or template lookup leaves chatcontent as it was before
				// this bind.
				e.printStackTrace();
			}
		}
	}

}
