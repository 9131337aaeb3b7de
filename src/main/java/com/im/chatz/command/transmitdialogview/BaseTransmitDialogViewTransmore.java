/*
 * Renders a one-line summary of a forwarded chat-record message in a gray 14dp TextView, prefixed
 * with "[聊天记录]" (chat record). imChat.message is parsed as a JSON array of embedded IMChat
 * entries, and msgContent may carry a cardtitle. The card title wins. Only when it is empty does
 * getTitle build one from the first embedded message: the group title, the stored group name, a
 * generic "群聊" (group chat) label, or the two participants' nicknames.
 */
package com.im.chatz.command.transmitdialogview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTransmitDialogViewTransmore implements BaseTransmitDialogView{
    private TextView tv_message;

    @Override
    public View initChildView(Context context) {
        tv_message = new TextView(context);
        tv_message.setTextColor(Color.parseColor("#FF666666"));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return tv_message;
    }

    @Override
    public void initChildViewData(IMChat imChat) {
        List<IMChat> firstChat = null;
        try {
            // A parse failure is swallowed and leaves firstChat null, so the fallback title is
            // skipped.
            firstChat = JSON.parseArray(imChat.message, IMChat.class);
        } catch (Exception e) {
        }
        String title = "";
        if (!IMStringUtils.isNullOrEmpty(imChat.msgContent)) {
            try {
                JSONObject jsonObject = new JSONObject(imChat.msgContent);
                // getString throws JSONException when cardtitle is absent; the exception is caught
                // and title stays "".
                title = jsonObject.getString("cardtitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fallback needs at least one embedded message, because only index 0 is read.
        if (IMStringUtils.isNullOrEmpty(title) && firstChat != null && firstChat.size() > 0) {
            title = getTitle(firstChat.get(0), imChat);
        }
        tv_message.setText("[聊天记录]" + title);
    }

    /**
     * Builds "<name>的聊天记录" ("<name>'s chat record"). imChat is passed in but not read here.
     */
    private String getTitle(IMChat firstChat, IMChat imChat) {
        String title = "";
        // The chat type and the title fields both come from the first embedded message.
        if (Tools.isGroupChat(firstChat)) {
            if (!IMStringUtils.isNullOrEmpty(firstChat.grouptitle)) {
                title = firstChat.grouptitle;
            } else {
                // The contacts database is consulted only when the embedded message carries no
                // grouptitle.
                GroupInfo groupInfo = ChatManager.getInstance().getContactsDbManager().queryGroupInfo(firstChat.groupid);
                if (groupInfo != null && !IMStringUtils.isNullOrEmpty(groupInfo.groupname)) {
                    title = groupInfo.groupname;
                }
            }
            if (IMStringUtils.isNullOrEmpty(title)) {
                title = "群聊";
            }
        } else {
            // For one-to-one chats the sender (form) and recipient (sendto) nicknames are joined
            // with "和" ("and").
            title = NickNameUtil.getNickName(firstChat.form) + "和" + NickNameUtil.getNickName(firstChat.sendto);
        }
        title = title + "的聊天记录";
        return title;
    }
}
