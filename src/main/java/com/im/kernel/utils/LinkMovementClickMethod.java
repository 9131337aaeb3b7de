/*
 * Makes ClickableSpans in a TextView respond only to quick taps. A press on a link selects its
 * text and records the time, and the release fires the first span under the finger only if it
 * comes within CLICK_DELAY of that press. Touches outside any span clear the selection and go to
 * LinkMovementMethod.
 */
package com.im.kernel.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {

    private final long CLICK_DELAY = 500;//时间间隔
    private long lastClickTime = 0;//保存上一次点击事件

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is removed and scroll added to get layout coordinates: a touch at x 50 with
            // 20 px left padding and 100 px horizontal scroll maps to x 130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // lastClickTime is the time of the last press on a link, so holding 500 ms or
                    // longer consumes the release without clicking.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                        // 只有两次点击时间差小于一个预定的值的时候，再相应点击事件
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }

                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
