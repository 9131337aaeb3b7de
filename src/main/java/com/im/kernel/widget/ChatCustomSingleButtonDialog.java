/*
 * Builds a rounded white dialog in code, with a centred message and a single button below it.
 * Pressing the button calls the listener when one is set and leaves dismissing to it; with no
 * listener, the dialog closes itself.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

/**
 * The chat's centred message dialog with one button.
 */
public class ChatCustomSingleButtonDialog extends Dialog {

    public interface OnCustomDialogClickListener {
        void onRightClick(ChatCustomSingleButtonDialog dialog);
    }

    /**
     * Set through setDialogClickListener; it may stay null.
     */
    private OnCustomDialogClickListener listener;

    public ChatCustomSingleButtonDialog(Context context, String message, String buttonText) {
        super(context, R.style.zxchat_chat_custom_dialog);
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * d);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        root.setBackground(bg);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        // The message gets 20dp of padding on every side, scaled by the screen density.
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView);
        TextView button = new TextView(context);
        // A null button text falls back to the default label.
        button.setText(buttonText == null ? "确定" : buttonText);
        button.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open, so the listener must dismiss it if
                // it should close.
                if (listener != null) {
                    listener.onRightClick(ChatCustomSingleButtonDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(button);
        // The content is 280dp wide in pixels, and its height follows the message length.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDialogClickListener(OnCustomDialogClickListener listener) {
        this.listener = listener;
    }
}
