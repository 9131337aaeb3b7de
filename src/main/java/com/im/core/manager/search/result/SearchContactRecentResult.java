/*
 * Builds a search row from a ContactsRecent entry with the same lable-driven choice as the contact
 * row. Lable 1 prefers remarkname, and lable 2 prefers the NickNameUtil name when a remark or
 * nickname exists; otherwise the index spannable is the name. When a different name is chosen,
 * content() shows the index spannable after a prefix so the matched text stays visible.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.entity.ContactsRecent;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;

public class SearchContactRecentResult extends SearchGlobalResult<ContactsRecent> {
    public SearchContactRecentResult(ContactsRecent data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        super(data, indexSparseArray, keyword, searchType);
    }

    @Override
    public SpannableString name() {
        switch (getLable()) {
            case 0:
                return getIndexSpannable();
            case 1:
                return IMStringUtils.isNullOrEmpty(getData().remarkname) ? getIndexSpannable() : new SpannableString(getData().remarkname);
            case 2:
                // Both remark and nickname must be empty for the fallback; one non-empty field is
                // enough to ask NickNameUtil for the name.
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
        switch (getLable()) {
            case 0:
                return null;
            case 1:
                // With lable 1 and remark R, the name is R and this line reads the nickname prefix
                // followed by the index spannable. Without a remark the index spannable is already
                // the name, so null is returned.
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
