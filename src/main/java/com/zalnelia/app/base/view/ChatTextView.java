/*
 * Extends TextView with a time-based long press. It stamps the DOWN time, then fires the callback
 * once when a later MOVE or UP comes more than 200 ms after it, and reports which events it
 * consumed.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 按下超过200ms后移动或抬起时触发长按回调；设有长按回调时按下事件总被消费，其余事件仅当选中范围内有ClickableSpan时消费。
 */
public class ChatTextView extends TextView {


    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Reset on every DOWN and set when the callback fires, so it fires at most once per gesture.
     */
    public boolean longClickFired = false;
    private LongClickCallback longClickCallback;
    /**
     * Wall-clock time of the last DOWN, in milliseconds.
     */
    long downTime;



    public void setCbLongClick(LongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }


    public LongClickCallback getCbLongClick() {
        return longClickCallback;
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longClickFired = false;
            downTime = System.currentTimeMillis();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The callback is called without a null check, so one must be set before a touch can
            // last past 200 ms.
            if (!longClickFired && System.currentTimeMillis() - downTime > 200) {
                longClickFired = true;
                longClickCallback.onLongClick();
            }
        }


        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Covers a press held still, e.g. a 300 ms hold with no MOVE fires on lift.
            if (!longClickFired && System.currentTimeMillis() - downTime > 200) {
                longClickFired = true;
                longClickCallback.onLongClick();
            }
        }

        // super runs first for normal TextView handling. With a long-press callback set, DOWN is
        // reported as consumed so the rest of the gesture arrives; other events are reported as
        // consumed only when a ClickableSpan lies in the current selection; otherwise the parent
        // may handle it.
        super.onTouchEvent(event);
        // Spans are looked up only within the current selection range.
        SpannableString spannableString = new SpannableString(this.getText());
        ClickableSpan[] buttonSpans = spannableString.getSpans(this.getSelectionStart(), this.getSelectionEnd(), ClickableSpan.class);
        return buttonSpans.length != 0
                || (longClickCallback != null && event.getAction() == MotionEvent.ACTION_DOWN);
    }

    /**
     * Receives the long press detected in onTouchEvent.
     */
    public interface LongClickCallback {
        public void onLongClick();
    }
}
