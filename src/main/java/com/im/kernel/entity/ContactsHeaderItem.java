package com.im.kernel.entity;

import android.content.Context;

/**
 * Serializable abstract header entry that holds a title and an icon resource id fixed at
 * construction. Each subclass decides what startActivity does with the given Context.
 */
public abstract class ContactsHeaderItem implements java.io.Serializable{

	private static final long serialVersionUID = -3363533885245154677L;

	public abstract void startActivity(Context ctx);

	public String title;
	public int iconResId;

	public ContactsHeaderItem(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}
}
