/*
 * Hooks with empty defaults; returning "" keeps the current share URL.
 */
package com.pelmetro.share.callback;

public abstract class ShareCallback
{
	public void OnClick(String type){}
	
	public String GetShareUrl(String type,String cur_shareUrl)
	{
		return "";
	};
}
