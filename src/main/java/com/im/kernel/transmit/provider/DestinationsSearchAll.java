/*
 * Runs a global search for the "全部" tab and exposes each SearchGlobalResult as a TransmitContact.
 * refreshData clears old results, configures the SearchEngine singleton and starts a search; the
 * engine's callback appends results and signals DestDataCallback. getItem converts a result on
 * demand, naming its source from the numeric search type and choosing a row style from its view
 * type.
 */
package com.im.kernel.transmit.provider;

import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.manager.search.SearchEngine;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;

import java.util.ArrayList;
import java.util.List;

public class DestinationsSearchAll extends DestinationsDataProvider {

    private ArrayList<SearchGlobalResult> results = new ArrayList<>();

    int page = 0;

    @Override
    public boolean isProvider(String title, String search) {
        // Matches on title alone, so this provider serves "全部" with or without search text.
        return "全部".equals(title);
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
        String searchType = null;
        // Types 5, 1 and 2 map to the built-in tab names; any other type takes the title of the
        // configured transmit search type with the same number, or stays null if none has it.
        if (result.getSearchType() == 5) {
            searchType = "最近联系人";
        } else if (result.getSearchType()  == 1) {
            searchType = "通讯录";
        } else if (result.getSearchType()  == 2) {
            searchType = "群组";
        } else {
            //判断是不是扩展搜索
            ArrayList<SearchContactsExternalType> externalTypes = ChatManager.getInstance().getImuiConfigs().getTransmitSearchContactsExternalTypes();
            if (externalTypes != null && externalTypes.size() > 0) {
                loop:
                for (SearchContactsExternalType type : externalTypes) {
                    if (type.searchType == result.getSearchType()) {
                        searchType = type.title;
                        break loop;
                    }
                }
            }
        }
        contact.searchType = searchType;
        // View type 1 rows are destinations, with data cast to GroupInfo for groups and to
        // Contacts otherwise; view types 0 and 3 become show types 1 and 2 and carry no id. Any
        // other view type leaves searchShowType unset here.
        if (result.getViewType() == 1) {
            contact.searchShowType = 0;
            if ("群组".equals(searchType)) {
                contact.houseid = ((GroupInfo) result.getData()).groupid;
            } else {
                contact.imusername= ((Contacts) result.getData()).imusername;
            }
        } else if (result.getViewType() == 0) {
            contact.searchShowType = 1;
        } else if (result.getViewType() == 3) {
            contact.searchShowType = 2;
        }
        // name() is converted to the plain nickname and also kept as the styled searchName, so it
        // has to be non-null.
        contact.nickname = result.name().toString();
        contact.searchName = result.name();
        contact.searchContent = result.content();
        contact.logourl = result.avatarUrl();
        return contact;
    }

    @Override
    public void refreshData(String search) {
        page = 0;
        results.clear();
        // Empty text completes at once with the list left cleared.
        if (IMStringUtils.isNullOrEmpty(search)) {
            this.callback.onComplete();
        } else {
            // Every setter is written before searching, since the other search providers write the
            // same setters on the same instance with other search types.
            SearchEngine engine = SearchEngine.getInstance();
            engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
            engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
            engine.setSearchForTransmit(true);
            engine.setSearchType(6);
            engine.search(search, page, new SearchEngine.Callback() {
                @Override
                public void onSucceed(List<SearchGlobalResult> result) {
                    results.addAll(result);
                    callback.onComplete();
                }
                @Override
                public void onFailed(Exception e) {
                    callback.onComplete();
                }
            });
        }
    }

    @Override
    public boolean isLoadMoreEnable() {
        return false;
    }

    @Override
    public void loadMore(String search) {
    }
}
