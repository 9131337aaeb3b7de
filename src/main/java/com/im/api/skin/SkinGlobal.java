package com.im.api.skin;

/**
 * Style values shared across screens. Getters returning int give resource ids. String getters
 * named Color give colors, but noDataViewTipsContent returns the tip text itself, not a color.
 */
public interface SkinGlobal {
	//加载框背景色
	public int getIMTransmitProgressResId();


	//整个页面背景色
	public String getCommonPageBackgroundColor();
	//标题栏背景色
	public String getCommonTitleBackgroundColor();
	//左侧返回按钮背景色
	public int getCommonTitleLeftReturnButtonResId();
	//左侧按钮字体色
	public String getCommonTitleLeftTextColor();
	//中间按钮字体色
	public String getCommonTitleMidTextColor();
	//右侧按钮字体色
	public String getCommonTitleRightTextColor();
	//右侧更多按钮
	public int getCommonTitleRightAvatarMoreButtonResId();
	//右侧更多按钮
	public int getCommonTitleRightQChatMoreButtonResId();
	//暂无数据 界面图片
	public int noDataViewImgResId();
	//暂无数据 字体提示
	public String noDataViewTipsContent();
	//暂无数据 字体颜色
	public String noDataViewTipsTextColor();

	//单选框
	public int getSelectedResId();
	/**
	 * Pairs with getSelectedResId for the unselected radio state.
	 */
	public int getUnselectResId();
	//点击该界面是字母颜色（通讯录）
	public int getSelectedSortResId();

	//默认按钮样式
	public int getGlobalButtonResId();
	//默认按钮样式 圆圈
	public int getGlobalButtonStrokeBackgroudResId();
	//全局默认字体颜色
	public String getGlobalTextColor();

	//切换开关左侧（未开启）
	public int getSwitchOff();
	//切换开关右侧（开启）
	public int getSwitchOn();

	//关注 未开启 提示
	public int getFriendStarSettingOffResId();
	//关注 开启 提示
	public int getFriendStarSettingOnResId();

	//-----------------------dialog------------------------------------
	//弹窗 背景色
	public String dialogBgColor();
	//弹窗 背景图片
	public int dialogBgResId();
	//弹窗 标题字体色
	public String dialogTitleTextColor();
	//弹窗 描述字体色
	public String dialogDesTextColor();
	//弹窗 item字体色
	public String dialogItemTextColor();
	//弹窗 分割线颜色
	public String dialogDividerLineColor();
	//弹窗 取消字体色
	public String dialogCancelTextColor();
	//弹窗 确定字体色
	public String dialogConfirmTextColor();
}
