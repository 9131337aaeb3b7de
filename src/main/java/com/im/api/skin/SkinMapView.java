package com.im.api.skin;

/**
 * Map styles: the first group covers the map reading view, the group after the divider covers the
 * send and search view. Ids are int, colors String.
 */
public interface SkinMapView {
	//获取地点按钮背景
	public int mapReadMyLocBtnBgResId();
	//定位确定按钮背景
	public int locationComfirmButtonBgResId();
	//显示位置标点按钮
	public int mapReadShowPopupBtnBgResId();
	//搜索编辑框背景
	public int mapSendSearchEditBgResId();

	//地图会话标题色
	public String mapReadTitleColor();
	//详细地址色
	 public String mapReadAdressInfoColor();
	//地图会话背景色
	public String mapReadBgColor();

	//----------------------地图发送界面-------------------------------
	//搜索框字体色
	public String mapSendSearchTextColor();
	//搜索结果背景色
	public String mapSendSearchLayoutBgColor();
	//分隔线颜色
	public String mapSendSearchResultDividerColor();

	//地址信息 父item背景
	public String mapSendSearchResultItemBgColor();
	//地址 标题字体
	public String mapSendSearchResultItemTitleTextColor();
	//地址 详细地址 字体
	public String mapSendSearchResultItemAddressTextColor();
}
