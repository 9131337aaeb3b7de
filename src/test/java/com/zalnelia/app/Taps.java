package com.zalnelia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** The host screens' tests reach their views as a finger does. */
public final class Taps {
    private Taps() {
    }

    /** A finger's tap at the view's centre, once the screen has settled: the window hands it to whatever is drawn there. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.getRootView().draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getRootView().getWidth()), Math.max(1, view.getRootView().getHeight()), Bitmap.Config.ARGB_8888))); // pagers and lists end their scrolls in a frame
        assertTrue("nothing to tap", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
