package com.im.kernel.transmit.provider;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;

/**
 * Recent contacts from the contacts database, matched by the recent contacts title with empty
 * search text.
 */
public class DestinationsRecentContacts extends DestinationsDataProvider {

    private ArrayList<Contacts> friends = new ArrayList<>();

    @Override
    public boolean isProvider(String title, String search) {
        return ("最近联系人".equals(title) && IMStringUtils.isNullOrEmpty(search));
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        Contacts contacts = friends.get(position);
        TransmitContact contact = new TransmitContact();
        contact.searchShowType = 0;
        contact.imusername = contacts.imusername;
        contact.nickname = contacts.nickname;
        contact.remarkname = contacts.remarkname;
        contact.logourl = contacts.avatar;
        contact.searchType = "最近联系人";
        return contact;
    }

    @Override
    public void refreshData(String search) {
        // Loaded once while empty. The search argument is ignored and later refreshes return the
        // cached list.
        if (friends.size() == 0) {
            friends.addAll(ChatManager.getInstance().getContactsDbManager().queryListRecentInfos());
        }
        // Fires synchronously on the calling thread.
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
