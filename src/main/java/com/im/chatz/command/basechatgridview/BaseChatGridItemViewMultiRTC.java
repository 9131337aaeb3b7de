/*
 * A tile in the chat's extra-actions grid that shows a conference-call label with an icon from the
 * skin and, on tap, opens the group member picker for a multi-party call. initView must run before
 * initData, because initData writes into the views that initView finds. The before-hook checks
 * connectivity first and launches ChatSelectMultiRTCGroupMember only when the network is up. It
 * returns false on both paths, and the after-hook does nothing.
 */
package com.im.chatz.command.basechatgridview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.activity.ChatSelectMultiRTCGroupMember;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

public class BaseChatGridItemViewMultiRTC extends BaseChatGridItemView {
    ImageView iv_function_icon;
    TextView tv_function_name;

    public BaseChatGridItemViewMultiRTC(Context context, ChatMoreTypeViewInterface cmtvi) {
        super(context, cmtvi);
    }

    @Override
    public void initView() {
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below search the tile that was just inflated.
        LayoutInflater.from(mContext).inflate(R.layout.zxchat_gv_message_type_more_item, this, true);
        iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
    }

    @Override
    public void initData(IMChat chat, int position) {
        tv_function_name.setText("电话会议");
        // The icon comes from the current skin, so a different skin changes this tile without any
        // edit here.
        iv_function_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().multirtcSendBgResId());
    }

    @Override
    public boolean beforeChatActivityGridViewOnActivityResult(IMChat chat, int position) {
        // When offline, the method shows a toast and returns before any Intent is built, so the
        // picker is never opened.
        if (!IMUtils.isNetworkAvailable(getContext())) {
            IMUtils.showToast(getContext(), "当前网络不可用，无法通话，请检查你的网络配置");
            return false;
        }
        Intent intent = new Intent(getContext(), ChatSelectMultiRTCGroupMember.class);
        intent.putExtra("groupid", chat.groupid);
        // The picker receives this chat's groupid and the fixed value 9 under the "limit" key.
        intent.putExtra("limit", 9);
        IMUtils.startActivityWithAnim(getContext(), intent);
        return false;
    }

    /**
     * Left empty, so no result from the picker is consumed here.
     */
    @Override
    public void afterChatActivityGridViewOnActivityResult(IMChat chat, int position, Intent data) {

    }
}
