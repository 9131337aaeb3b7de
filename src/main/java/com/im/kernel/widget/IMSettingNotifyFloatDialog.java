/*
 * Shows a dialog asking for the floating-window permission. It reuses the notification dialog's
 * layout and skin styling from ChatManager, but overrides the title and body text with
 * float-window wording. The close icon only dismisses. The setting button passes the Activity kept
 * at construction to PermissionUtils.requestPermission and then dismisses the dialog. An Activity
 * is needed rather than any Context because that request call takes one.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.zalnelia.app.R;

public class IMSettingNotifyFloatDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_dialog;
    private ImageView iv_close_dialog;
    private TextView btn_setting;
    private View contentView;
    private Activity activity;
    public IMSettingNotifyFloatDialog(Activity activity) {
        super(activity, R.style.zxchat_chat_settingnotify_dialog);
        // Kept for the permission request in onClick; the dialog itself also uses it as its
        // context.
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.im_setting_notity_dialog, null);
        setContentView(contentView);
        contentView.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgResId());
        tv_dialog = (TextView) contentView.findViewById(R.id.tv_dialog);
        tv_dialog.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDesTextColor()));

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
        iv_close_dialog = (ImageView) contentView.findViewById(R.id.iv_close_dialog);
        btn_setting = (TextView) contentView.findViewById(R.id.btn_setting);
        btn_setting.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());


        iv_close_dialog.setOnClickListener(this);
        btn_setting.setOnClickListener(this);

        // The layout's default title and text are replaced after inflation, so the same layout
        // serves both dialogs.
        tv_title.setText("打开浮窗权限");
        tv_dialog.setText("收到新消息提醒更及时");
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close_dialog) {
            dismiss();
        } else if (i == R.id.btn_setting) {
            // The request call receives the stored Activity. The callback runs separately from the
            // dismiss that follows, so the dialog closes without waiting for permissionResult.
            PermissionUtils.requestPermission(activity, new OnPermissionResult() {
                @Override
                public void permissionResult(boolean success) {
                }
            });

            dismiss();
        }
    }


}
