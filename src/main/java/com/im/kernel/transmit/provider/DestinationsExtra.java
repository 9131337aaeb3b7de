/*
 * Supplies the contacts of one configured select type, matched when the tab title equals that
 * type's title and the search text is empty. The contacts come from the type's getAll and are
 * cached after the first non-empty load; getItem wraps each one in a new TransmitContact.
 */
package com.im.kernel.transmit.provider;

import com.im.api.external.SelectContactsExternalType;
import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;

public class DestinationsExtra extends DestinationsDataProvider {
    private SelectContactsExternalType contactsExternalType;

    private ArrayList<Contacts> contacts = new ArrayList<>();

    public DestinationsExtra(SelectContactsExternalType type) {
        this.contactsExternalType = type;
    }

    @Override
    public boolean isProvider(String title, String search) {
        return (contactsExternalType.title.equals(title) && IMStringUtils.isNullOrEmpty(search));
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        // Items carry the "通讯录" search type, not the configured title, so they are tagged like
        // ordinary contacts.
        Contacts contacts = this.contacts.get(position);
        TransmitContact contact = new TransmitContact();
        contact.imusername = contacts.imusername;
        contact.nickname = contacts.nickname;
        contact.remarkname = contacts.remarkname;
        contact.logourl = contacts.avatar;
        contact.searchType = "通讯录";
        contact.searchShowType = 0;
        return contact;
    }

    @Override
    public void refreshData(String search) {
        // Loaded once; while the list stays empty, each refresh calls getAll again and the search
        // text is ignored.
        if (contacts.size() == 0) {
            contacts.addAll(contactsExternalType.getAll());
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
