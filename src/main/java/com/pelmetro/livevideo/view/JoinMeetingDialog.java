/*
 * Bottom-anchored dialog where the user types a room id and an optional password to join a
 * meeting. A confirm tap first checks that the id is non-empty. It then sends a joinChatMeeting
 * request through HttpClient2. A reply carrying both a stream id and a live id stores the live id
 * in Constants2, starts LoadingActivity and closes the dialog. Any other outcome shows a toast and
 * leaves the dialog open for another try.
 */
package com.pelmetro.livevideo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.activity.LoadingActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.RoomConfigResponse;
import com.pelmetro.livevideo.utils.AppointmentHelper;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.ToastUtils;

import java.util.HashMap;

public class JoinMeetingDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private EditText meetingIdInput;
    private EditText codeInput;
    private Button confirmButton;
    private ImageView closeButton;
    private RelativeLayout rootLayout;

    /**
     * The context is used later for toasts, for starting LoadingActivity and for the keyboard cast
     * in onClick.
     */
    public JoinMeetingDialog(Context context) {
        super(context, R.style.zb_Theme_Light_Dialog);

        this.setContentView(R.layout.zb_join_meeting_dialog);
        Window window = this.getWindow();
        window.setDimAmount(0f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        this.context = context;

        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        meetingIdInput = (EditText) findViewById(R.id.et_id);
        codeInput = (EditText) findViewById(R.id.et_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps for which AppointmentHelper.isFastClick returns true are dropped before either
        // button is handled.
        if (AppointmentHelper.isFastClick()) return;

        if (v.getId() == R.id.iv_close) {
            // The cast requires the dialog to have been built with an Activity context; any other
            // Context type throws ClassCastException here.
            CommonUtils.hideKeyboard((Activity) context, rootLayout);
            this.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            if (validateInput()) {
                joinMeeting();
            }
        }
    }

    /**
     * Resets both fields and moves focus to the id field; TypeSelectDialog calls this before
     * reshowing its single reused instance.
     */
    public void clearInputs() {
        meetingIdInput.setText("");
        codeInput.setText("");
        meetingIdInput.requestFocus();
    }

    /**
     * Only the room id is required, and whitespace alone counts as empty; the password may be
     * blank.
     */
    private boolean validateInput() {
        if (CommonUtils.isEmpty(meetingIdInput.getText().toString().trim())) {
            ToastUtils.showToast(context, "请输入会议ID");
            return false;
        }
        return true;
    }

    private void joinMeeting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "joinChatMeeting");
        params.put("service", "CompAppAndroid");
        params.put("roomId", meetingIdInput.getText().toString().trim());
        // A blank password is sent as an empty string, not left out.
        params.put("meetPwd", codeInput.getText().toString().trim());
        // Uses the user id from the LiveManager singleton, so a user must already be set there
        // before a join is attempted.
        params.put("userId", LiveManager.getInstance().getUserInfo().userid);

        HttpClient2.getInstance().getWithClass("txycommon", params,
                RoomConfigResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                RoomConfigResponse response = (RoomConfigResponse) data;
                // Success needs both streamId and zhiboId non-empty. Otherwise a server message is
                // shown if present, else a generic network error.
                if (response != null && response.data != null && !CommonUtils.isEmpty(response.data.streamId)
                        && !CommonUtils.isEmpty(response.data.zhiboId)) {
                    // The live id goes into a shared static field before LoadingActivity starts,
                    // so code reading Constants2.liveId sees the room just joined.
                    Constants2.liveId = response.data.zhiboId;
                    Intent intent = new Intent(context, LoadingActivity.class);
                    intent.putExtra("streamId", response.data.streamId);
                    intent.putExtra("micState", response.data.micState);
                    context.startActivity(intent);
                    // The dialog closes only on success, so the typed values stay for a retry
                    // after any error.
                    dismiss();
                } else if (response != null && !CommonUtils.isEmpty(response.message)) {
                    ToastUtils.showToast(context, response.message);
                } else {
                    ToastUtils.showToast(context, "网络请求失败，请稍后重试！");
                }
            }

            @Override
            public void onFailure2() {
                ToastUtils.showToast(context, "网络请求失败，请稍后重试！");
            }
        });
    }

}
