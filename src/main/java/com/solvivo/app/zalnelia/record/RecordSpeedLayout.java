/*
 * Builds one row of equal-width labels, where LABELS and SPEEDS are parallel by index. A tap
 * selects that index, repaints every label and reports the matching SPEEDS value to the listener.
 * The first selection is index 2, which is painted but never reported, so the recorder must
 * already start at normal speed.
 */
package com.solvivo.app.zalnelia.record;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.ugckit.module.record.interfaces.IRecordSpeedLayout;
import com.tencent.ugc.TXRecordCommon;

/**
 * The recorder's speed bar: very slow, slow, normal, fast, very fast (TXRecordCommon's RECORD_SPEED_* values, normal
 * chosen at first).
 */
public class RecordSpeedLayout extends LinearLayout implements IRecordSpeedLayout {
    /**
     * LABELS and SPEEDS must keep the same length and order, because items is sized from LABELS
     * while select indexes SPEEDS with the same index.
     */
    private static final String[] LABELS = {"极慢", "慢", "标准", "快", "极快"};
    private static final int[] SPEEDS = {TXRecordCommon.RECORD_SPEED_SLOWEST, TXRecordCommon.RECORD_SPEED_SLOW,
            TXRecordCommon.RECORD_SPEED_NORMAL, TXRecordCommon.RECORD_SPEED_FAST, TXRecordCommon.RECORD_SPEED_FASTEST};
    private final TextView[] items = new TextView[LABELS.length];
    private OnRecordSpeedListener listener;
    /**
     * Index 2 is RECORD_SPEED_NORMAL in SPEEDS.
     */
    private int selected = 2;

    public RecordSpeedLayout(Context context) {
        this(context, null);
    }

    public RecordSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(14);
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            items[i] = item;
            // A width of 0 with weight 1 gives each of the five labels an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Paints the starting highlight, since no selection event has happened yet.
        update();
    }

    @Override
    public void setOnRecordSpeedListener(OnRecordSpeedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // Choosing the same label again still repaints and reports the speed.
        selected = index;
        update();
        if (listener != null) {
            listener.onSpeedSelect(SPEEDS[index]);
        }
    }

    private void update() {
        for (int i = 0; i < items.length; i++) {
            // The selected label shows black on white, and every other label shows white on
            // transparent.
            items[i].setTextColor(i == selected ? Color.BLACK : Color.WHITE);
            items[i].setBackgroundColor(i == selected ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
