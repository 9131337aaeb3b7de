/*
 * Draws a vertical index of '#' and A–Z. A touch or drag maps the finger's y to one of these 27
 * letters, asks the list's SectionIndexer adapter for that section's first row, and scrolls the
 * ListView there. A listener hears each letter selected and the lifting of the finger. setListView
 * must be called before any touch, with an adapter that implements SectionIndexer. setSize should
 * run before drawing, because it sets both the slot height used for touches and the text-size
 * bucket used in onDraw.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.zalnelia.app.R;

public class SideBar extends View {
    private char[] indexChars;
    private SectionIndexer sectionIndexer = null;
    private ListView listView;
    private float itemHeight;//单个字母的高度
    private OnTouchChangedListener touchListener;

    private int screenHeight;

    public SideBar(Context context) {
        super(context);
        // Each constructor sets a default slot of 25 pixels until setSize replaces it.
        itemHeight = 25;

        initIndexChars();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 25;

        initIndexChars();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = 25;

        initIndexChars();
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        this.touchListener = listener;
    }

    /**
     * 初始化要显示的字母数组
     */
    private void initIndexChars() {
        indexChars = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    }

    public void setListView(ListView _list) {
        listView = _list;

        // Cast here, then looked up again on touch if still null.
        sectionIndexer = (SectionIndexer) listView.getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // The slot is found by truncating y to whole pixels and dividing by the slot height. With
        // a 25px slot, y = 130 gives 5, which is 'E'.
        int index = (int) ((int) event.getY() / itemHeight);

        // Touches above or below the bar clamp to '#' or 'Z'.
        if (index >= indexChars.length) {
            index = indexChars.length - 1;
        } else if (index < 0) {
            index = 0;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (sectionIndexer == null) {
                sectionIndexer = (SectionIndexer) listView.getAdapter();
            }

            // The char widens to its int code, so the adapter receives, for example, 65 for 'A',
            // not the array index 1.
            int position = sectionIndexer.getPositionForSection(indexChars[index]);
            // A letter with no rows leaves the list where it is and fires no letter callback, but
            // the event is still consumed.
            if (position == -1) {
                return true;
            }

            listView.setSelection(position);
            if (touchListener != null) {
                touchListener.onLetterChanged(indexChars[index]);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null) {
                touchListener.onTouchEnd();
            }
        }

        // Always true, so the view keeps getting the MOVE and UP events of a gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.city3));

        // Picks the text size in pixels from the height given to setSize: exactly 270 gives 7, up
        // to 430 gives 10, up to 804 gives 20, and anything else, including the unset 0, gives 25.
        if (screenHeight == 270) {
            paint.setTextSize(7);
        } else if (270 < screenHeight && screenHeight <= 430) {
            paint.setTextSize(10);
        } else if (430 < screenHeight && screenHeight <= 804) {
            paint.setTextSize(20);
        } else {
            paint.setTextSize(25);
        }

        paint.setTextAlign(Paint.Align.CENTER);

        // Integer division of the width, so odd widths round down by half a pixel.
        float startX = getMeasuredWidth() / 2;

        for (int i = 0; i < indexChars.length; i++) {
            // Each letter's baseline sits at the bottom of its slot, at (i + 1) × itemHeight, so
            // '#' ends at the first slot height.
            canvas.drawText(String.valueOf(indexChars[i]), startX, itemHeight + i * itemHeight, paint);
        }

        super.onDraw(canvas);
    }

    public interface OnTouchChangedListener {
        public void onLetterChanged(char letter);

        public void onTouchEnd();
    }

    public void setSize(int screenHeight){
        // Divides the screen height into 34.8 slots. For example, 870px gives a 25px slot per
        // letter.
        itemHeight = (float)((float)screenHeight / 34.8);   //手机屏幕总元素的个数计算拿到字母的高度
        this.screenHeight = screenHeight;
    }

}
