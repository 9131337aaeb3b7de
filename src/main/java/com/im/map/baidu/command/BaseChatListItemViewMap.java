/*
 * Supplies the one-line preview for a chat whose message is a location. initView builds a
 * single-line TextView, 14dp and skin-colored, ellipsized at the end, and returns it to the base.
 * initData fills it with a count prefix, the sender nickname and "[位置]". For chats that are not
 * group chats, initData also calls showIdentityIcon.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.im.chatz.command.basechatlistitem.BaseChatListItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.List;

/**
 * 消息联系人item
 */
public class BaseChatListItemViewMap extends BaseChatListItemView {

    private TextView tv_message;

    public BaseChatListItemViewMap(Context context) {
        super(context);
    }

    @Override
    public void initData(IMChat chat, int position, List<IMChat> chatList) {

        String nickname = getUserNick(chat);
        String count = getCountForIgnore(chat);

        // Made visible on every bind in case the reused view was hidden.
        tv_message.setVisibility(View.VISIBLE);
        // The parts are joined with no separator, so any spacing must come from what
        // getCountForIgnore and getUserNick return.
        tv_message.setText(count + nickname + "[位置]");

        if (!Tools.isGroupChat(chat)) {
            //动态展示身份信息
            showIdentityIcon(chat);
        }
    }

    @Override
    public View initView() {
        tv_message = new TextView(context);
        tv_message.setSingleLine();
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // valueOf("END") resolves to TruncateAt.END, cutting overlong text at its end.
        tv_message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return tv_message;
    }
}
