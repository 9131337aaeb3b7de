/*
 * Shows a location message in a message list row as the fixed text "[位置]", together with the
 * sender's nickname in the group and a time cut to hours and minutes. initView creates the content
 * TextView and adds it to this view. initData writes into the base's username and chattime views
 * and into that TextView.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemView;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;

import java.util.List;

/**
 * 消息item视图
 */
public class BaseChatMessageItemViewMap extends BaseChatMessageItemView {

    private TextView chatcontent;

    public BaseChatMessageItemViewMap(Context context) {
        super(context);
    }

    @Override
    public void initData(IMChat chat,int position, List<IMChat> mChatList) {

        try {
            if (chat != null) {
                // A null chat skips the name and time, but the content text below is still set.
                username.setText(NickNameUtil.getNickName(chat.form, chat.groupid));// 获取消息发送者与所在群组 的 群员名称
                if (!TextUtils.isEmpty(chat.messagetime)) {
                    String messagetime = chat.messagetime;
                    String[] times = messagetime.split(":");
                    // "14:05:33" splits into three parts and shows "14:05"; any other shape, such
                    // as "14:05", leaves chattime as it was.
                    if (times.length == 3) {
                        chattime.setText(times[0] + ":" + times[1]);
                    }
                }
            }
            // 设置聊天消息
            chatcontent.setText("[位置]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        chatcontent = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are 12dp left, 8dp right and 7dp top and bottom, each converted to pixels by
        // dip2px.
        params.leftMargin = dip2px(mContext, 12);
        params.rightMargin = dip2px(mContext, 8);
        params.topMargin = dip2px(mContext, 7);
        params.bottomMargin = dip2px(mContext, 7);
        chatcontent.setLayoutParams(params);
        chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        chatcontent.setTextColor(Color.parseColor("#333333"));
        addView(chatcontent);
    }

}
