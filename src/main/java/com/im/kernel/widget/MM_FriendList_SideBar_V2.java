/*
 * Draws a vertical column of index letters, each in an equal slice of the view's height, and maps
 * touches to those slices. A touch reports a letter to the listener and to the overlay text view
 * only when it moves into a different slice. Lifting or cancelling clears the highlight and hides
 * the overlay. The chosen index is shared between touch handling and drawing, which paints that
 * letter blue.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of the contact lists: touching a letter reports it and shows it
 * in the given overlay text view.
 */
public class MM_FriendList_SideBar_V2 extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MM_FriendList_SideBar_V2(Context context) {
        super(context);
    }

    public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the letter set and redraws; an empty array makes the bar draw nothing and ignore
     * touches.
     */
    public void setRightCharacter(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Integer slice height: a 540px view with 27 letters gives 20px per letter.
        int h = getHeight() / letters.length;
        // Text fills 80 percent of the slice but never exceeds 12dp.
        paint.setTextSize(Math.min(h * 0.8f, 12 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            // The baseline sits a quarter of the slice above its bottom edge; with h = 20, letter
            // 0 is drawn at y = 15.
            canvas.drawText(letters[i], x, h * (i + 1) - h / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch y to a slice index: y = 270 in a 540px view with 27 letters gives 13,
        // the fourteenth letter. Touches above or below the view give indices out of range, which
        // the bounds check below ignores.
        int index = letters.length == 0 || getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else if (index >= 0 && index < letters.length && index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps the gesture delivered to this view through ACTION_UP.
        return true;
    }
}
