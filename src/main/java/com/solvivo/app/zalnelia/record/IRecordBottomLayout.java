/*
 * Callback interface through which the recording screen's bottom controls report photo, record,
 * pause, part-deletion, preview, submit and re-record actions to an implementer.
 */
package com.solvivo.app.zalnelia.record;

/**
 * 录制页下面设置
 */
public interface IRecordBottomLayout {
    void onTakePhoto();

    void onRecordStart();

    void onRecordPause();

    void onRecordButtonChanged(boolean enabled);

    void onDeleteParts(int remain, long remain_duration);

    void submitVideo();

    void onReRecord();

    void deletePic();

    void previewPic(String path);

    void deleteLastPart(boolean switchCameraBack);

    void captureingHideView(boolean isVisiable);
}
