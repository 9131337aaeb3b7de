/*
 * Menu entry that asks ChatItemInterface to recall the chat. It is visible exactly when
 * IMUtils.isSupportRecall accepts the chat. The delete entry uses the negation of that check, so
 * only one of the two appears.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;

public class RecallPopupItem extends BasePopupItem {
    IMChat chat;
    ChatItemInterface chatItemInterface;

    public RecallPopupItem(IMChat chat, ChatItemInterface chatItemInterface){
        super("撤回",IMUtils.isSupportRecall(chat));
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.chatRecall(chat);
            }
        };
    }
}
