/*
 * Abstract pop-menu item: each subclass supplies an icon resource id, a display name, and the
 * click handling it runs with a Context.
 */
package com.im.kernel.entity;

import android.content.Context;

public abstract class ChatListMoreOperationPopItem {
	public abstract int getItemIconResource();

	public abstract String getItemName();

	public abstract void onClicked(Context context);
}
