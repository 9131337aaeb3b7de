/*
 * Wraps the device's default camera as one shared instance per process. init creates it once from
 * the application context, and get returns it, or null before init. openDriver opens the camera if
 * needed, attaches the preview surface and starts preview; closeDriver stops the preview and
 * releases the camera. Frame requests are served only while the camera is open and previewing, and
 * the preview size only while it is open; the synchronized methods guard the camera field for
 * callers on different threads.
 */
package com.zxing.lib.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The back camera of the scanner: opens it on a surface, previews, and hands out preview frames. */
public final class CameraManager {
    private static CameraManager instance;
    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls keep the first instance. The application context is kept rather than the
        // caller's context.
        if (instance == null) instance = new CameraManager(context.getApplicationContext());
    }

    public static CameraManager get() {
        return instance;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera c = camera;
        if (c == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, which becomes an IOException here.
            c = Camera.open();
            if (c == null) throw new IOException("no camera");
            camera = c;
        }
        // Also reached when the camera is already open, so a new surface is attached and preview
        // is started again without reopening.
        c.setPreviewDisplay(holder);
        c.startPreview();
        previewing = true;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview is stopped only if it was started, then the camera is released. Clearing the
            // field makes isOpen false, and later frame requests and size queries do nothing.
            if (previewing) camera.stopPreview();
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    /** Asks for one preview frame (NV21) for the callback. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        // The callback fires for a single frame only, so every further frame needs another call.
        if (camera != null && previewing) camera.setOneShotPreviewCallback(callback);
    }

    public synchronized Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /** The centred square, 60% of the shorter side, in which codes are read. */
    public Rect getFramingRect(int width, int height) {
        // Uses integer arithmetic. For 1080 x 1920: side = 1080 * 3 / 5 = 648, left = (1080 - 648)
        // / 2 = 216, top = (1920 - 648) / 2 = 636, giving Rect(216, 636, 864, 1284).
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
