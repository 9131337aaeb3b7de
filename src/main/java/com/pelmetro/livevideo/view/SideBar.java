/*
 * Draws a column of index labels, "定位" then A to Z, spaced evenly over the view height, and maps
 * touches to them. A touched letter is looked up through the list's SectionIndexer adapter,
 * unwrapped from any header/footer wrapper. The list then jumps to that section, offset by its
 * header count, while "定位" jumps to the top.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * The letter index beside a city list: "定位" (the current city) and A to Z. Touching a letter
 * scrolls the list to its section (the list's adapter is a SectionIndexer keyed by the letter).
 */
public class SideBar extends View {
    private static final String CURRENT = "定位";
    private String[] letters = build(true);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private int size;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static String[] build(boolean withCurrent) {
        String[] l = new String[withCurrent ? 27 : 26];
        int i = 0;
        if (withCurrent) l[i++] = CURRENT;
        for (char c = 'A'; c <= 'Z'; c++) l[i++] = String.valueOf(c);
        return l;
    }

    /** Drops the "定位" entry (when no current city is shown). */
    public void hideCurrentCityIndex() {
        letters = build(false);
        invalidate();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The screen height the letters are sized from. */
    public void setSize(int screenHeight) {
        size = screenHeight;
        // Text size is a sixtieth of the screen height but never below 18 px; for example, 1920
        // gives 32.
        paint.setTextSize(Math.max(18, screenHeight / 60f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight() / (float) letters.length;
        paint.setColor(Color.rgb(0x66, 0x66, 0x66));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            // Each baseline sits a quarter step above the bottom of its slot. With a 540 px view
            // and 27 labels the step is 20, so the first baseline is at 15.
            canvas.drawText(letters[i], getWidth() / 2f, step * (i + 1) - step / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot is the touch's fraction of the height times the label count. max(1, height)
        // avoids dividing by zero before layout. Touches outside the labels are still consumed.
        int index = (int) (event.getY() / Math.max(1, getHeight()) * letters.length);
        if (index < 0 || index >= letters.length || listView == null) return true;
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        if (CURRENT.equals(letters[index])) {
            listView.setSelection(0);
        } else if (adapter instanceof SectionIndexer) {
            // The section key is the letter's char code as an int, for example 66 for 'B', so the
            // adapter must index sections by character.
            int position = ((SectionIndexer) adapter).getPositionForSection(letters[index].charAt(0));
            if (position >= 0) listView.setSelection(position + listView.getHeaderViewsCount());
        }
        return true;
    }
}
