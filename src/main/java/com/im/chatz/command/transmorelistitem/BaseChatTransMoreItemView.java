/*
 * Abstract row for a list of chat-record messages. initView inflates a shared row with avatar,
 * name, time and a content container, and adds the subclass's initChildView result to that
 * container. initData then fills the header through initHeadUI and passes the body to
 * initContentData. initView must be called before initData, because the header views are bound
 * only there.
 */
package com.im.chatz.command.transmorelistitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_AvatarView;
import com.zalnelia.app.R;

import java.util.ArrayList;

public abstract class BaseChatTransMoreItemView extends LinearLayout {
    private LinearLayout ll_content;
    private TextView tv_name;
    private TextView tv_time;
    private MM_AvatarView iv_left_icon;
    protected ChatTransMoreItemInterface chatTransMoreItemInterface;

    public BaseChatTransMoreItemView(Context context,ChatTransMoreItemInterface chatTransMoreItemInterface) {
        super(context);
        this.chatTransMoreItemInterface = chatTransMoreItemInterface;
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_item, null);
        iv_left_icon = view.findViewById(R.id.iv_left_icon);
        tv_time = view.findViewById(R.id.tv_time);
        tv_name = view.findViewById(R.id.tv_name);
        ll_content = view.findViewById(R.id.ll_content);
        // The subclass view is created here, so fields it binds in initChildView exist before
        // initContentData runs.
        ll_content.addView(initChildView());
        addView(view);
    }

    /**
     * 需要初始化的view
     */
    public abstract View initChildView();

    /**
     * 聊天消息集合
     */
    public abstract void initContentData(IMChat imChat, ArrayList<IMChat> chats);

    public void initData(IMChat imChat, ArrayList<IMChat> chats) {
        initHeadUI(imChat);
        initContentData(imChat, chats);
    }

    /**
     * 处理头像数据
     */
    private void initHeadUI(IMChat imChat) {
        String userNickname = NickNameUtil.getNickName(imChat);
        String nickname = userNickname;
        // deleteMH is applied to form before both comparisons below.
        String chatFrom = IMStringUtils.deleteMH(imChat.form);
        // Shows agentname only when the resolved nickname equals the sender id, agentname is
        // non-empty, and it differs from the sender id. Example: form "u1", no stored nickname so
        // userNickname is "u1", agentname "agentA"; the row shows "agentA".
        if (chatFrom.equals(userNickname) && !IMStringUtils.isNullOrEmpty(imChat.agentname) && !chatFrom.equals(IMStringUtils.deleteMH(imChat.agentname))) {
            nickname = imChat.agentname;
        }
        tv_name.setText(nickname);
        // Any sender other than the logged-in user gets a contact lookup and tousername set to the
        // sender, which mutates the passed IMChat. The current user's own rows use
        // ChatInit.getPhoto().
        if (!ChatInit.getImusername().equals(imChat.form)) {
            imChat.tousername = imChat.form;
            Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(imChat.form);
            String avatar = "";
            if (contacts != null) {
                avatar = contacts.avatar;
            }
            // An empty contact avatar, or no contact row, falls back to the icon carried on the
            // message.
            if (IMStringUtils.isNullOrEmpty(avatar)) {
                avatar = imChat.icon;
            }
            iv_left_icon.setImage(avatar);
        } else {
            iv_left_icon.setImage(ChatInit.getPhoto());
        }
        tv_time.setText(Tools.getDate(imChat.messagetime));
    }
}
