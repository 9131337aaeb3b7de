/*
 * Shows the front camera in a small floating window over other apps. showCamera adds a 90 by 160
 * dp TextureView at the top end of the screen; the camera opens only when that texture becomes
 * available, and it closes when the texture is destroyed or the window is hidden. The preview
 * field is the shown state, so a second showCamera adds nothing, and stopCapture, release and
 * destroy all just hide the window.
 */
package com.pelmetro.livevideo.screen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;

import com.pelmetro.livevideo.utils.CommonUtils;

/**
 * While the anchor pushes the screen, a small floating window shows the front camera over the
 * other apps (needs the overlay permission).
 */
public class FloatingCameraView implements TextureView.SurfaceTextureListener {
    private final Context context;
    private final WindowManager windowManager;
    private TextureView preview;
    private Camera camera;

    public FloatingCameraView(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean hasCameraPermission() {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isShown() {
        return preview != null;
    }

    /** False when the window can't be shown (no overlay or camera permission). */
    public boolean showCamera() {
        // Already shown: reports success without adding a second window.
        if (preview != null) return true;
        // Needs the camera permission and, from Android M on, the overlay permission; below M the
        // overlay check is skipped.
        if (!hasCameraPermission() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return false;
        // Android O and later require TYPE_APPLICATION_OVERLAY, while older versions use
        // TYPE_PHONE; the window is not focusable, so key input stays with the windows behind it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                CommonUtils.dpToPx(context, 90), CommonUtils.dpToPx(context, 160),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(this);
        windowManager.addView(preview, lp);
        return true;
    }

    public void hideCamera() {
        closeCamera();
        if (preview != null) {
            windowManager.removeView(preview);
            preview = null;
        }
    }

    public void stopCapture() {
        hideCamera();
    }

    public void release() {
        hideCamera();
    }

    public void destroy() {
        hideCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // Index 0 is kept when no camera faces front, and with several front cameras the last
            // one wins; for example, cameras back and front give index 1.
            int front = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) front = i;
            }
            camera = Camera.open(front);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            closeCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
