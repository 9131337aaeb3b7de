/*
 * Extends the contact search row with an external type whose searchType feeds the base
 * constructor, and suffixes the inherited name with the contact's department.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.entity.Contacts;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.utils.IMStringUtils;

public class SearchContactExternalResult extends SearchContactGlobalResult {

    SearchContactsExternalType externalType;

    public SearchContactExternalResult(Contacts contacts, SparseArray<CNIndex> indexSparseArray, String keyword, SearchContactsExternalType externalType) {
        super(contacts, indexSparseArray, keyword, externalType.searchType);
        this.externalType = externalType;
    }

    @Override
    public SpannableString name() {
        // Lable handling and the index spannable come from the parent. A name N with department D
        // becomes N-D, and an empty or null department returns the parent's result untouched.
        SpannableString originName = super.name();
        if (!IMStringUtils.isNullOrEmpty(getData().department)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(originName);
            ssb.append("-");
            ssb.append(getData().department);
            return new SpannableString(ssb);
        } else {
            return originName;
        }
    }

}
