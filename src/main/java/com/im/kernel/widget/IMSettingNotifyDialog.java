/*
 * Shows a dialog asking the user to turn on notifications. It takes its background, text colours
 * and button background from the skin held by the ChatManager singleton, and its body text from
 * the IMUI configuration. A single click handler switches on the view id: the close icon dismisses
 * the dialog, and the setting button logs an analytics event, opens the system notification
 * settings through NotificationTools and then dismisses.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.manager.notification.NotificationTools;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

public class IMSettingNotifyDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title, tv_dialog;
    private ImageView iv_close_dialog;
    private TextView btn_setting;
    private View contentView;

    public IMSettingNotifyDialog(Context context) {
        super(context, R.style.zxchat_chat_settingnotify_dialog);
        // Inflating with a null root leaves the view unattached; setContentView then installs it
        // as the dialog's content.
        contentView = LayoutInflater.from(context).inflate(R.layout.im_setting_notity_dialog, null);
        setContentView(contentView);

        contentView.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgResId());
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        // Color.parseColor throws IllegalArgumentException if the skin returns a string it cannot
        // parse, so the skin colours must be valid colour strings.
        tv_title.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
        tv_dialog = (TextView) contentView.findViewById(R.id.tv_dialog);
        tv_dialog.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDesTextColor()));
        iv_close_dialog = (ImageView) contentView.findViewById(R.id.iv_close_dialog);
        btn_setting = (TextView) contentView.findViewById(R.id.btn_setting);
        btn_setting.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());


        iv_close_dialog.setOnClickListener(this);
        btn_setting.setOnClickListener(this);


        tv_dialog.setText(ChatManager.getInstance().getImuiConfigs().getNotifySettingsTips());
    }


    @Override
    public void onClick(View v) {
        // The dialog is the listener for both buttons, so clicks are told apart by id, and ids
        // other than the two handled ones are ignored.
        int i = v.getId();
        if (i == R.id.iv_close_dialog) {
            dismiss();
        } else if (i == R.id.btn_setting) {
            FUTAnalytics.trackEvent("打开系统通知-去开启-", null);
            // The view's own context is used to open the settings screen, and the dialog closes
            // right after.
            NotificationTools.settingNotify(v.getContext());
            dismiss();
        }
    }


}
