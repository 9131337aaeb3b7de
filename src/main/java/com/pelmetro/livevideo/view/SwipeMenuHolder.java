/*
 * Builds one horizontal row of text buttons from a SwipeMenu's items, in item order, and sends
 * each button's click to a single listener along with the menu and that button's index. The owning
 * list sets a row position on the holder, so the listener can call getPosition on the holder it is
 * given to learn which row was clicked.
 */
package com.pelmetro.livevideo.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The row of menu buttons of one list row; a click reports the button index. */
public class SwipeMenuHolder extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(SwipeMenuHolder holder, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    /**
     * The listener is read when a click happens, so one set after construction still gets clicks.
     * With no listener set, clicks are dropped.
     */
    private OnItemClickListener listener;
    private int position;

    public SwipeMenuHolder(final SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            // Each pass of the loop makes its own final copy, so each button reports its own index
            // (0 for the first item) and not the value the loop ends on.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(SwipeMenuHolder.this, menu, index);
                }
            });
            // Each button takes the item's fixed width and the full height of the row.
            addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
