/*
 * Puts a view into its own overlay window through WindowManager and lets the user drag that window
 * around the screen. Subclasses call showView or showViewWithSize to add the window, and hideView
 * to remove it. Touches on this view go to a GestureDetector. onDown records the finger's raw
 * position, and each onScroll moves the window by the distance since the last recorded position.
 * onScroll needs showViewWithSize to have set windowManager and layoutParams, and needs this view
 * to be the one in the window.
 */
package com.pelmetro.livevideo.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BaseFloatingView extends FrameLayout implements GestureDetector.OnGestureListener{
    protected final Context context;
    protected WindowManager windowManager;
    /**
     * Created by showViewWithSize; onScroll changes its x and y in place and pushes it back to the
     * window manager.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen coordinates are used, not view-relative ones, because the view itself moves under
     * the finger while it is dragged.
     */
    private float lastRawX, lastRawY;
    private GestureDetector gestureDetector;

    public BaseFloatingView(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    public BaseFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    public BaseFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    protected void showView(View view) {
        showViewWithSize(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void showViewWithSize(View view, int width, int height) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and later allow only TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use the phone and system-alert types. Every branch needs the overlay
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Without focus, the window takes no key input, and touches outside it pass to the windows
        // behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Outside touches still arrive as a single ACTION_OUTSIDE event.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(view, layoutParams);
    }

    protected void hideView() {
        if (windowManager != null) {
           // Removes this view synchronously. Clearing the manager afterwards makes a second
           // hideView do nothing.
           windowManager.removeViewImmediate(this);
        }
        windowManager = null;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        lastRawX = motionEvent.getRawX();
        lastRawY = motionEvent.getRawY();
        // Returning true makes onTouchEvent report ACTION_DOWN as consumed, so the following move
        // events still reach the detector and onScroll runs.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        float x = motionEvent1.getRawX();
        float y = motionEvent1.getRawY();
        float moveX = x - lastRawX;
        float moveY = y - lastRawY;
        // Example: last raw point (100, 200) and finger now at (130, 190) give a move of (30,
        // -10), so the window shifts 30 right and 10 up. The int fields drop fractions, and since
        // lastRawX/Y keep the exact float, each event loses its fractional part.
        layoutParams.x += moveX;
        layoutParams.y += moveY;
        windowManager.updateViewLayout(this, layoutParams);
        lastRawX = x;
        lastRawY = y;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

}
