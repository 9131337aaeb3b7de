/*
 * Modal loading dialog with a spinning IMProgressBar and a tip line, styled by a custom dialog
 * theme. show starts the spinner again each time after the dialog appears, and setTips replaces
 * the text.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;

public class IMProgressDialog extends Dialog {
    IMProgressBar pb_loading;
    TextView tv_tips;

    public IMProgressDialog(@NonNull Context context) {
        super(context, R.style.zxchat_chat_custom_dialog);
        setContentView(R.layout.im_progress_dialog);
        pb_loading = findViewById(R.id.pb_loading);
        tv_tips = findViewById(R.id.tv_tips);
    }

    public void setTips(String tips) {
        tv_tips.setText(tips);
    }

    @Override
    public void show() {
        super.show();
        pb_loading.startAnimation();
    }
}
