/*
 * Searches stored groups for the keywords and prepares each one for name matching. search queries
 * the contacts database, and trim wraps each GroupInfo in a SearchGroupGlobalResult. That result's
 * only index, slot 0, holds the group name with its acronym and spelling. filter matches and trims
 * through CNSpellIndexFactorys.indexList, and SearchGroupForGroActCallable extends this class,
 * overriding only trim.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.GroupInfo;
import com.im.core.manager.IMManager;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.manager.search.result.SearchGroupGlobalResult;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupGlobalCallable extends SearchGlobalCallable<GroupInfo> {

    SearchGroupGlobalCallable(int limit, String keywords) {
        super(limit, keywords);
    }

    @Override
    public List<GroupInfo> search(String keywords) {
        return IMManager.getInstance().getContactsDbManager().searchGroups(keywords);
    }

    @Override
    public List<SearchGlobalResult<GroupInfo>> trim(List<GroupInfo> filterData) {
        // A null or empty query result becomes null, which filter then receives.
        if (filterData != null && filterData.size() > 0) {
            List<SearchGlobalResult<GroupInfo>> searchGlobalResults = new ArrayList<>();
            for (GroupInfo groupInfo : filterData) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                indexes.put(0, new CNIndex(groupInfo.groupname, groupInfo.groupacronym, groupInfo.groupspell));
                SearchGlobalResult<GroupInfo> groupInfoSearchGlobalResult = new SearchGroupGlobalResult(groupInfo,
                        indexes, keywords, 2);
                searchGlobalResults.add(groupInfoSearchGlobalResult);
            }
            return searchGlobalResults;
        }
        return null;
    }

    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<GroupInfo>> filterresutls, int limit, String keywords) {
        // The factory passes limit 4 in the combined and forwarding searches and -1 in the
        // group-only searches.
        return CNSpellIndexFactorys.indexList(filterresutls, keywords, limit);
    }
}
