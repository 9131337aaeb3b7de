/*
 * Builds the shared parts of one chat-message row: avatar, nickname, send time, send-state icons,
 * read receipt and multi-select box. Subclasses inflate their own layout in initView, call
 * initCommenView to look up the shared widgets, and call initCommenData from initData on each
 * bind. The status flag `falg` on the chat decides what shows: "2" shows the failure icon, any
 * value but "1" or "2" shows the progress spinner, and "1" enables the read label and
 * multi-select. Taps go back to the list through chatItemInterface. The options popup is kept in a
 * field so the next bind can dismiss it.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.CommandControl;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.DeletePopupItem;
import com.im.chatz.command.popupitem.RecallPopupItem;
import com.im.chatz.command.popupitem.ReparseLinkPopupItem;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMOptionsPopupWindow;
import com.im.kernel.widget.IMProgressBar;
import com.im.kernel.widget.MM_AvatarView;
import com.zalnelia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseChatItemView extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;

    protected TextView tv_nickname;
    protected TextView tv_sendtime;
    protected TextView tv_multiselect;
    protected TextView tv_chat_read_state;//已读状态
    protected ImageView iv_fail;
    protected IMProgressBar pb_sending;
    protected IMChat chat;
    protected MM_AvatarView iv_left_icon;
    protected ChatItemInterface chatItemInterface;
    protected LinearLayout ll_for_icon;

    public BaseChatItemView(Context context, ChatItemInterface chatItemInterface) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chatItemInterface = chatItemInterface;
    }

    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * Must run after the subclass has inflated its layout, because every lookup is by id in this
     * view's children. Ids missing from the layout leave their fields null. The failure icon,
     * spinner, read label and multi-select box are null-checked later. The avatar, nickname and
     * send-time views are not checked.
     */
    protected void initCommenView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        iv_left_icon = (MM_AvatarView) findViewById(R.id.iv_left_icon);
        ll_for_icon = (LinearLayout) findViewById(R.id.ll_for_icon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        tv_multiselect = (TextView) findViewById(R.id.tv_multiselect);
        iv_fail = (ImageView) findViewById(R.id.iv_fail);
        pb_sending = (IMProgressBar) findViewById(R.id.pb_sending);
        tv_chat_read_state = (TextView) findViewById(R.id.tv_chat_read_state);
    }

    public abstract void initView();

    public abstract void initData(IMChat chat, int index, List<IMChat> chatList);

    protected void initCommenData(IMChat chat, int index, List<IMChat> chatList, boolean isLastReadMessage) {
        initCommenData(true, chat, index, chatList, isLastReadMessage);
    }

    /**
     * Rebinds this row to chat, in a fixed order. First it dismisses a popup opened for the
     * previous binding. Next come the avatar click handlers, which are only set while logged in,
     * then the avatar and nickname, then the time header. The send-state views, read label and
     * multi-select box follow. index and chatList are used only for the time header.
     */
    protected void initCommenData(boolean isShowIconHead, final IMChat chat, int index, List<IMChat> chatList, boolean isLastReadMessage) {
        if (optionsPopupWindow != null) {//关闭弹出框
            optionsPopupWindow.dismiss();
            optionsPopupWindow = null;
        }

        if (ChatManager.getInstance().isLogin()) {
            leftIconClick(chat);
        }

        if (isShowIconHead) {
            setIconNickname(chat);
        }

        dealMessageTime(index, chat, chatList);

        if (iv_fail != null) {
            if ("2".equals(chat.falg)) {
                iv_fail.setVisibility(View.VISIBLE);
                iv_fail.setOnClickListener(new ListenerFailed(iv_fail, chat));
            } else {
                iv_fail.setVisibility(View.GONE);
            }
        }

        if (pb_sending != null) {
            if ("1".equals(chat.falg) || "2".equals(chat.falg)) {
                pb_sending.setVisibility(View.GONE);
            } else {
                pb_sending.setVisibility(View.VISIBLE);
                pb_sending.setOnClickListener(new ListenerSending(chat));
            }
        }

        if (tv_chat_read_state != null) {
            // The read label needs three things at once: flag "1", read-state display turned on in
            // the UI config, and chatreadstate "1".
            if ("1".equals(chat.falg) && ChatManager.getInstance().getImuiConfigs().isShowReadState() && "1".equals(chat.chatreadstate)) {
                tv_chat_read_state.setVisibility(View.VISIBLE);
                tv_chat_read_state.setTextColor(Color.parseColor("#FFA4A7A9"));
                tv_chat_read_state.setText("已读");
            } else {
                tv_chat_read_state.setVisibility(View.GONE);
            }
        }

        if (tv_multiselect != null) {
            // A list show state of 1 is the multi-select mode. In that mode a row that can't be
            // selected is made INVISIBLE, so it keeps its space and the boxes stay aligned.
            // Outside the mode the box is GONE.
            if (chatItemInterface.getListShowState() == 1) {
                if ("1".equals(chat.falg) && canMultiSelect(chat)) {
                    tv_multiselect.setVisibility(View.VISIBLE);
                    if (chatItemInterface.isMultiSelected(chat)) {
                        tv_multiselect.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().multiselectedResId());
                    } else {
                        tv_multiselect.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().multiunselectResId());
                    }
                } else {
                    tv_multiselect.setVisibility(View.INVISIBLE);
                }
            } else {
                tv_multiselect.setVisibility(View.GONE);
            }
            // The click listener covers the whole row and is set whenever the box exists. It
            // re-checks the mode and the conditions on each tap, so outside multi-select mode a
            // tap does nothing.
            setOnClickListener(new MultiSelectOnClickListener(chat));
        }
    }

    /**
     * Delegates to the command entity that CommandControl looks up for this message.
     */
    private boolean canMultiSelect(IMChat imChat) {
        return CommandControl.getCommandEntityByCommand(imChat).canMultiSelect(imChat);
    }

    private void setIconNickname(IMChat chat) {
        // A non-zero isComMsg shows the sender's stored avatar. Zero shows the business logo when
        // business chat is supported and business info exists. Otherwise it shows the local user's
        // photo.
        if (chat.isComMsg != 0) {
            iv_left_icon.setImage(chat.dbAvatar);
        } else {
            ChatBusinessInfo businessInfo = chatItemInterface.getBusinessInfo();
            if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() && businessInfo != null) {
                iv_left_icon.setBusinessImage(businessInfo.businessLogo);
            } else {
                iv_left_icon.setImage(ChatInit.getPhoto());
            }
        }
        if (Tools.isGroupChat(chat)) {
            tv_nickname.setText(NickNameUtil.getNickName(chat));
            tv_nickname.setVisibility(View.VISIBLE);
        } else {
            tv_nickname.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether this row shows a time header. The first row always shows one. A missing
     * previous item, or one without a time, hides it. A previous unread divider shows it.
     * Otherwise the gap to the previous message decides. A negative index matches neither branch
     * and leaves the visibility as it was.
     */
    protected void dealMessageTime(int index, IMChat chat, List<IMChat> chatList) {
        tv_sendtime.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messageTimeTextColor()));
        tv_sendtime.setText(Tools.getDate(chat.messagetime));
        if (index == 0) {
            tv_sendtime.setVisibility(View.VISIBLE);
        } else if (index - 1 >= 0) {
            IMChat preChat = chatList.get(index - 1);
            if (preChat == null || IMStringUtils.isNullOrEmpty(preChat.messagetime)) {
                tv_sendtime.setVisibility(View.GONE);
                return;
            }
            if ("group_unreaddivider".equals(preChat.command) || "unreaddivider".equals(preChat.command)) {
                tv_sendtime.setVisibility(View.VISIBLE);
                return;
            }
            // Both timestamps must match this pattern. If either fails to parse, the catch below
            // hides the header. Example: previous 10:00:00 and current 10:01:30 are 90000 ms
            // apart, which is not above 120000, so the header is hidden. A current time of
            // 10:03:01 gives 181000 ms, so it is shown.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date previous = simpleDateFormat.parse(preChat.messagetime);
                Date now = simpleDateFormat.parse(chat.messagetime);
                long l = previous.getTime() - now.getTime();
                // show the time only when more than two minutes lie between the messages
                if (Math.abs(l) > 2 * 60 * 1000) {
                    tv_sendtime.setVisibility(View.VISIBLE);
                } else {
                    tv_sendtime.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_sendtime.setVisibility(View.GONE);
            }
        }
    }

    protected void leftIconClick(final IMChat chat) {
        iv_left_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a profile only if the UI config allows it for the current chat type, group
                // or single.
                if ((Tools.isGroupChat(chat) && ChatManager.getInstance().getImuiConfigs().isStartPersonalInfoByGroupMember())
                        || (!Tools.isGroupChat(chat) && ChatManager.getInstance().getImuiConfigs().isStartPersonalInfoBySingleChat())) {
                    // isComMsg 1 opens the sender given in chat.form, as a business contact when
                    // business chat is supported and business info exists. Any other value opens
                    // the local user's own profile.
                    if ("1".equals(String.valueOf(chat.isComMsg))) {
                        ChatBusinessInfo businessInfo = chatItemInterface.getBusinessInfo();
                        if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() && businessInfo != null) {
                            ChatManager.getInstance().getImuiInterfaces().startBusinessContactDetailActivity(getContext(), chat.form, businessInfo.businessId, businessInfo.businessType);
                        } else {
                            ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(getContext(), chat.form);
                        }
                    } else {
                        ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(getContext(), ChatInit.getImusername());
                    }
                }
            }
        });

        // Long press to remind a member is only wired for messages with isComMsg 1 in group chats.
        // Other rows clear the listener, so a handler from an earlier binding does not carry over.
        if (Tools.isGroupChat(chat) && "1".equals(String.valueOf(chat.isComMsg))) {
            iv_left_icon.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (Tools.isGroupChat(chat) && !IMStringUtils.isNullOrEmpty(chat.tousername)) {
                        chatItemInterface.remindMember(chat);
                    }
                    // Returns true even when no reminder is sent, so the long press is always
                    // consumed.
                    return true;
                }
            });
        } else {
            iv_left_icon.setOnLongClickListener(null);
        }
    }

    private IMOptionsPopupWindow optionsPopupWindow;

    /**
     * items is changed in place. Recall, delete and re-parse-link are appended after the caller's
     * own entries, then any external items from the UI interfaces. A null list starts empty. The
     * window is stored so that initCommenData can dismiss it when the row is rebound.
     */
    public void showPopWindow(IMChat chat, ArrayList<BasePopupItem> items, boolean isUp, View pupwindowView) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(new RecallPopupItem(chat, chatItemInterface));//撤回
        items.add(new DeletePopupItem(chat, chatItemInterface));//删除
        items.add(new ReparseLinkPopupItem(chat, chatItemInterface));//重新解析链接

        ArrayList<BasePopupItem> externalPopupItems = ChatManager.getInstance().getImuiInterfaces().getExternalPopItems(chat, getContext());
        if (externalPopupItems != null) {
            items.addAll(externalPopupItems);
        }

        optionsPopupWindow = new IMOptionsPopupWindow(getContext()).setMessageOptions(items);
        optionsPopupWindow.showMessageOptions(chatItemInterface.getListContentView(), isUp, pupwindowView);
    }


    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public interface MessagePopupWindowListener {
        //点击事件
        void onItemClick(String result);
    }

    /**
     * The spinner's tap handler; it asks the list to cancel sending the captured message.
     */
    public class ListenerSending implements OnClickListener {
        private IMChat c;

        public ListenerSending(IMChat c) {
            this.c = c;
        }

        @Override
        public void onClick(View v) {
            chatItemInterface.cancelSend(c);
        }
    }

    public class ListenerFailed implements OnClickListener {
        private ImageView iv_fail;
        private IMChat c;

        public ListenerFailed(ImageView iv_fail, IMChat c) {
            this.iv_fail = iv_fail;
            this.c = c;
        }

        /**
         * Hides the failure icon before checking the network. When connected, it asks for a
         * resend, then sets the spinner from the flag as it stands after resendMessage returns.
         * When offline, isSend shows a toast and the icon comes back.
         */
        @Override
        public void onClick(View v) {
            iv_fail.setVisibility(View.GONE);
            if (isSend()) {
                chatItemInterface.resendMessage(c);
                if (pb_sending != null) {
                    if ("1".equals(c.falg) || "2".equals(c.falg)) {
                        pb_sending.setVisibility(View.GONE);
                    } else {
                        pb_sending.setVisibility(View.VISIBLE);
                        pb_sending.setOnClickListener(new ListenerSending(c));
                    }
                }
            } else {
                iv_fail.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Any exception from the network check counts as not sendable, with no toast.
         */
        private boolean isSend() {
            try {
                if (IMUtils.isNetConn(context)) {
                    return true;
                } else {
                    IMUtils.showToast(context, "尚未连接网络，请确认网络连接");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    private class MultiSelectOnClickListener implements OnClickListener {
        IMChat chat;

        MultiSelectOnClickListener(IMChat chat) {
            this.chat = chat;
        }

        /**
         * Toggles selection for the captured chat. It applies the same checks as initCommenData:
         * multi-select mode, flag "1" and canMultiSelect. The box image changes only if
         * setMultiSelect returns true, so a refused change leaves the box as it was.
         */
        @Override
        public void onClick(View v) {
            if (tv_multiselect != null) {
                if (chatItemInterface.getListShowState() == 1) {
                    if ("1".equals(chat.falg)) {
                        if (canMultiSelect(chat)) {
                            boolean isSelected = !chatItemInterface.isMultiSelected(chat);
                            if (tv_multiselect != null) {
                                if (chatItemInterface.setMultiSelect(chat, isSelected)) {
                                    if (isSelected) {
                                        tv_multiselect.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().multiselectedResId());
                                    } else {
                                        tv_multiselect.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().multiunselectResId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
