/*
 * Splits the skin into five parts, one getter each, returning the interface that styles one screen
 * area.
 */
package com.im.api.skin;

public interface IMSkin {
	// 获取皮肤全局变量
	public SkinGlobal getSkinGlobal();
	// 获取ChatActivity皮肤属性
	public SkinChatActivity getSkinChatActivity();
	// 获取ChatListFragment皮肤属性
	public SkinChatListFragment getSkinChatListFragment();
	// 获取AlbumView皮肤属性
	public SkinAlbumView getSkinAlbumView();
	// 获取MapView皮肤属性
	public SkinMapView getSkinMapView();
}
