/*
 * Shows a bottom-anchored invite card for a live room and lets the user copy a plain-text
 * invitation. The constructor builds the window, looks up the views and binds the two click
 * targets. showMeetingInfo then fills the visible fields and, in the same pass, builds the
 * invitation text. onClick copies that text to the clipboard or closes the dialog.
 */
package com.pelmetro.livevideo.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.CommonUtils;

public class InviteDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView closeButton;
    private TextView headerText;
    private TextView titleText;
    private TextView startTimeText;
    private TextView liveIdText;
    private TextView meetingPwdText;
    private LinearLayout meetingPwdLayout;
    private TextView copyInviteText;

    private LiveRoomInfo meetingInfo;
    private ClipboardManager clipboardManager;
    /**
     * Rebuilt on every showMeetingInfo call and read only by the copy click, so showMeetingInfo
     * has to run before the copy button is pressed.
     */
    private StringBuilder inviteText;

    public InviteDialog(@NonNull Context context) {
        super(context, R.style.zb_Theme_Light_Dialog);
        this.context = context;

        this.setContentView(R.layout.zb_dialog_invite_live);
        Window window = this.getWindow();
        // A zero dim amount leaves the screen behind undimmed; full width plus bottom gravity
        // makes the dialog sit as a sheet along the bottom edge.
        window.setDimAmount(0f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);

        initViews();
        initClipboard();
        bindListeners();
    }

    private void initViews() {
        headerText = (TextView) findViewById(R.id.tv_header);
        titleText = (TextView) findViewById(R.id.tv_title);
        startTimeText = (TextView) findViewById(R.id.tv_starttime);
        liveIdText = (TextView) findViewById(R.id.tv_liveid);

        meetingPwdText = (TextView) findViewById(R.id.tv_meeting_pwd);
        meetingPwdLayout = (LinearLayout) findViewById(R.id.ll_meeting_pwd);
        copyInviteText = (TextView) findViewById(R.id.tv_copy_invite);

        closeButton = (ImageView) findViewById(R.id.iv_close);
    }

    private void initClipboard() {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        copyInviteText.setOnClickListener(this);
    }

    /**
     * Each field is shown and added to the invitation only when it is non-empty, so the clipboard
     * text and the card stay in step. For example, with only a subject and a room id set, the
     * copied text is the subject line followed by the ID line, each ending in a newline. An empty
     * field leaves its TextView with whatever text it already had.
     */
    public void showMeetingInfo(LiveRoomInfo info) {
        meetingInfo = info;

        // A fresh builder keeps lines from an earlier call out of the new invitation.
        inviteText = new StringBuilder();

        if (!CommonUtils.isEmpty(info.hostrealname)) {
            headerText.setText(info.hostrealname + "邀请你参加会议直播");
            inviteText.append(meetingInfo.hostrealname).append("邀请您参加蓝湾直播\n");
        }

        if (!CommonUtils.isEmpty(info.meetSubject)) {
            titleText.setText(info.meetSubject);
            inviteText.append("直播名称：").append(meetingInfo.meetSubject).append("\n");
        }

        if (!CommonUtils.isEmpty(info.meetTimeInfo)) {
            startTimeText.setText(info.meetTimeInfo);
            inviteText.append("直播时间：").append(meetingInfo.meetTimeInfo).append("\n");
        }

        if (!CommonUtils.isEmpty(info.chatMeetingId)) {
            liveIdText.setText(info.chatMeetingId);
            inviteText.append("会议ID：").append(meetingInfo.chatMeetingId).append("\n");
        }

        // With no password the whole password row is removed from the layout, not just emptied.
        if (!CommonUtils.isEmpty(info.meetPwd)) {
            meetingPwdLayout.setVisibility(View.VISIBLE);
            meetingPwdText.setText(info.meetPwd);
            inviteText.append("会议密码：").append(meetingInfo.meetPwd).append("\n");
        } else {
            meetingPwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            this.dismiss();
        } else if (v.getId() == R.id.tv_copy_invite) {
            // Copies whatever text the last showMeetingInfo call built, under the clip label
            // "text".
            ClipData clip = ClipData.newPlainText("text", inviteText.toString());
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }
}
