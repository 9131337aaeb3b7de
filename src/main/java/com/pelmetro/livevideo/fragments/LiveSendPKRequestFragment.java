/*
 * Lets a host enter another host's id and looks up that host's profile before reporting it, so a
 * PK (linked-mic) session can start. Tapping the id field opens a WriteIdDialogFragment, and every
 * text change there is copied into the id field. The OK button checks the id against the creator
 * id from the arguments, then starts a single lookup guarded by pkPending. A profile that passes
 * the checks swaps the edit form for the loading layout, fills in the avatar and name, and calls
 * HostSelectListener.onHostResolved. Failures restore the edit form and show a toast, and tapping
 * the blank area hides the fragment through HanddlePKRequestManager when a listener is set.
 */
package com.pelmetro.livevideo.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.pelmetro.livevideo.http.HttpClient2;
import com.welvitra.HanddlePKRequestManager;

import java.util.HashMap;

/**
 * 主播选取界面
 */
public class LiveSendPKRequestFragment extends BaseFragment {

    /**
     * Profile from the last accepted lookup; set only when applystatus is "1".
     */
    private ApiResponse.UserProfile hostDetail;
    private View rootView4;
    private Context context;
    private TextView titleText;
    private LinearLayout editLayout;
    private TextView tipText;
    private TextView idInput;
    private LinearLayout loadingLayout3;
    private CustomRoundImageView avatarView;
    private TextView loadingText;
    private RelativeLayout blankLayout;
    private TextView nameText;
    private TextView okText;

    /**
     * Created on the first showWriteIdDialog call and reused afterwards, so its initial id, height
     * and listener come from that first call.
     */
    private WriteIdDialogFragment writeIdDialog;

    /**
     * Latest dialog text; it is also copied into idInput, and idInput is what the OK button
     * actually sends.
     */
    private String enteredId;
    /**
     * The current user's id from argument key "createuserid"; the OK button compares it with the
     * entered id to refuse a PK with oneself.
     */
    private String createUserId;

    // 是否有等待中的PK请求
    private boolean pkPending = false;
    /**
     * The OK button starts a lookup only when this is set, and the success path of
     * requestHostDetail then calls it directly.
     */
    private HostSelectListener listener;

    public void setListener(HostSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the id read from idInput when the response arrives, and the display name chosen by
     * the nickname, username, realname fallback.
     */
    public interface HostSelectListener {
        void onHostResolved(String hostUserId, String nickname);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for showWriteIdDialog, which finds the hosting activity from it, and for
        // HanddlePKRequestManager.hideFragment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews looks views up in rootView4, so the layout must be inflated before it runs.
        rootView4 = inflater.inflate(R.layout.zb_request_pk, container, false);
        readArguments();
        initViews();
        return rootView4;
    }

    private void readArguments() {
        Bundle args = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        createUserId = args.getString("createuserid");
    }

    private void initViews() {


        blankLayout = (RelativeLayout) rootView4.findViewById(R.id.rl_blank);
        titleText = (TextView) rootView4.findViewById(R.id.tv_zb_pk_title);
        editLayout = (LinearLayout) rootView4.findViewById(R.id.ll_zb_pk_edit);
        tipText = (TextView) rootView4.findViewById(R.id.tv_zb_pk_tishi);
        idInput = (TextView) rootView4.findViewById(R.id.et_zb_pk_id);
        loadingLayout3 = (LinearLayout) rootView4.findViewById(R.id.ll_zb_pk_loading);
        avatarView = (CustomRoundImageView) rootView4.findViewById(R.id.iv_zb_pk_img);
        nameText = (TextView) rootView4.findViewById(R.id.tv_zb_pk_name);
        loadingText = (TextView) rootView4.findViewById(R.id.tv_zb_pk_loading);
        okText = (TextView) rootView4.findViewById(R.id.tv_zb_pk_ok);

        bindListeners();
    }

    private void bindListeners() {
        // A clickable root consumes taps on empty parts of the panel, so they do not reach views
        // underneath.
        rootView4.setClickable(true);
        okText.setOnClickListener(clickListener);
        blankLayout.setOnClickListener(clickListener);
        // The id field is not edited in place; tapping it opens the input dialog instead.
        idInput.setOnClickListener(clickListener);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 获取主播信息。
     */
    private void requestHostDetail(String hostid) {
        // Requests GetHostDetail for the entered id; getWithClass parses the reply as ApiResponse.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetHostDetail");
        params.put("userid", hostid);
        params.put("service", "CompAppAndroid");
        params.put("deleted", "0");

        // Only a profile with applystatus "1" and isYy "1" is shown and reported; isYy other than
        // "1" toasts and clears pkPending, leaving the layouts as they are.
        HttpClient2.getInstance().getWithClass("txyhost", params, ApiResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiResponse response = (ApiResponse) result;
                // Only code "000000" counts as success; any other code, or a null response, takes
                // the failure branch.
                if (response != null && "000000".equals(response.code)) {

                    if (response.data != null && !CommonUtils.isEmpty(response.data.applystatus) && "1".equals(response.data.applystatus)) {
                        hostDetail = response.data;
                        if ("1".equals(hostDetail.isYy)) {
                            showLoading(false);
                            // Name fallback, e.g. nickname "" and username "abc" gives "abc"; both
                            // empty gives realname. showHostDetail uses the same rule.
                            String name = CommonUtils.isEmpty(hostDetail.nickname) ? CommonUtils.isEmpty(hostDetail.username) ? hostDetail.realname : hostDetail.username : hostDetail.nickname;
                            // showLoading(false) leaves pkPending true, so the OK button cannot
                            // start another lookup after a host has been resolved.
                            listener.onHostResolved(idInput.getText().toString(), name);
                            showHostDetail(hostDetail);
                        } else {
                            pkPending = false;
                            showToast("未找到该用户");
                        }

                    } else {
                        // Missing data or applystatus other than "1": showLoading(true) brings
                        // back the edit form and clears pkPending so the user can retry.
                        showLoading(true);
                        showToast("获取主播信息失败，请稍后重试");
                    }
                } else {
                    showLoading(true);
                    showToast("获取主播信息失败，请稍后重试");
                }

            }

            @Override
            public void onFailure2() {
                // On a network failure the form is restored and pkPending is cleared, the same as
                // for a bad response.
                showLoading(true);
                showToast("获取主播信息失败，请稍后重试");
            }


        });
    }

