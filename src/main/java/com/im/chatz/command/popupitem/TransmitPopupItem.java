/*
 * Menu entry that forwards a message by opening IMTransmitActivity with the chat as a Serializable
 * extra under the key "chat". It uses the same visibility rule as the multi-select entry.
 */
package com.im.chatz.command.popupitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.im.core.entity.IMChat;
import com.im.kernel.activity.IMTransmitActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;

public class TransmitPopupItem extends BasePopupItem {
    IMChat chat;
    Context context;

    public TransmitPopupItem(IMChat chat, Context context){
        // Hidden when business chat is supported or transmit is disabled in the UI config.
        // Otherwise it is shown only for messages whose falg is "1".
        super("转发",!ChatManager.getInstance().getImInterfaces().isSupportBusinessChat()
                && ChatManager.getInstance().getImuiConfigs()
                .isSupportTransmit() && "1".equals(chat.falg));
        this.chat = chat;
        this.context = context;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(context, IMTransmitActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity has to read the extra with the same "chat" key. IMChat
                // must be Serializable for putSerializable to accept it.
                bundle.putSerializable("chat",chat);
                intent.putExtras(bundle);
                IMUtils.startActivityWithAnim(context,intent);
            }
        };
    }
}
