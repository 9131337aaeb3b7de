/*
 * Special-input entry labelled "@TA ". Its before-result hook asks the chat screen to start member
 * reminding and returns false, while its after-result hook is empty.
 */
package com.im.chatz.command.basespecialinput;

import android.content.Context;
import android.content.Intent;

import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

public class BaseChatSpecialInputItemViewRemindMember extends BaseChatSpecialInputItemView {

    public BaseChatSpecialInputItemViewRemindMember(Context context, ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
        super(context, chatMoreTypeViewInterface);
    }

    @Override
    public String getDiscription() {
        // The trailing space is part of the label text shown in the row.
        return "@TA ";
    }

    @Override
    public boolean beforeChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode) {
        chatMoreTypeViewInterface.startRemindMember();
        return false;
    }

    @Override
    public void afterChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode, Intent data) {
    }
}
