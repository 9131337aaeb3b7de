/*
 * Searches one configured external contact type, selected by that type's own isType check, with
 * paging where the type allows it. refreshData starts at page 0 and replaces the results; loadMore
 * fetches the next page and appends it. After each successful response, a page of at least 20
 * results keeps paging open and a shorter one closes it; isLoadMoreEnable combines this with the
 * type's supportPaging flag.
 */
package com.im.kernel.transmit.provider;

import com.im.core.entity.Contacts;
import com.im.core.manager.search.SearchEngine;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;
import java.util.List;

public class DestinationsSearchExtra extends DestinationsDataProvider {

    private SearchContactsExternalType searchContactsExternalType;

    private ArrayList<SearchGlobalResult> results = new ArrayList<>();

    int page = 0;
    /**
     * Starts true, so before the first response isLoadMoreEnable follows supportPaging alone; a
     * failed search leaves it unchanged.
     */
    boolean loadmoreEnable = true;

    DestinationsSearchExtra(SearchContactsExternalType externalType) {
        this.searchContactsExternalType = externalType;
    }

    @Override
    public boolean isProvider(String title, String search) {
        return searchContactsExternalType.isType(title, search);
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
        final Contacts contacts = (Contacts)result.getData();
        // Items are tagged with the configured type's title and read as Contacts, so that type's
        // search has to return Contacts data.
        contact.searchType = searchContactsExternalType.title;
        contact.imusername = contacts.imusername;
        contact.searchName = result.name();
        contact.searchContent = result.content();
        contact.nickname = result.name().toString();
        contact.logourl = result.avatarUrl();
        return contact;
    }

    @Override
    public boolean isLoadMoreEnable() {
        return searchContactsExternalType.supportPaging && loadmoreEnable;
    }

    @Override
    public void refreshData(String search) {
        page = 0;
        results.clear();

        SearchEngine engine = SearchEngine.getInstance();
        engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
        engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        engine.setSearchForTransmit(true);
        engine.setSearchType(searchContactsExternalType.searchType);
        engine.search(search, page, new SearchEngine.Callback() {
            @Override
            public void onSucceed(List<SearchGlobalResult> result) {
                if (result != null) {
                    // Measured before the leading entry is removed: 20 results with a view type 0
                    // head leave 19 items yet still allow load more.
                    loadmoreEnable = result.size() >= 20; //默认20条数据
                    if (result.size() > 0) {
                        if (result.get(0).getViewType() == 0) {
                            result.remove(0);
                        }
                        results.addAll(result);
                    }
                }
                callback.onComplete();
            }

            @Override
            public void onFailed(Exception e) {
                callback.onComplete();
            }
        });
    }

    @Override
    public void loadMore(String search) {
        // The page advances before the search is sent, whatever its outcome; counting from the
        // last refresh, the first loadMore asks for page 1.
        page = page + 1;
        SearchEngine engine = SearchEngine.getInstance();
        engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
        engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        engine.setSearchForTransmit(true);
        engine.setSearchType(searchContactsExternalType.searchType);
        engine.search(search, page, new SearchEngine.Callback() {
            @Override
            public void onSucceed(List<SearchGlobalResult> result) {
                if (result != null) {
                    // Later pages are appended whole; no leading view type 0 entry is removed
                    // here.
                    results.addAll(result);
                    loadmoreEnable = result.size() >= 20; //默认20条数据
                }
                callback.onComplete();
            }
            @Override
            public void onFailed(Exception e) {
                callback.onComplete();
            }
        });
    }
}
