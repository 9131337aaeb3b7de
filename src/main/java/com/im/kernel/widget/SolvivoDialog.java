/*
 * Builds a dialog's whole layout in code. A Builder collects the title, message or content view,
 * button labels, listeners and cancelable flag, and create assembles a rounded white vertical
 * column from whichever of them were set. A button is added only when its label is set. Clicking
 * it calls its listener with the dialog and its DialogInterface button constant, or dismisses the
 * dialog when there is no listener. The dialog is 280dp wide and wraps its height.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chat's prompt dialog: an optional title, a message or a custom content view, and up to two
 * buttons (positive left, negative right).
 */
public class SolvivoDialog extends Dialog {

    public SolvivoDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, which create calls later, so it is
        // made here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Dialogs can be cancelled with back or an outside touch unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SolvivoDialog create() {
            final SolvivoDialog dialog = new SolvivoDialog(context);
            float d = context.getResources().getDisplayMetrics().density;
            // 20dp in pixels: on a density-2 screen pad is 40px.
            int pad = (int) (20 * d);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * d);
            root.setBackground(bg);
            // A null title leaves out the title row, and the message then starts at the top with
            // its own padding.
            if (title != null) {
                TextView t = new TextView(context);
                t.setText(title);
                t.setTextSize(17);
                t.setTextColor(Color.BLACK);
                t.setGravity(Gravity.CENTER);
                t.setPadding(pad, pad, pad, 0);
                root.addView(t);
            }
            // A custom content view takes the place of the message; when both are set, the message
            // is not shown.
            if (contentView != null) {
                root.addView(contentView);
            } else if (message != null) {
                TextView m = new TextView(context);
                m.setText(message);
                m.setTextColor(Color.DKGRAY);
                m.setGravity(Gravity.CENTER);
                m.setPadding(pad, pad, pad, pad);
                root.addView(m);
            }
            // Buttons share the row equally through width 0 and weight 1: with two labels each
            // takes half, with one it spans the full width, and with none the row is empty.
            LinearLayout buttons = new LinearLayout(context);
            // The order of these calls sets the order in the row: positive first (left, gray),
            // negative second (right, blue).
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, Color.GRAY);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, Color.rgb(0x1E, 0x88, 0xE5));
            root.addView(buttons);
            dialog.setContentView(root, new ViewGroup.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void addButton(final Dialog dialog, LinearLayout row, String text, final DialogInterface.OnClickListener listener,
                               final int which, int color) {
            if (text == null) {
                return;
            }
            TextView b = new TextView(context);
            b.setText(text);
            b.setTextColor(color);
            b.setGravity(Gravity.CENTER);
            // The vertical padding here is 30 raw pixels, not scaled by density like the other
            // spacing.
            b.setPadding(0, 30, 0, 30);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog is closed only if that listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
