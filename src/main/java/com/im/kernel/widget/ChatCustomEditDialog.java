/*
 * Builds a rounded white dialog in code, with one text field and two equal-width buttons, and
 * sends each button press to a listener together with the current text. With no listener set,
 * either button just closes the dialog. With a listener, closing is left to the listener, which
 * receives the dialog so it can dismiss it. The listener is read at click time, so it can be set
 * at any point before the user presses a button.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

/**
 * The chat's edit dialog: a text box limited to maxLength characters, a left and a right button
 * that both report the text typed.
 */
public class ChatCustomEditDialog extends Dialog {

    public interface OnCustomDialogClickListener {
        void onLeftClick(ChatCustomEditDialog dialog, String editString);

        void onRightClick(ChatCustomEditDialog dialog, String editString);
    }

    /**
     * This stays null until setDialogClickListener is called, and while null both buttons simply
     * dismiss.
     */
    private OnCustomDialogClickListener listener;
    private final EditText editText;

    public ChatCustomEditDialog(Context context, String text, String left, String right, int maxLength) {
        this(context, text, left, right, maxLength, null);
    }

    public ChatCustomEditDialog(Context context, String text, String left, String right, int maxLength, String hint) {
        super(context, R.style.zxchat_chat_custom_dialog);
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        root.setBackground(bg);
        editText = new EditText(context);
        // A maxLength of 0 or less sets no filter, so the length is unlimited. Otherwise, typed or
        // pasted text is cut at maxLength characters.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setText(text);
        // Puts the cursor after the preset text, using the field's own length, which the length
        // filter may already have shortened.
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
        editText.setHint(hint);
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        // A null label falls back to the default text. A width of 0 with weight 1 on both buttons
        // splits the row evenly.
        buttons.addView(button(context, left == null ? "取消" : left, Color.GRAY, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, right == null ? "确定" : right, Color.rgb(0x1E, 0x88, 0xE5), false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // The dialog content is fixed at 300dp wide, and its height follows the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(Context context, String text, int color, final boolean left) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(color);
        b.setGravity(Gravity.CENTER);
        // This vertical padding is in raw pixels and is not scaled by density like the other sizes
        // here.
        b.setPadding(0, 24, 0, 24);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString();
                // The text is read at click time, so it reflects the latest edits; the listener
                // receives it even when it is empty.
                if (listener == null) {
                    dismiss();
                } else if (left) {
                    listener.onLeftClick(ChatCustomEditDialog.this, s);
                } else {
                    listener.onRightClick(ChatCustomEditDialog.this, s);
                }
            }
        });
        return b;
    }

    public void setDialogClickListener(OnCustomDialogClickListener listener) {
        this.listener = listener;
    }
}
