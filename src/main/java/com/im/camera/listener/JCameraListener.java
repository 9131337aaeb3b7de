/*
 * Receives a photo bitmap, or a video path with its first frame; CameraActivity implements it.
 */
package com.im.camera.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);
    void recordSuccess(String url, Bitmap firstFrame);
}
