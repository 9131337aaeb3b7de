/*
 * Builds and immediately shows dialogs: a loading dialog from the process_dialog layout with an
 * optional message, and a one-button CommonDialog alert that can also finish an activity. The
 * loading methods return the dialog so the caller can dismiss it later. The alerts are made
 * non-cancelable and close through their button.
 */
package com.zalnelia.app.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.base.view.PageLoadingView40;

public class DialogUtils {

    /**
     * 显示进度框
     *
     * @param context 上下文
     * @return Dialog
     */
    public static Dialog showProcessDialog(Context context) {
        // The context must be able to host a window, which in practice means an Activity rather
        // than the application context.
        Dialog dialog = new Dialog(context, R.style.Theme_Light_ProcessDialog_Blue);

        dialog.setContentView(R.layout.process_dialog);
        PageLoadingView40 pivLoading = (PageLoadingView40) dialog.findViewById(R.id.piv_loading_process);
        // The null checks let the loading view and the message view be absent from the layout
        // without a crash.
        if (pivLoading != null) {
            pivLoading.setVisibility(View.VISIBLE);
        }

        dialog.show();

        return dialog;
    }

    /**
     * 显示进度框
     *
     * @param context 上下文
     * @return Dialog
     */
    public static Dialog showProcessDialogWithMessage(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.Theme_Light_ProcessDialog_Blue);

        dialog.setContentView(R.layout.process_dialog);
        PageLoadingView40 pivLoading = (PageLoadingView40) dialog.findViewById(R.id.piv_loading_process);
        if (pivLoading != null) {
            pivLoading.setVisibility(View.VISIBLE);
        }

        // A null message is passed straight to setText.
        TextView tvProcess = (TextView) dialog.findViewById(R.id.tv_process);
        if (tvProcess != null) {
            tvProcess.setText(message);
        }

        dialog.show();

        return dialog;
    }

    public static void showAlert(Context context, String message) {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // With cancelable turned off, the button is the way out of the alert.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showAlertAndFinish(final Activity activity, String message) {
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The activity is finished only after the user presses the button, so the
                        // message stays on screen until then.
                        activity.finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
