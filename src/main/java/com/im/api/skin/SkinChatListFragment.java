/*
 * Supplies the chat list page's styling: page and tag colors, the ignore icon, normal and sticky
 * item backgrounds, text and divider colors, and the popup's backgrounds and text color.
 */
package com.im.api.skin;

public interface SkinChatListFragment {
	//页面背景色
	public String chatListPageBgColor();
	public String chatListTagDefaltBgColor();
	public String chatListTagDefaltTextColor();

	//忽略 按钮图标
	public int chatListIgnoreIconResId();

	public int chatListItemBgResId();
	public int chatListItemStickyBgResId();

	//昵称颜色
	public String chatListNameTextColor();
	//时间颜色
	public String chatListTimeTextColor();
	//内容颜色
	public String chatListDescriptionTextColor();
	//分割线颜色
	public String chatListDividerLineColor();

	//长按弹出窗口背景色
	public int chatListPopupItemPressedBgResId();
	public int chatListPopupWinBgResId();
	public String chatListPopupWinTextColor();
}
