/*
 * Reuses the group search and its indexList filter, but wraps each group in a
 * SearchGroupForGroActResult instead of the default result class. The CNIndex table is the same
 * single slot holding the group name, acronym and spelling. Only the result type differs from the
 * parent, so matching behaves the same.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.GroupInfo;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.manager.search.result.SearchGroupForGroActResult;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupForGroActCallable extends SearchGroupGlobalCallable {

    SearchGroupForGroActCallable(int limit, String keywords) {
        super(limit, keywords);
    }

    @Override
    public List<SearchGlobalResult<GroupInfo>> trim(List<GroupInfo> filterData) {
        // A null or empty query result becomes null, as in the parent.
        if (filterData != null && filterData.size() > 0) {
            List<SearchGlobalResult<GroupInfo>> searchGlobalResults = new ArrayList<>();
            for (GroupInfo groupInfo : filterData) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                indexes.put(0, new CNIndex(groupInfo.groupname, groupInfo.groupacronym, groupInfo.groupspell));
                SearchGlobalResult<GroupInfo> groupInfoSearchGlobalResult = new SearchGroupForGroActResult(groupInfo,
                        indexes, keywords, 2);
                searchGlobalResults.add(groupInfoSearchGlobalResult);
            }
            return searchGlobalResults;
        }
        return null;
    }
}
