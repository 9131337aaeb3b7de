/*
 * Builds a themed dialog from one inflated layout, with an optional title, a message or custom
 * view, a close control and one or two buttons. The Builder setters only store values; create()
 * inflates the layout and shows or hides its sections based on which values are non-null. show()
 * calls create() and then displays the result. No button click closes the dialog by itself: each
 * listener is called with the dialog and a DialogInterface button constant, and must dismiss it if
 * that is wanted.
 */
package com.zalnelia.app.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.base.R;
import com.zalnelia.app.base.util.StringUtils2;

/*
 * 弹窗
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds every setting until create() runs; setCustomLayout is the only setter that inflates
     * anything, and it does so at once with the builder's context.
     */
    public static class Builder {
        private Context mContext;
        private String title, message, negativeText, positiveText, neutralText;
        private Spanned spannedMessage;
        private DialogInterface.OnClickListener negativeListener, positiveListener, neutralListener;
        private boolean cancelable;
        private int textColor = 0;
        private View customView;

        public Builder(Context context) {
            // Dialogs can be cancelled unless setCancelable(false) is called before create().
            cancelable = true;
            this.mContext = context;
        }

        /**
         * Returns void rather than the builder, so it cannot be chained with the other setters.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public Builder setTitleRes(int title) {
            // The resource text is cast to String before being stored in the same field that
            // setTitle uses.
            this.title = (String) mContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCustomLayout(int layoutRes) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Inflated with no parent, so the view's size comes only from the LinearLayout params
            // that create() supplies when it adds the view.
            customView = layoutInflater.inflate(layoutRes, null);
            return this;
        }

        /**
         * The text decides whether a button appears, and the negative text decides which view
         * shows it (see create); the listener only decides whether a click does anything.
         */
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            neutralListener = listener;
            return this;
        }

        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(mContext, R.style.Theme_Light_Dialog);
            View layout = inflater.inflate(R.layout.solvivo_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (title != null) {
                // The title views are made visible only when a title was set through either
                // setter.
                layout.findViewById(R.id.v_below_title).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            }
            // The close control appears only when a neutral listener is set; without neutralText
            // it shows a close drawable as its background instead of text.
            if (neutralListener != null) {
                TextView tvClose = ((TextView) layout.findViewById(R.id.tv_closed_X));
                tvClose.setVisibility(View.VISIBLE);
                if (!StringUtils2.isNullOrEmpty(neutralText))
                    tvClose.setText(neutralText);
                else
                    tvClose.setBackgroundResource(R.drawable.my_checkstand_close);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            }
            // With both texts set, the positive text and listener go on tv_cancel and the negative
            // ones on tv_confirm; a view whose listener is null gets no click handler.
            if (positiveText != null && negativeText != null) {
                TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                tv_cancel.setText(positiveText);
                // A non-zero value is used as a color resource id and is applied only to
                // tv_cancel.
                if (textColor != 0) {
                    tv_cancel.setTextColor(mContext.getResources().getColor(textColor));
                }
                if (positiveListener != null) {
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
                tv_confirm.setText(negativeText);
                if (negativeListener != null) {
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else if (positiveText == null && negativeText == null) {
                // With no button text at all, both button rows are hidden, so only the close
                // control (if any) or cancelling can end the dialog.
                layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
                layout.findViewById(R.id.ll_one_button).setVisibility(View.GONE);
            } else {
                // Exactly one text is set here. Example: setNegativeButton("OK", l) alone shows
                // the single button tv_one labelled OK, which calls l with BUTTON_NEGATIVE.
                layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
                layout.findViewById(R.id.ll_one_button).setVisibility(View.VISIBLE);
                TextView tv_and = (TextView) layout.findViewById(R.id.tv_one);
                if (positiveText != null)
                    tv_and.setText(positiveText);
                else if (negativeText != null)
                    tv_and.setText(negativeText);
                // The listener is picked separately from the text: a positive listener wins
                // whenever it is non-null, even when only the negative text was set.
                if (positiveListener != null) {
                    tv_and.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else if (negativeListener != null) {
                    tv_and.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // A message takes priority over spannedMessage, and the custom view is added only when
            // neither is present.
            if (message != null || spannedMessage != null) {
                layout.findViewById(R.id.v_below_reminder).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.rl_message).setVisibility(View.VISIBLE);
                if (message != null)
                    ((TextView) layout.findViewById(R.id.tv_message)).setText(message);
                else
                    ((TextView) layout.findViewById(R.id.tv_message)).setText(spannedMessage);
            } else if (customView != null) {
                LinearLayout ll_custom = (LinearLayout) layout.findViewById(R.id.ll_custom);
                // Clears whatever ll_custom already holds so that it contains only the custom
                // view.
                ll_custom.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 10 px top gap does not scale with screen
                // density.
                lp.setMargins(0, 10, 0, 0);
                ll_custom.addView(customView, lp);
            }

            dialog.setContentView(layout);
            // Applies the builder's flag, which defaults to true.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Creates and displays the dialog in one call and returns it so the caller can dismiss it
         * later.
         */
        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
