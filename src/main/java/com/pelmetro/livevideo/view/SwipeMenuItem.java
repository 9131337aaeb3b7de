/*
 * Holds the look of one swipe-menu button: title, title size and color, background and width.
 * SwipeMenuHolder reads these only in its constructor, so changes made later do not reach buttons
 * already built.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row's swipe menu. */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    private Drawable background;
    /**
     * Stays 0 until setWidth is called. SwipeMenuHolder uses it directly as the button's layout
     * width.
     */
    private int width;
    private int titleSize = 14;
    /**
     * This is opaque white as ARGB. The default titleSize of 14 goes to TextView.setTextSize,
     * which takes scaled pixels.
     */
    private int titleColor = 0xFFFFFFFF;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
