/*
 * Immutable pairing of a search result with the label it was matched against and a styled
 * SpannableString of that label for display.
 */
package com.im.core.manager.search.filter;

import android.text.SpannableString;

import com.im.core.manager.search.result.SearchGlobalResult;

import java.io.Serializable;

public class CNSpellIndex<T> implements Serializable {

    public final String lable;
    public final SpannableString indexSpannable;
    public final SearchGlobalResult<T> searchGlobalResult;
    public CNSpellIndex(SearchGlobalResult<T> searchGlobalResult, String lable, SpannableString indexSpannable) {
        this.searchGlobalResult = searchGlobalResult;
        this.lable = lable;
        this.indexSpannable = indexSpannable;
    }
}
