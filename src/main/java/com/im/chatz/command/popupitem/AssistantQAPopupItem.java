/*
 * Popup menu entry that passes the chat to ChatItemInterface.saveAssistantMessage when clicked. It
 * is shown only when the chat's form field is non-empty and starts with "l:", and
 * IMUtils.isAssistantQA also accepts the chat.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;

public class AssistantQAPopupItem extends BasePopupItem {
    private IMChat chat;
    private ChatItemInterface chatItemInterface;
    public AssistantQAPopupItem(IMChat chat,ChatItemInterface chatItemInterface){
        // The null-or-empty check comes first, so startsWith is never called on a null form.
        super("存问答",
                !IMStringUtils.isNullOrEmpty(chat.form)&&chat.form.startsWith("l:") &&IMUtils.isAssistantQA(chat));
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.saveAssistantMessage(chat);
            }
        };
    }
}
