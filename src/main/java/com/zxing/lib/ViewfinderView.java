/*
 * Paints the scanner overlay from the CameraManager's framing rectangle for the view's current
 * size. Four translucent black bands cover everything outside the square, and a green outline 4 px
 * wide marks its edge. Nothing is drawn until setCameraManager has been called, and drawViewfinder
 * only invalidates the view so that it repaints.
 */
package com.zxing.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.lib.camera.CameraManager;

/** Darkens the camera preview around the square the scanner reads, and frames that square. */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect(getWidth(), getHeight());
        if (frame == null) return;
        paint.setStyle(Paint.Style.FILL);
        // Black at alpha 0x60 (96 of 255), so the preview still shows through the bands.
        paint.setColor(0x60000000);
        // The bands are a full-width strip above, the two sides level with the frame, and a
        // full-width strip below. Together they cover the view outside the frame with no overlap.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        // The stroke is centred on the frame's edges, so half of its 4 px falls inside the area
        // that is read.
        canvas.drawRect(frame, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
