/*
 * Resolves tap conflicts in a TextView whose text has clickable spans, so tapping a link or
 * dragging does not also fire the view's own click. linkHit is cleared on ACTION_DOWN and set on
 * any ACTION_MOVE, or by CustomLinkMovementMethod when a touch lands on a ClickableSpan.
 * performClick then consumes the click while linkHit is set. Because the reset happens before
 * super.onTouchEvent hands the event to the movement method, a span hit on the same DOWN still
 * sets the flag.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ResolveClickConflictTextView extends AppCompatTextView {
    public boolean linkHit;

    public ResolveClickConflictTextView(Context context) {
        super(context);
    }

    public ResolveClickConflictTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResolveClickConflictTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Returning true without calling super means the OnClickListener is skipped for that
        // gesture.
        if (linkHit)
            return true;
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any move event counts, however small, so a slight drag suppresses the plain click.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            linkHit = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            linkHit = false;
        }
        return super.onTouchEvent(event);
    }

    public static class CustomLinkMovementMethod extends LinkMovementMethod {

        static CustomLinkMovementMethod sInstance;

        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getAction();

            // Only up, down and cancel are hit-tested against spans; other actions such as move go
            // to Touch for scrolling.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_CANCEL) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch into layout coordinates by removing padding and adding
                // scroll; for example x=50 with 10 px left padding and no scroll gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only the first span at the offset is used if several overlap.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // On ACTION_CANCEL over a span, nothing is clicked or selected, but the
                    // gesture is still marked as a link hit and consumed.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof ResolveClickConflictTextView)
                        ((ResolveClickConflictTextView) widget).linkHit = true;
                    return true;
                } else {
                    // Off a link, the selection is cleared and the base class still sees the
                    // event, but false is returned so the TextView's own click handling goes
                    // ahead.
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }

        /**
         * Creates one shared instance on first call and returns it from then on.
         */
        public static CustomLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new CustomLinkMovementMethod();
            return sInstance;
        }
    }
}
