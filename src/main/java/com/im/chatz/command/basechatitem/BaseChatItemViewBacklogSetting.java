/*
 * Shows a centered notice line when someone recalls or finishes a group to-do, naming the actor
 * "你" when the sender is the logged-in user and by nickname otherwise.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.interfaces.ChatItemInterface;

import java.util.List;

/**
 * 群待办 设置
 */
public class BaseChatItemViewBacklogSetting extends BaseChatItemViewMiddle {

    public BaseChatItemViewBacklogSetting(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initData(IMChat imchat, int position, List<IMChat> chatList) {
        // Time header first, based on the item's position in the list.
        dealMessageTime(position, imchat, chatList);

        String historyName = null;
        if (imchat.form.equals(ChatInit.getImusername())) {
            historyName = "你";
        } else {
            historyName = NickNameUtil.getNickName(imchat);
        }
        // Either field may carry the action; any other value leaves tv_message unchanged.
        if ("recallbacklog".equals(imchat.chatinstruction) || "recallbacklog".equals(imchat.command)) {
            tv_message.setText(historyName + "撤回了一个群待办");
        } else if ("finishbacklog".equals(imchat.chatinstruction) || "finishbacklog".equals(imchat.command)) {
            tv_message.setText(historyName + "完成了群待办");
        }
    }
}
