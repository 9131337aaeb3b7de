/*
 * Supplies the friend list from the contacts database for the "通讯录" tab when no search text is
 * given. refreshData fills a cache once, and getItem maps each cached Contacts row to a new
 * TransmitContact.
 */
package com.im.kernel.transmit.provider;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;

public class DestinationsContacts extends DestinationsDataProvider {

    private ArrayList<Contacts> friends = new ArrayList<>();

    @Override
    public boolean isProvider(String title, String search) {
        return ("通讯录".equals(title) && IMStringUtils.isNullOrEmpty(search));
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        // position must lie in 0..getCount()-1, or the ArrayList throws.
        Contacts contacts = friends.get(position);
        TransmitContact contact = new TransmitContact();
        contact.searchShowType = 0;
        contact.imusername = contacts.imusername;
        contact.nickname = contacts.nickname;
        contact.remarkname = contacts.remarkname;
        contact.logourl = contacts.avatar;
        contact.searchType = "通讯录";
        return contact;
    }

    @Override
    public void refreshData(String search) {
        // Loads only while the cache is empty, so later refreshes reuse the rows and ignore the
        // search text; an empty query result is retried on the next refresh.
        if (friends.size() == 0) {
            friends.addAll(ChatManager.getInstance().getContactsDbManager().queryListFriendInfos());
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
