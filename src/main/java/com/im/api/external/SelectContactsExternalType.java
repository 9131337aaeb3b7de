/*
 * Abstract base for a contact-selection list: subclasses supply the contacts through getAll, and
 * the constructor stores a title and icon resource id.
 */
package com.im.api.external;

import com.im.core.entity.Contacts;

import java.util.ArrayList;

/**
 * 系统选人的列表，
 */
public abstract class SelectContactsExternalType {

    public String title;//标题
    public int iconResId;//图标id

    public abstract ArrayList<Contacts> getAll();//拿到数据

    public SelectContactsExternalType(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

}
