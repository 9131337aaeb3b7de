/*
 * Shows a text with a toggle row below it that either limits the text to four lines or lets it run
 * full length. The collapsed flag lives in the caller's SparseBooleanArray, under the row position
 * passed to setText. Both setText and the toggle read and write it there, so a reused view shows
 * each row's own state. Without an array, every setText starts collapsed.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines with a "展开" (expand) toggle when longer; the collapsed state
 * of each list row is kept in the given array under the row's position.
 */
public class IMExpandableTextView extends LinearLayout {
    private static final int MAX_COLLAPSED_LINES = 4;
    private final TextView content;
    private final TextView toggle;
    /**
     * This array is owned by the caller and shared across all rows; this view only reads and
     * writes the entry for its current position.
     */
    private SparseBooleanArray states;
    private int position;

    public IMExpandableTextView(Context context) {
        this(context, null);
    }

    public IMExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        toggle = new TextView(context);
        toggle.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        addView(content);
        addView(toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state and saves it before applying it, so a later rebind of
                // this row keeps the choice.
                boolean collapsed = !isCollapsed();
                if (states != null) {
                    states.put(position, collapsed);
                }
                apply(collapsed);
            }
        });
    }

    private boolean isCollapsed() {
        // A row with no stored entry defaults to collapsed.
        return states == null || states.get(position, true);
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStates, int position) {
        this.states = collapsedStates;
        this.position = position;
        content.setText(text);
        // A text counts as long when it has more than 80 characters or more than four
        // newline-separated lines; split drops trailing empty lines, so they do not count. For
        // example, a 50-character text with 5 lines shows the toggle.
        boolean longText = text != null && (text.length() > 80 || text.toString().split("\n").length > MAX_COLLAPSED_LINES);
        toggle.setVisibility(longText ? VISIBLE : GONE);
        // A short text is always shown in full, whatever state is stored for its row.
        apply(longText && isCollapsed());
    }

    private void apply(boolean collapsed) {
        content.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        toggle.setText(collapsed ? "展开" : "收起");
    }
}
