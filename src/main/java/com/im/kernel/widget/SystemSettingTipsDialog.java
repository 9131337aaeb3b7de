/*
 * Builds a fixed dialog in code using the custom dialog style: a message asking the user to send a
 * test push, and a row of two equal-width buttons. The left button only dismisses. The right
 * button dismisses and then calls IM.testPushMessage with the activity and a fixed title and body,
 * turning the callback result into a toast. The click handler and callback capture the activity,
 * so the toast shows on the activity that opened the dialog.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.api.IM;
import com.im.core.interfaces.IMResultCallBack;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

/**
 * Asks the user to check that push messages reach the phone: sends a test push through the chat
 * server, or closes.
 */
public class SystemSettingTipsDialog extends Dialog {

    public SystemSettingTipsDialog(final Activity activity) {
        super(activity, R.style.zxchat_chat_custom_dialog);
        float d = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * d);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        root.setBackground(bg);
        TextView message = new TextView(activity);
        message.setText("为确保及时收到消息，请发送一条测试推送，检查手机能否收到通知");
        message.setTextColor(Color.DKGRAY);
        message.setPadding(pad, pad, pad, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        // Half the 20dp padding above and below each button label.
        close.setPadding(0, pad / 2, 0, pad / 2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView test = new TextView(activity);
        test.setText("测试推送");
        test.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        test.setGravity(Gravity.CENTER);
        test.setPadding(0, pad / 2, 0, pad / 2);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request starts, so the toast reports the result after the
                // dialog is gone.
                dismiss();
                IM.testPushMessage(activity, "测试推送", "这是一条测试推送消息", new IMResultCallBack<Boolean>() {
                    @Override
                    public void onSucceed(Boolean success) {
                        // Only Boolean.TRUE counts as sent; false or null from onSucceed shows the
                        // same failure toast as onFailed.
                        IMUtils.showToast(activity, Boolean.TRUE.equals(success) ? "测试推送已发送" : "测试推送发送失败");
                    }

                    @Override
                    public void onFailed(String msg) {
                        IMUtils.showToast(activity, "测试推送发送失败");
                    }
                });
            }
        });
        // Width 0 with weight 1 splits the row in half between the close and test buttons.
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(test, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Width is 280dp, for example 840px at density 3; height wraps the message and buttons.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
