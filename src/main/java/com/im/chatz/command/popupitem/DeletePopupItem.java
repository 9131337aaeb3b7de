/*
 * Menu entry that asks ChatItemInterface to delete the chat.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;

public class DeletePopupItem extends BasePopupItem {

    IMChat chat;
    ChatItemInterface chatItemInterface;

     public DeletePopupItem(IMChat chat, ChatItemInterface chatItemInterface){
         // Shown only when IMUtils.isSupportRecall rejects the chat and falg is "1" or "2". The
         // recall entry uses the opposite of the same check, so the two are never visible
         // together.
         super("删除",!IMUtils.isSupportRecall(chat) && ("1".equals(chat.falg) || "2".equals(chat.falg)));
         this.chat = chat;
         this.chatItemInterface = chatItemInterface;
     }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.deleteChat(chat);
            }
        };
    }
}
