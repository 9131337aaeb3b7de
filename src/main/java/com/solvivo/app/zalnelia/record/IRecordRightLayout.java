package com.solvivo.app.zalnelia.record;

/**
 * 录制页右面设置
 */
public interface IRecordRightLayout {
    /**
     * 显示美颜效果设置界面
     */
    void onShowBeautyPanel();

    /**
     * 显示变速设置界面
     */
    void onShowSpeedPanel();
}
