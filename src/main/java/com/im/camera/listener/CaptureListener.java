/*
 * Callbacks that a capture control raises for photo taps, recording progress, zoom and errors.
 */
package com.im.camera.listener;

public interface CaptureListener {

    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
