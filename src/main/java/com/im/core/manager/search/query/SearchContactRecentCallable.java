/*
 * Runs the same pipeline as the friend search, but over the recent-contacts table. searchRecent
 * supplies ContactsRecent rows, and trim builds a SearchContactRecentResult for each with the same
 * three-slot CNIndex table. filter delegates matching and limiting to
 * CNSpellIndexFactorys.indexList.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.ContactsRecent;
import com.im.core.manager.IMManager;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchContactRecentResult;
import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;

public class SearchContactRecentCallable extends SearchGlobalCallable<ContactsRecent> {

    SearchContactRecentCallable(int limit, String keywords) {
        super(limit, keywords);
    }

    @Override
    public List<ContactsRecent> search(String keywords) {
        return IMManager.getInstance().getContactsDbManager().searchRecent(keywords);
    }

    @Override
    public List<SearchGlobalResult<ContactsRecent>> trim(List<ContactsRecent> filterData) {
        // A null or empty query result becomes null, and filter receives that null.
        if (filterData != null && filterData.size() > 0) {
            List<SearchGlobalResult<ContactsRecent>> searchGlobalResults = new ArrayList<>();
            for (ContactsRecent contactsRecent : filterData) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                // Slot 0 is the remark name and slot 1 the nickname, each with its acronym and
                // spelling. Slot 2 is the prefixless name, keeping the key layout used by the
                // friend search.
                indexes.put(0, new CNIndex(contactsRecent.remarkname, contactsRecent.remarkacronym, contactsRecent.remarkspell));
                indexes.put(1, new CNIndex(contactsRecent.nickname, contactsRecent.nickacronym, contactsRecent.nickspell));
                indexes.put(2, new CNIndex(contactsRecent.prefixlessname, false));
                SearchGlobalResult<ContactsRecent> recentSearchGlobalResult = new SearchContactRecentResult(contactsRecent,
                        indexes, keywords, 1);
                searchGlobalResults.add(recentSearchGlobalResult);
            }
            return searchGlobalResults;
        }
        return null;
    }

    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<ContactsRecent>> filterresutls, int limit, String keywords) {
        // The factory passes limit 4 from the forwarding search and -1 from
        // createRecentContactCallable.
        return CNSpellIndexFactorys.indexList(filterresutls, keywords, limit);
    }
}
