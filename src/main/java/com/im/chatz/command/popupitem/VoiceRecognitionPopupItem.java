/*
 * Menu entry that passes a voice message to ChatItemInterface.recognizeVoice for speech-to-text.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.kernel.interfaces.ChatItemInterface;

public class VoiceRecognitionPopupItem extends BasePopupItem {
    IMChat chat;
    ChatItemInterface chatItemInterface;


    public VoiceRecognitionPopupItem(IMChat chat, ChatItemInterface chatItemInterface){
        // Visibility comes only from the user setting getVoicetranslateVisiable, read once when
        // the item is built, and not from the chat itself.
        super("转文字",UserSettingsManager.getInstance().getVoicetranslateVisiable());
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.recognizeVoice(chat);
            }
        };
    }
}
