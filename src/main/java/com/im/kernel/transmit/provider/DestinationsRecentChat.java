/*
 * Builds the recent-chat list from the chat database for the "最近聊天" tab; DestFactory also hands it
 * out for every non-search request. Only single and group chats become entries: sticky ones come
 * first, the rest follow in database order, and a title row goes in front. The finished
 * TransmitContact list is cached, and getItem returns its stored objects.
 */
package com.im.kernel.transmit.provider;

import android.text.SpannableString;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;

public class DestinationsRecentChat extends DestinationsDataProvider {

    /**
     * After refreshData has run, index 0 holds the title row and all other entries are chats.
     */
    private ArrayList<TransmitContact> tempoaryContacts = new ArrayList<>();

    @Override
    public boolean isProvider(String title, String search) {
        return ("最近聊天".equals(title) && IMStringUtils.isNullOrEmpty(search));
    }

    @Override
    public int getCount() {
        return tempoaryContacts.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        return tempoaryContacts.get(position);
    }

    @Override
    public void refreshData(String search) {
        // The title row is always added, so after the first refresh the list is never empty and
        // the database is read only once per provider instance, even when it held no chats.
        if (tempoaryContacts.size() == 0) {
            //加载最近聊天，包括群聊和singlechat
            ArrayList<IMChat> chatList = ChatManager.getInstance().getChatDbManager().getChatList();
            if (chatList != null) {
                ArrayList<TransmitContact> orderContacts = new ArrayList<>();
                for (IMChat chat : chatList) {
                    TransmitContact tempSelectorTypeContact = new TransmitContact();
                    // Chats of any other type are dropped.
                    if (("singlechat".equals(chat.chattype) || "groupchat".equals(chat.chattype))) {
                        tempSelectorTypeContact.searchType = "最近聊天";
                        tempSelectorTypeContact.searchShowType = 0;
                        if ("singlechat".equals(chat.chattype)) {
                            tempSelectorTypeContact.imusername = chat.form;
                            tempSelectorTypeContact.nickname = chat.dbNickName;
                            tempSelectorTypeContact.remarkname = chat.dbRemarkName;
                            tempSelectorTypeContact.logourl = chat.dbAvatar;
                            tempSelectorTypeContact.isTop = (chat.usersticky == 1);
                        } else if ("groupchat".equals(chat.chattype)) {
                            tempSelectorTypeContact.houseid = chat.groupid;
                            // Without loaded group info, the group title becomes the name and the
                            // chat counts as not sticky.
                            if (chat.groupInfo != null) {
                                tempSelectorTypeContact.nickname = chat.groupInfo.groupname;
                                tempSelectorTypeContact.logourl = chat.groupInfo.pic;
                                tempSelectorTypeContact.isTop = (chat.groupInfo.sticky == 1);
                            } else {
                                tempSelectorTypeContact.nickname = chat.grouptitle;
                                tempSelectorTypeContact.isTop = false;
                            }
                        }
                        // Example: chats [A single, B sticky group, C other type, D sticky single]
                        // give [title, B, D, A] once the title is inserted at index 0.
                        if (tempSelectorTypeContact.isTop) {
                            tempoaryContacts.add(tempSelectorTypeContact);
                        } else {
                            orderContacts.add(tempSelectorTypeContact);
                        }
                    }
                }
                tempoaryContacts.addAll(orderContacts);
            }
            TransmitContact title = new TransmitContact();
            title.searchName = new SpannableString("最近聊天");
            // Show type 1 marks the heading; chat rows use 0.
            title.searchShowType = 1;
            tempoaryContacts.add(0, title);
        }
        callback.onComplete();
    }

    @Override
    public boolean isLoadMoreEnable() {
        return false;
    }

    @Override
    public void loadMore(String search) {
    }
}
