/*
 * Menu entry that copies the message text, chat.message, to the system clipboard as an unlabelled
 * plain-text clip. It is always visible.
 */
package com.im.chatz.command.popupitem;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.im.core.entity.IMChat;

public class CopyPopupItem extends BasePopupItem {
    IMChat chat;
    Context context;
    public CopyPopupItem(IMChat chat, Context context){
        super("复制");
        this.chat = chat;
        this.context = context;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                // The new clip replaces whatever the primary clip held before. The context is used
                // only to reach the clipboard service.
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null,chat.message);
                clipboardManager.setPrimaryClip(clipData);
            }
        };
    }
}
