/*
 * Builds a themed dialog whose content is an inflated layout with up to two text buttons. Callers
 * set texts and listeners on DialogBuilder, then call create. It decides from the texts whether
 * the button row shows, wires the buttons and sizes the content. The click handlers only forward
 * the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener; closing the dialog is left to
 * that listener.
 */
package com.live.viewer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface DialogDismissListener {
		public void onDismiss2(CustomDialog dialog);
	}

	public static class DialogBuilder {
		private Context context;
		private boolean cancelable = true;

		private String positiveText;
		private String negativeText;
		private ViewGroup.LayoutParams layoutParams;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private DialogDismissListener dismissListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		public DialogBuilder positiveButton(String positive, OnClickListener positiveListener) {
			this.positiveText = positive;
			this.positiveListener = positiveListener;
			return this;
		}

		public DialogBuilder negativeButton(String negative, OnClickListener negativeListener) {
			this.negativeText = negative;
			this.negativeListener = negativeListener;
			return this;
		}

		public CustomDialog create() {
			// instantiate the dialog with the light dialog theme
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is built before the layout so that this final local can be captured by
			// the click handlers below.
			final CustomDialog dialog = new CustomDialog(context, R.style.Theme_Light_Dialog);
			// inflate the content layout
			View layout = inflater.inflate(R.layout.dialog_content_view, null);

			// With both texts set, both buttons are labeled, and each gets a handler only if its
			// own listener is non-null; a button without one ignores taps.
			if (positiveText != null && negativeText != null) {
				(layout.findViewById(R.id.ll_dialog)).setVisibility(View.VISIBLE);

				TextView ensurebtn = ((TextView) layout.findViewById(R.id.tv_ensure));
				ensurebtn.setText(positiveText);
				if (positiveListener != null) {
					ensurebtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}

				TextView cancelbtn = (TextView) layout.findViewById(R.id.tv_cancel);
				cancelbtn.setText(negativeText);
				if (negativeListener != null) {
					cancelbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else if (positiveText != null || negativeText != null) {
				(layout.findViewById(R.id.ll_dialog)).setVisibility(View.VISIBLE);
				TextView ensurebtn = ((TextView) layout.findViewById(R.id.tv_ensure));
				TextView cancelbtn = (TextView) layout.findViewById(R.id.tv_cancel);
				// With only one text set, only that button is labeled; the other keeps whatever
				// text the layout gives it.
				if (positiveText != null) {
					ensurebtn.setText(positiveText);
				} else if (negativeText != null) {
					cancelbtn.setText(negativeText);
				}
				// The handler goes to the positive button whenever positiveListener is set,
				// otherwise to the negative one, whichever text was given.
				if (positiveListener != null) {
					ensurebtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else if (negativeListener != null) {
					cancelbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				(layout.findViewById(R.id.ll_dialog)).setVisibility(View.GONE);
			}

			// Adapts the platform dismiss callback so that DialogDismissListener receives the
			// CustomDialog itself.
			if (dismissListener != null) {
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dismissListener.onDismiss2(dialog);
					}
				});
			}
			// Inflating with a null parent drops the layout root's own size attributes, so an
			// explicit size is always passed: without layoutParams it is 220 by 120, each run
			// through StringUtils2.dp2px.
			if (layoutParams != null) {
				dialog.setContentView(layout, layoutParams);
			} else {
				dialog.setContentView(layout, new ViewGroup.LayoutParams(StringUtils2.dp2px(context, 220.0F),
						StringUtils2.dp2px(context, 120.0F)));
			}

			// setCanceledOnTouchOutside(true) also turns cancelable on, so after these two calls
			// the dialog is cancelable whatever the field holds.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
