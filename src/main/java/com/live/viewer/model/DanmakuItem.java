/*
 * Contract for a drawable item that reports when it has left the screen.
 */
package com.live.viewer.model;

import android.graphics.Canvas;

public interface DanmakuItem {

    void draw(Canvas c);

    boolean isOutOfScreen();
}
