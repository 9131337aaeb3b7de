/*
 * Renders a call-record chat message as a right-side bubble, labelled from the JSON-parsed
 * RTCMessage status. initView inflates the right layout and applies skin resources, and it must
 * precede initData, which fills those views. Unlike the left bubble, it has no unread dot and
 * attaches its popup and call listeners without checking login. Its avatar is a business logo or
 * the app logo rather than the inviter's picture.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class BaseChatItemViewVRTCRight extends BaseChatItemView implements ChatConstants {

    /**
     * Call status strings matched against the parsed message's status; unmatched values leave the
     * fallback label.
     */
    private static final String STATE_TIMEOUT = "timeout";// 超时取消或无应答
    private static final String STATE_BUSY = "busy";// 忙线
    private static final String STATE_HANGUP = "hangup";// 取消或者挂断

    private TextView tv_chatcontent;
    private ImageView iv_chat_rtc;
    private View ll_chat_rtc;

    public BaseChatItemViewVRTCRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_vrtc_right, this, true);
        super.initCommenView();

        tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .rightChatBubbleTextColor()));
        ll_chat_rtc = findViewById(R.id.ll_chat_rtc);
        iv_chat_rtc = (ImageView) findViewById(R.id.iv_chat_rtc);
        iv_chat_rtc.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleVRTCResId());
        ll_chat_rtc.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleBgResId());
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> messageChats) {
        // The false last argument differs from the left bubble and is repeated in the
        // showPopWindow call below.
        super.initCommenData(false, chat, position, messageChats, false);

        RTCMessage message = JSON.parseObject(chat.message, RTCMessage.class);

        // Shown when status is empty or no switch case below matches.
        String strContent = "通话中断";

        // The side is decided by comparing the chat's sender with the logged-in user name.
        if (ChatInit.getImusername().equals(chat.form)) {
            // 发起人
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                // The empty check guards the switch, which throws on a null String.
                switch (message.status) {
                    case STATE_HANGUP:
                        // A duration, when present, replaces any status text as the label.
                        strContent = !IMStringUtils.isNullOrEmpty(message.timelong) ? message.timelong : "已取消";
                        break;
                    // As sender, busy has no case and falls back to the default label.
                    case STATE_TIMEOUT:
                        strContent = "对方无应答";
                        break;
                }
            }
        } else {
            //接收人
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                // As receiver, timeout has no case here, unlike the left bubble, which handles it
                // for receivers.
                switch (message.status) {
                    case STATE_HANGUP:
                        strContent = !IMStringUtils.isNullOrEmpty(message.timelong) ? message.timelong : "对方已拒绝";
                        break;
                    case STATE_BUSY:
                        strContent = "对方忙线中";
                        break;
                }
            }
        }

        tv_chatcontent.setText(strContent);

        // The nickname appears only for group chats and is resolved from the inviter within that
        // group.
        if (Tools.isGroupChat(chat)) {
            tv_nickname.setText(NickNameUtil.getNickName(message.invitor, chat.groupid));
            tv_nickname.setVisibility(VISIBLE);
        } else {
            tv_nickname.setVisibility(GONE);
        }

        ChatBusinessInfo businessInfo = chatItemInterface.getBusinessInfo();
        // The business logo needs both the business-chat feature and non-null business info;
        // either missing falls back to the app logo URL.
        if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() && businessInfo != null) {
            iv_left_icon.setBusinessImage(businessInfo.businessLogo);
        } else {
            iv_left_icon.setImage(ChatInit.getLogoUrl());
        }

        // These listeners are attached on every bind, regardless of login state.
        ll_chat_rtc.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<BasePopupItem> list = new ArrayList<>();
                // An empty list is passed, so the popup holds only items that showPopWindow
                // supplies.
                showPopWindow(chat, list, false, ll_chat_rtc);
                return true;
            }
        });

        ll_chat_rtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redialing from the bubble requires both the call-out and message-click
                // configuration flags.
                if (ChatManager.getInstance().getImuiConfigs().isSupportCallOut() &&
                        ChatManager.getInstance().getImuiConfigs().isSupportRtcWithMessageClick()) {
                    String toUserName;
                    // The target is whichever party is not the current user.
                    if (ChatInit.getImusername().equals(chat.form)) {
                        toUserName = chat.sendto;
                    } else {
                        toUserName = chat.form;
                    }

                    Contacts item = ChatManager.getInstance().getContactsDbManager().queryUserInfo(toUserName);
                    // An unknown contact still produces a member, with empty nickname and avatar.
                    RTCMultiMember contacts = new RTCMultiMember(toUserName, item == null ? "" : NickNameUtil.getNickName(item), item == null ? "" : item.avatar);
                    contacts.businessId = chat.businessid;
                    contacts.businessType = chat.businesstype;
                    // The member carries the chat's business id and type into the new call.
                    RTC.getInstance().startVRTC(contacts);
                }
            }
        });
    }
}
