/*
 * Builds one conversation-list row in code and binds it in two stages. init() must run once before
 * any binding. It creates the avatar with an unread badge, a title line with name, identity tag
 * and time, and a message line that holds the subclass's summary view from initView plus a mute
 * icon. initData(position, chat, list) sets the shared parts and then calls the subclass's
 * initData(chat, position, list). The protected helpers give subclasses the mute state, the
 * muted-count prefix, the sender-nickname prefix and the identity tag for their summaries.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.Tools;
import com.im.skin.SkinUniversal;

import java.util.List;

/**
 * 会话列表的一行：头像（带未读数）、名称、时间，以及由各命令的子类提供的消息摘要（initView/initData）。
 * 行在 init() 中用代码搭建；公共数据在 initData(position, chat, list) 中绑定后交给子类。
 */
public abstract class BaseChatListItemView extends LinearLayout {
    protected Context context;
    protected ImageView iv_left_icon;
    protected TextView tv_name;
    protected TextView tv_time;
    protected TextView tv_count;
    protected TextView tv_identity;
    protected ImageView iv_ignore;
    protected LinearLayout ll_message;

    public BaseChatListItemView(Context context) {
        super(context);
        this.context = context;
    }

    /** 子类创建消息摘要控件 */
    public abstract View initView();

    /** 子类绑定消息摘要 */
    public abstract void initData(IMChat chat, int position, List<IMChat> list);

