/*
 * Base for a contact source supplied from outside the engine. Its title becomes the section header
 * and its searchType tags results so the engine can route them back to it. Subclasses supply a
 * paged search and two actions that receive a Context.
 */
package com.im.core.manager.search.entities;

import android.content.Context;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;

public abstract class SearchContactsExternalType {

    public String title;
    public int searchType;
    public boolean supportPaging;

    public SearchContactsExternalType(String title, int searchType, boolean supportPaging) {
        this.title = title;
        this.searchType = searchType;
        this.supportPaging = supportPaging;
    }

    public abstract ArrayList<Contacts> search(String title, int page, int pageSize);

    public abstract void startMoreSearch(Context c, String keyword);

    public abstract void startResultActivity(Context c, Contacts contacts);

    /**
     * True only when the title matches exactly and the search value is non-empty.
     */
    public boolean isType(String title, String searchValue) {
        return this.title.equals(title) && !IMStringUtils.isNullOrEmpty(searchValue);
    }
}
