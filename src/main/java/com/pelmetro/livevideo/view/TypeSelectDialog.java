/*
 * Bottom-anchored chooser with three ways into a live session: start a normal live, start a
 * meeting, or join a meeting. Each choice closes this dialog. The first two start an appointment
 * activity with different extras. Join opens a reused JoinMeetingDialog.
 */
package com.pelmetro.livevideo.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.activity.AppointmentActivity;
import com.pelmetro.livevideo.activity.AppointmentFragmentActivity;
import com.pelmetro.livevideo.utils.PermissionUtils;

public class TypeSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private LinearLayout startNormalItem;
    private LinearLayout startMeetingItem;
    private LinearLayout joinMeetingItem;
    private ImageView closeButton;

    /**
     * Created on the first join tap and reused afterwards, which is why its inputs are cleared
     * before each show.
     */
    private JoinMeetingDialog joinMeetingDialog;

    /**
     * This dialog does not set a dim amount, so the window keeps the theme's default dimming.
     */
    public TypeSelectDialog(Context context) {
        super(context, R.style.zb_Theme_Light_Dialog);
        this.setContentView(R.layout.zb_type_select_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        this.context = context;

        initViews();
    }

    private void initViews() {
        startNormalItem = (LinearLayout) findViewById(R.id.ll_start_normal);
        startMeetingItem = (LinearLayout) findViewById(R.id.ll_start_meeting);
        joinMeetingItem = (LinearLayout) findViewById(R.id.ll_join_meeting);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        startNormalItem.setOnClickListener(this);
        startMeetingItem.setOnClickListener(this);
        joinMeetingItem.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_start_normal) {
            // The activity starts only when requestPermissions3 returns true for the camera
            // permission, with request code 10002. The dialog closes either way.
            if (PermissionUtils.requestPermissions3(context, new String[]{Manifest.permission.CAMERA}, 10002)) {
                context.startActivity(new Intent(context, AppointmentFragmentActivity.class)
                        .putExtra("liveType", 1000).putExtra("isShowScreenTypeTip", true));
            }
            this.dismiss();
        } else if (v.getId() == R.id.ll_start_meeting) {
            // Unlike the normal option, this path checks no permission and sets
            // isShowScreenTypeTip to false.
            context.startActivity(new Intent(context, AppointmentActivity.class)
                    .putExtra("liveType", 1001).putExtra("isShowScreenTypeTip", false));
            this.dismiss();
        } else if (v.getId() == R.id.ll_join_meeting) {
            if (joinMeetingDialog == null) joinMeetingDialog = new JoinMeetingDialog(context);
            // Touching outside no longer cancels the join dialog; clearInputs then wipes values
            // left from its last use.
            joinMeetingDialog.setCanceledOnTouchOutside(false);
            joinMeetingDialog.clearInputs();
            joinMeetingDialog.show();
            this.dismiss();
        } else if (v.getId() == R.id.iv_close) {
            this.dismiss();
        }
    }

}
