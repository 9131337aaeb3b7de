/*
 * Modal loading dialog that shows a message, or a default string resource when the message is
 * empty. The window is centered and dims what lies behind it, and outside touches don't cancel it.
 * show and dismiss swallow exceptions so calls on a dead window do not crash. Depending on
 * closeOnBack, the back key either does nothing or dismisses the dialog and finishes the host
 * activity.
 */
package com.pelmetro.livevideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetro.livevideo.R;

public class LoadingDialog extends Dialog implements android.view.View.OnClickListener {

    private String message = "";

    private boolean closeOnBack = false;

    private Context context;

    public LoadingDialog(Context context, boolean closeOnBack, String message) {
        super(context, R.style.zb_actionSheetdialog);
        this.context = context;
        this.message = message;
        this.closeOnBack = closeOnBack;
        initView();
    }

    private void initView() {
        setContentView(R.layout.zb_my_progress_dialog);
        TextView loginButton = (TextView) findViewById(R.id.login_button);
        if (TextUtils.isEmpty(message))
            message = context.getString(R.string.zb_loding_Str);
        loginButton.setText(message);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Assigning flags replaces any existing ones with FLAG_DIM_BEHIND alone, which dimAmount
        // 0.7 then shades.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        layoutParams.format = PixelFormat.TRANSPARENT;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false skips the default back handling, so the dialog stays open.
            if (!closeOnBack) {
                return false;
            } else {
                // Closing also finishes the activity, so the context must be an Activity or the
                // cast throws.
                dismiss();
                ((Activity)context).finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

}
