/*
 * Builds the chat-list preview for a video-call message. initView makes a single-line, ellipsized
 * text view in the skin's description colour. initData needs that view and fills it with a count
 * prefix, a group-only inviter prefix and the label.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.List;

public class BaseChatListItemViewVRTC extends BaseChatListItemView {


    private TextView tv_message;

    public BaseChatListItemViewVRTC(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        tv_message = new TextView(context);
        tv_message.setSingleLine();
        // Color.parseColor throws IllegalArgumentException if the skin's colour string cannot be
        // parsed.
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal()
                .chatListDescriptionTextColor()));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv_message;
    }


    @Override
    public void initData(IMChat chat, int postion, List<IMChat> chats) {
        String extra = "";
        if (Tools.isGroupChat(chat)){
            // Only group chats parse the message JSON; the inviter id becomes a nickname looked up
            // within the chat's group.
            RTCMessage rtcMessage = JSON.parseObject(chat.message, RTCMessage.class);
            String name = NickNameUtil.getNickName(rtcMessage.invitor,chat.groupid);
            extra = name+":";
        }

        String countForIgnore = getCountForIgnore(chat);
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(countForIgnore + extra + "[视频通话]");

        // The identity icon is shown only outside groups, where no inviter prefix is added.
        if (!Tools.isGroupChat(chat)) {
            showIdentityIcon(chat);
        }


    }


}
