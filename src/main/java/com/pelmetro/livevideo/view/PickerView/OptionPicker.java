/*
 * Builds a bottom-anchored dialog with a confirm button above a NumberPicker whose displayed
 * values are the items' string forms. Pressing the button dismisses the dialog and reports the
 * wheel's value as the first index. The listener takes three indices, but only one wheel exists,
 * so the other two are always 0.
 */
package com.pelmetro.livevideo.view.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/** A bottom picker of one list of options; "确定" reports the chosen index. */
public class OptionPicker<T> extends Dialog {
    public interface OnOptionSelectedListener {
        void onOptionSelected(int option1, int option2, int option3);
    }

    private final NumberPicker wheel;
    private OnOptionSelectedListener listener;

    public OptionPicker(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onOptionSelected(wheel.getValue(), 0, 0);
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        wheel = new NumberPicker(context);
        // Blocking descendant focus stops the wheel's text field from taking focus and opening the
        // keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window w = getWindow();
        if (w != null) w.setGravity(Gravity.BOTTOM);
    }

    public void setPicker(List<T> items) {
        // At least one slot is kept because the wheel needs a value range. An empty list therefore
        // shows a single blank entry at index 0, and the button still reports that index.
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) names[i] = String.valueOf(items.get(i));
        // Clearing the displayed values first keeps the old array, possibly shorter, from being
        // used with the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        // An out-of-range index is ignored and the current selection stays.
        if (option1 >= wheel.getMinValue() && option1 <= wheel.getMaxValue()) wheel.setValue(option1);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        setSelectOptions(option1);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
