/*
 * Defines the operations a camera screen implements: show a photo or play a video, reset or
 * confirm by type, set tips, start preview, stop recording and focus at a point.
 */
package com.im.camera.view;

import android.graphics.Bitmap;

public interface CameraView {
    // 显示照片
    void showPicture(Bitmap bitmap, boolean isVertical);

    void playVideo(Bitmap firstFrame, String url);

    // 重置状态
    void resetState(int type);

    // 拍摄确认状态
    void confirmState(int type);

    // 拍摄或录像过程中提示文字设置
    void setTip(String tip);

    // 启动预览回调
    void startPreviewCallback();

    // 停止录像
    void stopVideo();

    // 手动聚焦
    boolean handlerFoucs(float x, float y);
}
