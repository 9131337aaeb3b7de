/*
 * Reuses the group search row unchanged, taking its name from the index spannable and its avatar
 * from the group pic, and showing no content line.
 */
package com.im.core.manager.search.result;

import android.util.SparseArray;

import com.im.core.entity.GroupInfo;
import com.im.core.manager.search.filter.CNIndex;

public class SearchGroupForGroActResult extends SearchGroupGlobalResult {
    public SearchGroupForGroActResult(GroupInfo data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        super(data, indexSparseArray, keyword, searchType);
    }
}
