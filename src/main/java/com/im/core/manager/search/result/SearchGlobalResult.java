/*
 * Base for every search-result row. It holds the matched entity, an index array, the keyword and
 * the search type, plus a lable and an index spannable that callers set after construction and
 * subclasses read in name() and content(). The data constructor fixes viewType at 1. The other
 * constructor takes any viewType and leaves data and the index array null, so getData() returns
 * null for rows built with it.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.common.IMConstants;
import com.im.core.manager.search.filter.CNIndex;

import java.io.Serializable;

public abstract class SearchGlobalResult<T> implements IMConstants, Serializable {

    private T data;

    private SparseArray<CNIndex> indexSparseArray;
    /**
     * Holds 0 until setLable is called; the contact subclasses branch on 0, 1 and 2.
     */
    private int lable;//标识,区分显示

    /**
     * Null until setIndexSpannable is called; subclasses return or wrap this value in name() and
     * content().
     */
    private SpannableString indexSpannable;//显示内容的spannablestring

    private int viewType;//显示的类型

    private String keyword;
    private int searchType;

    public SearchGlobalResult(T data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        this.data = data;
        this.indexSparseArray = indexSparseArray;
        this.viewType = 1;
        this.keyword = keyword;
        this.searchType = searchType;
    }

    public SearchGlobalResult(int viewType, String keyword, int searchType) {
        this.viewType = viewType;
        this.keyword = keyword;
        this.searchType = searchType;
    }

    public SparseArray<CNIndex> getIndexSparseArray() {
        return indexSparseArray;
    }

    public abstract SpannableString name();

    public abstract String avatarUrl();

    public SpannableStringBuilder content() {
        return null;
    }

    public String time() {
        return null;
    }

    public T getData() {
        return data;
    }

    public int getLable() {
        return lable;
    }

    public void setLable(int lable) {
        this.lable = lable;
    }

    public SpannableString getIndexSpannable() {
        return indexSpannable;
    }

    public void setIndexSpannable(SpannableString indexSpannable) {
        this.indexSpannable = indexSpannable;
    }

    public int getViewType() {
        return viewType;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getSearchType() {
        return searchType;
    }
}
