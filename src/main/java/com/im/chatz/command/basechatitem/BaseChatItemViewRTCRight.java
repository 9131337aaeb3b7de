/*
 * Renders the right-side bubble for a call-record message. initView inflates the right layout and
 * applies the skin's text colour, icon and background. initData parses chat.message into an
 * RTCMessage and picks the status text from whether the current user is chat.form and from
 * message.status. It then sets the nickname for group chats and the avatar from either the
 * business logo or ChatInit's logo URL. It always attaches a long-press popup and a tap that calls
 * the other party again when both config flags allow it.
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

public class BaseChatItemViewRTCRight extends BaseChatItemView implements ChatConstants {
    /**
     * These constants are matched against message.status. On this side, timeout is checked only in
     * the self branch and busy only in the other-sender branch.
     */
    private static final String STATE_TIMEOUT = "timeout";
    private static final String STATE_HANGUP = "hangup";
    private static final String STATE_BUSY = "busy";
    private TextView tv_chatcontent;
    private ImageView iv_chat_rtc;
    private View ll_chat_rtc;

    public BaseChatItemViewRTCRight(Context mContext, ChatItemInterface chatItemInterface) {
        super(mContext, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_rtc_right, this, true);
        super.initCommenView();
        tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
        // Color.parseColor throws IllegalArgumentException if the skin's colour string cannot be
        // parsed.
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleTextColor()));
        ll_chat_rtc = findViewById(R.id.ll_chat_rtc);
        iv_chat_rtc = (ImageView) findViewById(R.id.iv_chat_rtc);
        iv_chat_rtc.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleRTCResId());
        ll_chat_rtc.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleBgResId());
    }

    @Override
    public void initData(final IMChat chat, final int position, final List<IMChat> chatList) {
        // The last argument is false here, while the left bubble passes true.
        super.initCommenData(false, chat, position, chatList, false);
        // The parsed status, timelong and invitor fields drive the text and the nickname below.
        final RTCMessage message = JSON.parseObject(chat.message, RTCMessage.class);
        // This default text stays when status is null or empty, or when it matches no case, such
        // as busy in the self branch.
        String desc = "通话中断";
        boolean isSelf = ChatInit.getImusername().equals(chat.form);
        if (isSelf) {
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                switch (message.status) {
                    case STATE_HANGUP:
                        // For example, a self hangup with a non-empty timelong shows that value
                        // exactly as received, and one without timelong shows the cancelled text.
                        desc = IMStringUtils.isNullOrEmpty(message.timelong) ? "已取消" : message.timelong;
                        break;
                    case STATE_TIMEOUT:
                        desc = "对方无应答";
                        break;
                }
            }
        } else {
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                switch (message.status) {
                    case STATE_HANGUP:
                        // In the other-sender branch, a hangup without timelong shows the rejected
                        // text, and busy shows the busy text.
                        desc = IMStringUtils.isNullOrEmpty(message.timelong) ? "对方已拒绝" : message.timelong;
                        break;
                    case STATE_BUSY:
                        desc = "对方忙线中";
                        break;
                }
            }
        }
        tv_chatcontent.setText(desc);
        if (Tools.isGroupChat(chat)) {
            // In group chats, the nickname is resolved from message.invitor within chat.groupid.
            tv_nickname.setText(NickNameUtil.getNickName(message.invitor, chat.groupid));
            tv_nickname.setVisibility(VISIBLE);
        } else {
            tv_nickname.setVisibility(GONE);
        }
        // The business logo is used only when business chat is supported and getBusinessInfo
        // returned non-null. In every other case the avatar falls back to ChatInit.getLogoUrl.
        ChatBusinessInfo businessInfo = chatItemInterface.getBusinessInfo();
        if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() && businessInfo != null) {
            iv_left_icon.setBusinessImage(businessInfo.businessLogo);
        } else {
            iv_left_icon.setImage(ChatInit.getLogoUrl());
        }
        // Unlike the left bubble, these listeners are attached without a login check.
        ll_chat_rtc.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<BasePopupItem> popupItems = new ArrayList<>();
                // The popup gets an empty item list, and the third argument is false.
                showPopWindow(chat, popupItems, false, ll_chat_rtc);
                return true;
            }
        });
        ll_chat_rtc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both config flags must be true for a tap to start a call; otherwise the tap does
                // nothing.
                if (ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && ChatManager.getInstance().getImuiConfigs().isSupportRtcWithMessageClick()) {
                    String imUserName;
                    // If the current user sent the record, the callee is chat.sendto; otherwise it
                    // is chat.form.
                    if (ChatInit.getImusername().equals(chat.form)) {
                        imUserName = chat.sendto;
                    } else {
                        imUserName = chat.form;
                    }
                    Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(imUserName);
                    // When no contact is found, the member carries only the id, with an empty
                    // nickname and an empty avatar.
                    RTCMultiMember member = new RTCMultiMember(imUserName, contacts == null ? "" : NickNameUtil.getNickName(contacts), contacts == null ? "" : contacts.avatar);
                    member.businessId = chat.businessid;
                    member.businessType = chat.businesstype;
                    // A tap always starts a voice call with startRTC, carrying the chat's business
                    // id and type.
                    RTC.getInstance().startRTC(member);
                }
            }
        });
    }
}
