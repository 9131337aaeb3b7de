/*
 * Searches the stored friend list for the keywords and turns each contact into a result indexed on
 * three name forms. search asks the contacts database, trim builds a SearchContactGlobalResult per
 * contact with a CNIndex table, and filter hands the list and limit to
 * CNSpellIndexFactorys.indexList. The base call() runs the steps in that order.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.Contacts;
import com.im.core.manager.IMManager;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchContactGlobalResult;
import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;

public class SearchContactGlobalCallable extends SearchGlobalCallable<Contacts> {

    SearchContactGlobalCallable(int limit, String keywords) {
        super(limit, keywords);
    }

    @Override
    public List<Contacts> search(String keywords) {
        return IMManager.getInstance().getContactsDbManager().searchFriends(keywords);
    }

    @Override
    public List<SearchGlobalResult<Contacts>> trim(List<Contacts> filterData) {
        // A null or empty query result becomes null, which is then passed on to filter.
        if (filterData != null && filterData.size() > 0) {
            List<SearchGlobalResult<Contacts>> searchGlobalResults = new ArrayList<>();
            for (Contacts contacts : filterData) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                // The slots are remark name (0), nickname (1) and prefixless name (2). The first
                // two also carry their acronym and full spelling, so each name form keeps a fixed
                // key in the table.
                indexes.put(0, new CNIndex(contacts.remarkname, contacts.remarkacronym, contacts.remarkspell));
                indexes.put(1, new CNIndex(contacts.nickname, contacts.nickacronym, contacts.nickspell));
                indexes.put(2, new CNIndex(contacts.prefixlessname, false));
                SearchGlobalResult<Contacts> contactsSearchGlobalResult = new SearchContactGlobalResult(contacts,
                        indexes, keywords, 1);
                searchGlobalResults.add(contactsSearchGlobalResult);
            }
            return searchGlobalResults;
        }
        return null;
    }

    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<Contacts>> filterresutls, int limit, String keywords) {
        // The factory uses limit 4 in the combined and forwarding searches and -1 in the
        // contact-only search.
        return CNSpellIndexFactorys.indexList(filterresutls, keywords, limit);
    }
}