    /**
     * Only fills the name and avatar; which layout is visible is decided separately by
     * showLoading.
     */
    private void showHostDetail(ApiResponse.UserProfile info) {
        if (CommonUtils.isEmpty(info.nickname)) {
            if (CommonUtils.isEmpty(info.username)) {
                nameText.setText(info.realname);
            } else {
                nameText.setText(info.username);
            }
        } else {
            nameText.setText(info.nickname);
        }
        // Loads the avatar URL into avatarView, passing the default head picture as the fallback
        // resource.
        MediaHelper.displayImage2(info.avatar, avatarView, R.drawable.zb_img_defaultheadpic);
    }

    /**
     * 弹出输入主播id的对话框。
     */
    private void showWriteIdDialog() {
        // Uses the android.app FragmentManager of the activity found for context.
        FragmentManager fm = CommonUtils.scanForActivity(context).getFragmentManager();
        if (writeIdDialog == null) {
            // The panel height is measured only when the dialog is first created; later openings
            // reuse it.
            int height = rootView4.getHeight();
            writeIdDialog = new WriteIdDialogFragment(context, enteredId, height);
            writeIdDialog.setListener(new WriteIdDialogFragment.Listener() {
                @Override
                public void onSubmit() {
                }

                @Override
                public void onCancel() {
                    // Hides the keyboard before dismissing, and only while the dialog is visible.
                    if (writeIdDialog != null && writeIdDialog.isVisible()) {
                        writeIdDialog.hideKeyboard();
                        writeIdDialog.dismiss();
                    }
                }

                @Override
                public void onTextChanged3(String text) {
                    // Updating both the field and the visible text keeps the OK button in step
                    // with what was typed.
                    enteredId = text;
                    idInput.setText(enteredId);
                }
            });
        }
        writeIdDialog.show(fm, "tag");
    }

    /**
     * true shows the edit form and OK button and clears pkPending; false hides them behind the
     * loading layout.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            pkPending = false;
            editLayout.setVisibility(View.VISIBLE);
            loadingLayout3.setVisibility(View.GONE);
            okText.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
            loadingLayout3.setVisibility(View.VISIBLE);
            okText.setVisibility(View.GONE);
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int viewId = view.getId();
            if (viewId == R.id.et_zb_pk_id) {
                showWriteIdDialog();
            } else if (viewId == R.id.rl_blank) {
                if (listener != null) {
                    // HanddlePKRequestManager.hideFragment is reached only when a listener has
                    // been set.
                    HanddlePKRequestManager.hideFragment(context);
                }
            } else if (viewId == R.id.tv_zb_pk_ok) {
                // Order of checks: empty id, then own id, then an outstanding request; only the
                // last path reaches the network.
                if (idInput.getText() == null) return;
                if (CommonUtils.isEmpty(idInput.getText().toString())) {
                    showToast("请输入需要连麦的主播id");
                } else if (createUserId.equals(idInput.getText().toString())) {
                    showToast("自己与自己不能连麦哦");
                } else {
                    if (listener != null && !pkPending) {
                        // Marked before the request; cleared again through showLoading(true)
                        // on a failed lookup, or when the host is not found.
                        pkPending = true;
                        requestHostDetail(idInput.getText().toString());
                    }
                }

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
