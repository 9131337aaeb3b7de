/*
 * Modal progress dialog for forwarding to several targets: it shows a count such as "2" beside
 * "/5", with a progress bar that animates between show() and cancel(). The caller fixes the total
 * at construction and pushes the current count through setProcess.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

/**
 * @功能描述 转发进度条
 */
public class IMTransmitProgressDialog extends Dialog {

    IMProgressBar pb_loading;
    TextView tv_total;
    TextView tv_pro;
    TextView tv_cancel;

    public IMTransmitProgressDialog(@NonNull Context context, int total) {
        super(context, R.style.zxchat_Theme_Light_Dialog);
        setContentView(R.layout.im_transmit_progress_dialog);
        pb_loading = findViewById(R.id.pb_loading);
        pb_loading.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getIMTransmitProgressResId());
        tv_total = findViewById(R.id.tv_total);
        tv_total.setText("/" + total);
        tv_pro = findViewById(R.id.tv_pro);
        tv_pro.setText("0");
        tv_cancel = findViewById(R.id.tv_cancel);
        // Sending the cancel text through cancel() makes sure the animation is stopped before the
        // dialog closes.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * Only the numerator changes; the total set in the constructor stays fixed.
     */
    public void setProcess(int pro){
        tv_pro.setText(String.valueOf(pro));
    }

    @Override
    public void show() {
        super.show();
        pb_loading.startAnimation();
    }

    @Override
    public void cancel() {
        pb_loading.stopAnimation();
        super.cancel();
    }
}
