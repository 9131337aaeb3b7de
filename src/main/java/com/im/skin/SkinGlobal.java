/*
 * Declares app-wide skin values reached through IMSkin.getSkinGlobal(): text and button styles,
 * switches, the common title bar, selection marks and empty-view content.
 */
package com.im.skin;

public interface SkinGlobal {
    // 文字主颜色
    String getGlobalTextColor();
    // 通用按钮背景
    int getGlobalButtonResId();
    // 通用边框按钮
    int getGlobalButtonStrokeBackgroudResId();

    // 置顶切换按钮为开的样式
    int getSwitchOn();
    // 置顶切换按钮为关的样式
    int getSwitchOff();

    int getEditTextBgId();

    /**
     * Title bar colours are strings, its buttons below int ids.
     */
    String getCommonTitleBackgroundColor();
    String getCommonTitleLeftTextColor();
    String getCommonTitleMidTextColor();
    String getCommonTitleRightTextColor();

    int getCommonTitleLeftReturnButtonResId();
    int getCommonTitleRightQChatMoreButtonResId();
    int getCommonTitleRightAvatarMoreButtonResId();

    int getTopFilletBgResId();

    int getSelectedResId();
    int getUnselectResId();

    /**
     * Unlike the getters around it, this returns the tip text itself; its colour comes from
     * SkinUniversal.noDataViewTipsTextColor().
     */
    String noDataViewTipsContent();
    int noDataViewImgResId();

    int getSelectedSortResId();

    int getFriendStarSettingOnResId();
    int getFriendStarSettingOffResId();

    int getChatRecordSelectorBgResId();

    // 转发进度条
    int getIMTransmitProgressResId();

    String dialogCancelTextColor();
}
