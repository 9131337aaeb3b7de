/*
 * Renders the left-side bubble for a call-record message. initView inflates the left layout and
 * applies the skin's text colour, icon and background. initData parses chat.message into an
 * RTCMessage, sets the unread dot, and picks the status text from whether the current user is
 * chat.form and from message.status. It then sets the nickname for group chats and the avatar from
 * message.invitor. Only when the user is logged in does it attach a long-press popup and a tap
 * that calls the other party again.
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

public class BaseChatItemViewRTCLeft extends BaseChatItemView implements ChatConstants {
    /**
     * These constants are matched against message.status. On this side, busy is checked only in
     * the self branch and timeout only in the other-sender branch.
     */
    private static final String STATE_TIMEOUT = "timeout";
    private static final String STATE_HANGUP = "hangup";
    private static final String STATE_BUSY = "busy";
    private TextView tv_chatcontent;
    private View iv_chat_rtc_unread;
    private ImageView iv_chat_rtc;
    private View ll_chat_rtc;

    public BaseChatItemViewRTCLeft(Context mContext, ChatItemInterface chatItemInterface) {
        super(mContext, chatItemInterface);
    }


    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_rtc_left, this, true);
        super.initCommenView();
        tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
        // Color.parseColor throws IllegalArgumentException if the skin returns a string it cannot
        // parse.
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleTextColor()));
        iv_chat_rtc_unread = findViewById(R.id.iv_chat_rtc_unread);
        iv_chat_rtc = (ImageView) findViewById(R.id.iv_chat_rtc);
        iv_chat_rtc.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleRTCResId());
        ll_chat_rtc = findViewById(R.id.ll_chat_rtc);
        ll_chat_rtc.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleBgResId());
    }

    @Override
    public void initData(final IMChat chat, final int position, final List<IMChat> chatList) {
        super.initCommenData(false, chat, position, chatList, true);
        // The status, timelong and invitor fields of the parsed message drive every step below.
        final RTCMessage message = JSON.parseObject(chat.message, RTCMessage.class);
        // The dot appears only when unReadState is "1". Even then it is hidden for a hangup that
        // the current user sent or that has a non-empty timelong. For example, an unread hangup
        // from another user with an empty timelong shows the dot.
        if ("1".equals(chat.unReadState)) {
            if (STATE_HANGUP.equals(message.status) && (ChatInit.getImusername().equals(chat.form) || !IMStringUtils.isNullOrEmpty(message.timelong))) {
                iv_chat_rtc_unread.setVisibility(View.GONE);
            } else {
                iv_chat_rtc_unread.setVisibility(View.VISIBLE);
            }
        } else {
            iv_chat_rtc_unread.setVisibility(View.GONE);
        }
        // This default text stays when status is null or empty, or when it matches no case, such
        // as timeout in the self branch.
        String desc = "通话中断";
        boolean isSelf = ChatInit.getImusername().equals(chat.form);
        if (isSelf) {
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                switch (message.status) {
                    case STATE_HANGUP:
                        // A non-empty timelong is shown exactly as received. When timelong is
                        // empty, the rejected text is shown instead.
                        desc = IMStringUtils.isNullOrEmpty(message.timelong) ? "已拒绝" : message.timelong;
                        break;
                    case STATE_BUSY:
                        desc = "忙线未接听";
                        break;
                }
            }
        } else {
            if (!IMStringUtils.isNullOrEmpty(message.status)) {
                switch (message.status) {
                    case STATE_HANGUP:
                        // In the other-sender branch, a hangup without timelong and a timeout both
                        // produce the same cancelled text.
                        desc = IMStringUtils.isNullOrEmpty(message.timelong) ? "对方已取消" : message.timelong;
                        break;
                    case STATE_TIMEOUT:
                        desc = "对方已取消";
                        break;
                }
            }
        }
        tv_chatcontent.setText(desc);
        if (Tools.isGroupChat(chat)) {
            // In group chats, the nickname is resolved from message.invitor within chat.groupid
            // rather than from chat.form.
            tv_nickname.setText(NickNameUtil.getNickName(message.invitor, chat.groupid));
            tv_nickname.setVisibility(VISIBLE);
        } else {
            tv_nickname.setVisibility(GONE);
        }
        // The avatar also follows message.invitor, so it matches the nickname shown above.
        iv_left_icon.setImage(Tools.getAvatar(message.invitor));
        // When the user is not logged in, neither listener is set here.
        if (ChatManager.getInstance().isLogin()) {
            ll_chat_rtc.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ArrayList<BasePopupItem> popupItems = new ArrayList<>();
                    // The popup gets an empty item list, and the third argument is true here but
                    // false in the right-side bubble.
                    showPopWindow(chat, popupItems, true, ll_chat_rtc);
                    return true;
                }
            });
            ll_chat_rtc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both config flags must be true for a tap to start a call; otherwise the tap
                    // does nothing.
                    if (ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && ChatManager.getInstance().getImuiConfigs().isSupportRtcWithMessageClick()) {
                        String imUserName;
                        // The callee is the other party. If the current user sent the record, that
                        // is chat.sendto; otherwise it is chat.form.
                        if (ChatInit.getImusername().equals(chat.form)) {
                            imUserName = chat.sendto;
                        } else {
                            imUserName = chat.form;
                        }
                        Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(imUserName);
                        RTCMultiMember member = new RTCMultiMember(imUserName, contacts == null ? "" : NickNameUtil.getNickName(contacts), contacts == null ? "" : contacts.avatar);
                        member.businessId = chat.businessid;
                        member.businessType = chat.businesstype;
                        // The member is built as in the grid tiles, with empty name and avatar
                        // when no contact is found, and the call is always started with startRTC.
                        RTC.getInstance().startRTC(member);
                    }
                }
            });
        }
    }
}
