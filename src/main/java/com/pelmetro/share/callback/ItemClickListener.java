package com.pelmetro.share.callback;

import com.pelmetro.share.model.ShareItem;

/**
 * Listener for share item clicks
 *
 */
public interface ItemClickListener
{
	/**
	 * Callback method to be invoked when a share item is clicked
	 * 
	 * @param item
	 *            the item which is clicked
	 */
	void onItemClick(ShareItem item);
}