    public void init() {
        SkinUniversal skin = ChatManager.getInstance().getSkin().getSkinUniversal();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 12dp of padding on every side; the same value is reused as the gap between the avatar
        // and the text.
        int pad = dip(12);
        setPadding(pad, pad, pad, pad);

        FrameLayout fl_icon = new FrameLayout(context);
        iv_left_icon = new ImageView(context);
        iv_left_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fl_icon.addView(iv_left_icon, new FrameLayout.LayoutParams(dip(48), dip(48)));
        tv_count = new TextView(context);
        tv_count.setTextColor(Color.WHITE);
        tv_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv_count.setGravity(Gravity.CENTER);
        tv_count.setBackgroundResource(skin.llUnreadChatBgResId());
        // The badge sits in the avatar's top-end corner, and its background comes from the skin.
        fl_icon.addView(tv_count, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(fl_icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout ll_content = new LinearLayout(context);
        ll_content.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take all the width left after the avatar.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentParams.leftMargin = pad;
        addView(ll_content, contentParams);

        LinearLayout ll_title = new LinearLayout(context);
        ll_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_name = new TextView(context);
        tv_name.setSingleLine();
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv_name.setTextColor(Color.parseColor(skin.chatListNameTextColor()));
        ll_title.addView(tv_name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv_identity = new TextView(context);
        tv_identity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv_identity.setTextColor(Color.parseColor(skin.chatListTagDefaltTextColor()));
        tv_identity.setBackgroundColor(Color.parseColor(skin.chatListTagDefaltBgColor()));
        // The tag is hidden by default; only showIdentityIcon makes it visible.
        tv_identity.setVisibility(GONE);
        LayoutParams identityParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        identityParams.leftMargin = dip(4);
        ll_title.addView(tv_identity, identityParams);
        // A weighted spacer pushes the time to the right end of the title line.
        ll_title.addView(new View(context), new LayoutParams(0, 1, 1));
        tv_time = new TextView(context);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv_time.setTextColor(Color.parseColor(skin.chatListTimeTextColor()));
        ll_title.addView(tv_time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll_content.addView(ll_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ll_message = new LinearLayout(context);
        ll_message.setGravity(Gravity.CENTER_VERTICAL);
        // This is the subclass hook, called during init, so views the subclass creates in initView
        // exist before any initData. A null return leaves only the mute icon on the message line.
        View message = initView();
        if (message != null) {
            ll_message.addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        iv_ignore = new ImageView(context);
        iv_ignore.setImageResource(skin.chatListIgnoreIconResId());
        ll_message.addView(iv_ignore, new LayoutParams(dip(14), dip(14)));
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dip(4);
        ll_content.addView(ll_message, messageParams);
    }

    /** 适配器调用：先绑定公共部分（背景、头像、名称、时间、未读、免打扰），再交给子类 */
    public void initData(int position, IMChat chat, List<IMChat> list) {
        SkinUniversal skin = ChatManager.getInstance().getSkin().getSkinUniversal();
        // issort is a boxed Integer that may be null, so it is checked before unboxing. Either
        // issort 1 or usersticky 1 marks the row as pinned.
        boolean sticky = (chat.issort != null && chat.issort == 1) || chat.usersticky == 1;
        setBackgroundResource(sticky ? skin.chatListItemStickyBgResId() : skin.chatListItemBgResId());
        boolean group = Tools.isGroupChat(chat);
        // Visibilities are reset before the subclass binds, so every bind starts from the same
        // state.
        tv_name.setVisibility(VISIBLE);
        iv_left_icon.setVisibility(VISIBLE);
        tv_time.setVisibility(VISIBLE);
        tv_identity.setVisibility(GONE);
        if (group) {
            GroupInfo groupInfo = ChatManager.getInstance().getContactsDbManager().queryGroupInfo(chat.groupid);
            // The name falls back from the stored group name, to the chat's grouptitle, to the raw
            // group id.
            String name = groupInfo != null && !IMStringUtils.isNullOrEmpty(groupInfo.groupname) ? groupInfo.groupname
                    : !IMStringUtils.isNullOrEmpty(chat.grouptitle) ? chat.grouptitle : chat.groupid;
            tv_name.setText(name);
            ImageUtils.showAvatar(context, chat.dbAvatar, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_left_icon);
        } else {
            tv_name.setText(NickNameUtil.getNickName(chat.tousername, true));
            Contacts contact = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.tousername);
            // The contact's stored avatar is preferred; if there is none, the avatar saved on the
            // chat is used.
            String avatar = contact != null && !IMStringUtils.isNullOrEmpty(contact.avatar) ? contact.avatar : chat.dbAvatar;
            ImageUtils.showAvatar(context, avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
        }
        tv_time.setText(IMStringUtils.isNullOrEmpty(chat.messagetime) ? "" : Tools.getChatImListDate(chat.messagetime));
        boolean ignore = isIgnore(chat);
        iv_ignore.setVisibility(ignore ? VISIBLE : GONE);
        // For example, newcount 5 shows "5" and 150 shows "99+". A muted group with 5 unread shows
        // an empty badge, and its summary can carry "[5条]" from getCountForIgnore.
        if (chat.newcount > 0) {
            tv_count.setVisibility(VISIBLE);
            // 免打扰的会话只显示一个红点，条数写进摘要（见 getCountForIgnore）
            tv_count.setText(ignore ? "" : chat.newcount > 99 ? "99+" : String.valueOf(chat.newcount));
        } else {
            tv_count.setVisibility(GONE);
        }
        // Subclass binding runs last, so it can override any of the common settings.
        initData(chat, position, list);
    }

    /** 免打扰的群：偏好 "<我>_msgignore" 中该群记为 "0" */
    protected boolean isIgnore(IMChat chat) {
        // Only group chats with a group id can be muted; every other chat returns false.
        if (IMStringUtils.isNullOrEmpty(chat.groupid) || !Tools.isGroupChat(chat)) {
            return false;
        }
        // The preference file is per user. The default "1" means a group with no saved entry is
        // not muted.
        return "0".equals(context.getSharedPreferences(ChatInit.getImusername() + "_msgignore", 0).getString(chat.groupid, "1"));
    }

    /** 免打扰会话的未读条数前缀，如 "[3条]"；其他情况为空串 */
    protected String getCountForIgnore(IMChat chat) {
        if (chat.newcount > 0 && isIgnore(chat)) {
            return "[" + chat.newcount + "条]";
        }
        return "";
    }

    /** 群聊中别人发的消息前加 "昵称:"；单聊和自己发的为空串 */
    protected String getUserNick(IMChat chat) {
        // Only messages from others (isComMsg 1) in a group chat with a known sender get a prefix.
        // For example, if the nickname is Bob, the prefix is "Bob:".
        if (Tools.isGroupChat(chat) && chat.isComMsg == 1 && !IMStringUtils.isNullOrEmpty(chat.form)) {
            return NickNameUtil.getNickName(chat.form, chat.groupid) + ":";
        }
        return "";
    }

    /** 单聊对方的身份标签（联系人的 userlable） */
    protected void showIdentityIcon(IMChat chat) {
        Contacts contact = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.tousername);
        // The contact's label wins. The chat's own userlable is used when the contact is missing
        // or has no label.
        String label = contact != null ? contact.userlable : null;
        if (IMStringUtils.isNullOrEmpty(label)) {
            label = chat.userlable;
        }
        // 宿主的自定义标签以 JSON 存放，不是可显示的文字
        if (IMStringUtils.isNullOrEmpty(label) || label.startsWith("{")) {
            tv_identity.setVisibility(GONE);
        } else {
            tv_identity.setText(label);
            tv_identity.setVisibility(VISIBLE);
        }
    }

    private int dip(float dp) {
        // Rounds to the nearest pixel. At density 2.625, 12dp is 31.5, and adding 0.5 before
        // truncating gives 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
