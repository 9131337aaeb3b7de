/*
 * The recent-contacts counterpart of the group search provider. refreshData clears the list, sets
 * up the shared SearchEngine for a transmit search of type 5 and appends the hits when its
 * callback arrives. The inherited callback signals completion on both success and failure. getItem
 * maps each hit into a TransmitContact keyed by the contact's IM user name. No paging is offered,
 * so page is only ever reset to 0.
 */
package com.im.kernel.transmit.provider;

import com.im.core.entity.Contacts;
import com.im.core.manager.search.SearchEngine;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent-contact search results, used when the recent contacts title is open and the search text
 * is not empty.
 */
public class DestinationsSearchRecentContacts extends DestinationsDataProvider {

    /**
     * Written only inside the search callback. Positions passed to getItem index this list.
     */
    private ArrayList<SearchGlobalResult> results = new ArrayList<>();

    int page = 0;

    @Override
    public boolean isProvider(String title, String search) {
        return "最近联系人".equals(title) && !IMStringUtils.isNullOrEmpty(search);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public TransmitContact getItem(int position) {
        SearchGlobalResult result = results.get(position);
        TransmitContact contact = new TransmitContact();
        contact.isSearchResults = true;
        contact.searchShowType = 0;
        // Each result's data is cast to Contacts, and its IM user name identifies the forwarding
        // target.
        contact.imusername = ((Contacts) result.getData()).imusername;
        contact.searchType = "最近联系人";
        contact.searchName = result.name();
        contact.searchContent = result.content();
        // The styled name stays in searchName, and a plain string copy goes into nickname.
        contact.nickname = result.name().toString();
        contact.logourl = result.avatarUrl();
        return contact;
    }

    @Override
    public void refreshData(String search) {
        page = 0;
        // Emptied before the new search, so the previous results never mix with the new ones.
        results.clear();

        SearchEngine engine = SearchEngine.getInstance();
        // The shared engine keeps whatever the last caller set, so the external types, highlight
        // colour, transmit flag and search type are all set again here.
        engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
        engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        engine.setSearchForTransmit(true);
        // Type 5 selects recent contacts, where the group provider uses 2.
        engine.setSearchType(5);
        engine.search(search, page, new SearchEngine.Callback() {
            @Override
            public void onSucceed(List<SearchGlobalResult> result) {
                if (result != null && result.size() > 0) {
                    // A first item of view type 0 is dropped. For example, a list of three with
                    // that first item yields two rows.
                    if (result.get(0).getViewType() == 0) {
                        result.remove(0);
                    }
                    results.addAll(result);
                }
                // Completion is reported even when nothing was found.
                callback.onComplete();
            }
            @Override
            public void onFailed(Exception e) {
                // A failed search leaves the list empty but still ends the loading state.
                callback.onComplete();
            }
        });
    }

    @Override
    public boolean isLoadMoreEnable() {
        return false;
    }

    @Override
    public void loadMore(String search) {
    }
}
