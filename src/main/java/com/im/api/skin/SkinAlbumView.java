/*
 * Supplies the album screen's styling: int values for selection marks, preview box, buttons and
 * checkboxes, a ColorStateList for text, and String colors for the directory list.
 */
package com.im.api.skin;

import android.content.res.ColorStateList;

public interface SkinAlbumView {
	public int getAlbumUnSelectedResId();
	public int getAlbumSelectedResId();
	public int getPreviewboxBackShape();
	
	//getSelfColor + getCameraCancelandCofrimButtonResources 作用于通用样式。
	public int getSelfColor();
	public int[] getCameraCancelandCofrimButtonResources();
	
	//相册编辑按钮
	public int getButtonResources();
	public ColorStateList getTextViewResources();
	//复选框选中
	public int[] getCheckboxResources();

	//目录列表分隔线颜色
	public String albumListDividerLineColor();
	//目录列表箭头图标
	public int albumListItemArrowResId();
}
