/*
 * Menu entry that passes the chat to ChatItemInterface.quoteChat. Its visibility depends only on
 * the global isSupportQuote UI setting, read once at construction, and not on the message.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;

public class QuotePopupItem extends BasePopupItem {
    IMChat chat;
    ChatItemInterface chatItemInterface;
    public QuotePopupItem(IMChat chat, ChatItemInterface chatItemInterface){
        super("引用", ChatManager.getInstance().getImuiConfigs().isSupportQuote());
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.quoteChat(chat);
            }
        };
    }
}
