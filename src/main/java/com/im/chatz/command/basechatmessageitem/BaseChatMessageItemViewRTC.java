/*
 * Fills a chat bubble for a voice-call message with the inviter's nickname, a shortened time and a
 * fixed label. initView adds the content text view to this layout. initData relies on that view
 * and on the inherited username and chattime views.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;

import java.util.List;

public class BaseChatMessageItemViewRTC extends BaseChatMessageItemView {

    private TextView chatcontent;


    public BaseChatMessageItemViewRTC(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        chatcontent = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dip2px(mContext, 12);
        params.rightMargin = dip2px(mContext, 8);
        // The margins are 12dp left, 8dp right and 7dp top and bottom, each converted to pixels
        // for the current screen.
        params.bottomMargin = params.topMargin = dip2px(mContext, 7);
        chatcontent.setLayoutParams(params);
        chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        chatcontent.setTextColor(Color.parseColor("#333333"));
        addView(chatcontent);

    }

    @Override
    public void initData(IMChat chat, int postion, List<IMChat> chats) {
        try {
            // A null chat skips the name and time but still gets the label.
            if (chat != null) {
                RTCMessage rtcMessage = JSON.parseObject(chat.message, RTCMessage.class);
                String name = NickNameUtil.getNickName(rtcMessage.invitor, chat.groupid);
                username.setText(name);
                if (!TextUtils.isEmpty(chat.messagetime)) {
                    // show only hours and minutes
                    String[] dateandtime = chat.messagetime.split(":");
                    // Only a value with exactly three colon-separated parts is shortened, so
                    // "12:34:56" shows "12:34"; any other count leaves chattime unchanged.
                    if (dateandtime.length == 3) {
                        chattime.setText(dateandtime[0] + ":" + dateandtime[1]);
                    }
                }
            }

            chatcontent.setText("[语音通话]");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
