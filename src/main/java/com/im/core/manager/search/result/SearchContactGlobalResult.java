/*
 * Turns a Contacts entry into a search row whose name and secondary line depend on the lable set
 * on the base class and on which of remarkname and nickname are filled. name() and content()
 * branch on the same values. A row therefore shows either the index spannable alone as its name,
 * or another name with the index spannable beneath it after a prefix, and it never puts the index
 * spannable in both places.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.entity.Contacts;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;

public class SearchContactGlobalResult extends SearchGlobalResult<Contacts> {
    public SearchContactGlobalResult(Contacts data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        super(data, indexSparseArray, keyword, searchType);
    }

    @Override
    public SpannableString name() {
        // Lable 0, which is also the value before setLable is called, and any value outside 0 to 2
        // both use the index spannable as the name.
        switch (getLable()) {
            case 0:
                return getIndexSpannable();
            case 1:
                return IMStringUtils.isNullOrEmpty(getData().remarkname) ? getIndexSpannable() : new SpannableString(getData().remarkname);
            case 2:
                return IMStringUtils.isNullOrEmpty(getData().remarkname) && IMStringUtils.isNullOrEmpty(getData().nickname) ? getIndexSpannable() : new SpannableString(NickNameUtil.getNickName(getData()));
        }
        return getIndexSpannable();
    }

    @Override
    public String avatarUrl() {
        return getData().avatar;
    }

    @Override
    public SpannableStringBuilder content() {
        // Each case returns null exactly when name() fell back to the index spannable, which keeps
        // the two methods in step; change both together.
        switch (getLable()) {
            case 0:
                return null;
            case 1:
                if (!IMStringUtils.isNullOrEmpty(getData().remarkname)) {
                    SpannableStringBuilder noteStr = new SpannableStringBuilder();
                    noteStr.append("昵称：").append(getIndexSpannable());
                    return noteStr;
                } else {
                    return null;
                }
            case 2:
                if (IMStringUtils.isNullOrEmpty(getData().nickname) && IMStringUtils.isNullOrEmpty(getData().remarkname)) {
                    return null;
                } else {
                    SpannableStringBuilder noteStr = new SpannableStringBuilder();
                    noteStr.append("用户名：").append(getIndexSpannable());
                    return noteStr;
                }
        }
        return null;
    }
}
