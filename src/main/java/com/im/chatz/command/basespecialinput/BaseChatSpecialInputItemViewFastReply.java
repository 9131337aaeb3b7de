/*
 * Special-input entry labelled 常用语. Its before-result hook logs an analytics event, opens the
 * fast-reply panel through the chat callback and returns false. Its after-result hook does
 * nothing.
 */
package com.im.chatz.command.basespecialinput;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

import java.util.HashMap;

public class BaseChatSpecialInputItemViewFastReply extends BaseChatSpecialInputItemView {

    public BaseChatSpecialInputItemViewFastReply(Context context, ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
        super(context, chatMoreTypeViewInterface);
    }

    @Override
    public String getDiscription() {
        return "常用语";
    }

    @Override
    public boolean beforeChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode) {
        // The event is sent with an empty parameter map.
        FUTAnalytics.onEvent("底部-常用语-icon", new HashMap<>());
        chatMoreTypeViewInterface.showFastReply();
        return false;
    }

    @Override
    public void afterChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode, Intent data) {
    }
}
