/*
 * Supplies the group list from the contacts database for the "群组" tab when there is no search
 * text. Groups are cached after the first load; getItem turns each GroupInfo into a
 * TransmitContact that holds the group id in houseid and carries the member count.
 */
package com.im.kernel.transmit.provider;

import com.im.core.entity.GroupInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;

public class DestinationsGroup extends DestinationsDataProvider {


    private ArrayList<GroupInfo> queryGroups = new ArrayList<>();

    @Override
    public boolean isProvider(String title, String search) {
        return ("群组".equals(title) && IMStringUtils.isNullOrEmpty(search));
    }

    @Override
    public int getCount() {
        return queryGroups.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        // position must lie in 0..getCount()-1, or the ArrayList throws.
        GroupInfo info = queryGroups.get(position);
        TransmitContact contact = new TransmitContact();
        contact.houseid = info.groupid;
        contact.nickname = info.groupname;
        contact.logourl = info.pic;
        contact.searchType = "群组";
        contact.searchShowType = 0;
        contact.groupMemberCount = info.count;
        return contact;
    }

    @Override
    public void refreshData(String search) {
        // Cached after the first non-empty query; the search argument is not used and completion
        // is signalled synchronously.
        if (queryGroups.size() == 0) {
            queryGroups.addAll(ChatManager.getInstance().getContactsDbManager().queryGroupsList());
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
