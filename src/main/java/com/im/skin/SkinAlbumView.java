/*
 * Lists the ids and colours an album view needs, as returned by IMSkin.getSkinAlbumView(); colours
 * come as strings, resources as int ids.
 */
package com.im.skin;

public interface SkinAlbumView {

    int[] getCameraCancelandCofrimButtonResources();

    int getButtonResources();

    int getSelfColor();

    int getTextViewResources();

    int[] getCheckboxResources();

    int getAlbumSelectedResId();

    int getAlbumUnSelectedResId();

    int getPreviewboxBackShape();

    // 相册列表分割线
    String albumListDividerLineColor();

    // 右边的小箭头资源id
    int albumListItemArrowResId();

}
