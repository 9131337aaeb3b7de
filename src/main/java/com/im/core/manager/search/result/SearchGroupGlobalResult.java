/*
 * Shows a GroupInfo as a search row with the index spannable as the name, the group's pic as the
 * avatar and no content line; time() keeps the base class's null.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.entity.GroupInfo;
import com.im.core.manager.search.filter.CNIndex;

public class SearchGroupGlobalResult extends SearchGlobalResult<GroupInfo> {

    public SearchGroupGlobalResult(GroupInfo data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        super(data, indexSparseArray, keyword, searchType);
    }

    @Override
    public SpannableString name() {
        return getIndexSpannable();
    }

    @Override
    public String avatarUrl() {
        return getData().pic;
    }

    @Override
    public SpannableStringBuilder content() {
        return null;
    }
}
