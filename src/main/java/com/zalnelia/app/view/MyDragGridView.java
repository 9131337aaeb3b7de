package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The publish screen's photo grid. Its owner keeps it disabled, so no drag ever starts and rows are
 * laid out as a plain grid; the adapter asks {@link #isDragging()} to hide the cover flag and footer
 * during a drag.
 */
public class MyDragGridView extends GridView {
    private boolean dragging;

    public MyDragGridView(Context context) {
        super(context);
    }

    public MyDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDragging() {
        return dragging;
    }
}
