/*
 * Menu entry that opens multi-select mode in the chat view and marks this message as selected. The
 * mode is opened before the message is marked.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;

public class MultiSelectPopupItem extends BasePopupItem {
    IMChat chat;
    ChatItemInterface chatItemInterface;

    public MultiSelectPopupItem(IMChat chat, ChatItemInterface chatItemInterface){
        // Visible only when business chat is not supported, transmit is enabled in the UI config
        // and falg is "1". This is the same rule as the forward entry.
        super("多选",!ChatManager.getInstance().getImInterfaces().isSupportBusinessChat()
                && ChatManager.getInstance().getImuiConfigs()
                .isSupportTransmit() && "1".equals(chat.falg));
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.showMultiSelect();
                chatItemInterface.setMultiSelect(chat,true);
            }
        };
    }
}
