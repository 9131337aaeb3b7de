/*
 * Menu entry that offers a fresh parse of a link message, and its click goes to
 * ChatItemInterface.reparseLink. Visibility is worked out once by a static check on the chat's
 * command, text and stored parse result.
 */
package com.im.chatz.command.popupitem;

import com.google.gson.Gson;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.CommandZChat;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;

public class ReparseLinkPopupItem extends BasePopupItem {

    IMChat chat;
    ChatItemInterface chatItemInterface;

    public ReparseLinkPopupItem(IMChat chat,ChatItemInterface chatItemInterface) {
        // getVisibility has to be static because it runs inside the super constructor call, before
        // this instance's fields are assigned.
        super("重新解析",getVisibility(chat));
        this.chat = chat;
        this.chatItemInterface = chatItemInterface;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                chatItemInterface.reparseLink(chat);
            }
        };
    }

    /**
     * Returns true only when the command maps to CommandZChat, the message is a non-empty bare
     * URL, and msgContent is non-empty and differs from it. That msgContent must also parse as
     * ParsedURLInfo with parseStatus "0". A parse exception is logged and leads to false.
     */
    private static boolean getVisibility(IMChat chat){
        if(CommandControl.getCommandEntityByCommand(chat) instanceof CommandZChat
                && !IMStringUtils.isNullOrEmpty(chat.message) && !IMStringUtils.isNullOrEmpty(chat.msgContent)
                && !chat.msgContent.equals(chat.message) && IMUtils.isOnlyUrl(chat.message)){
            ParsedURLInfo parsedURLInfo = null;
            try{
                parsedURLInfo = new Gson().fromJson(chat.msgContent,ParsedURLInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(parsedURLInfo != null && "0".equals(parsedURLInfo.parseStatus)){
                return true;
            }
        }
        return false;
    }
}
