/*
 * Lets the user edit one host profile field, either the self-introduction or the agent shop link,
 * chosen by the "flag" extra. initData reads the mode and the current value from the launching
 * Intent and hides the other field's layout. onRightClick checks the input against that original
 * value, and for links against the allowed prefixes, before submitModification sends it through
 * HttpClient2. On a success response the new text goes back to the caller as the "data" extra,
 * with result code 1 or 2 matching the mode, and Constants2.personalInfoChanged is set before the
 * activity finishes.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;

import java.util.HashMap;

public class ModifyPersonalInfoActivity extends BaseActivity {
    private RelativeLayout introLayout;
    private EditText introEdit;
    private TextView wordCountView;

    private LinearLayout linkLayout;
    private EditText agentLinkEdit;

    /**
     * Edit mode: 1 edits the introduction. onRightClick and submitModification treat any other
     * value as the shop link, while initData only sets up the layouts for 1 and 2.
     */
    private int editMode = 1;
    /**
     * Character cap for the introduction. The TextWatcher in bindListeners enforces it, and the
     * counter shows it, for example "42/150".
     */
    private int maxLength = 150;
    /**
     * A shop link is accepted only if it starts with one of these prefixes. onRightClick checks
     * indexes 0 to 2 by hand, so a fourth entry here would be ignored unless that check changes
     * too.
     */
    private String[] urlPrefixes = {
            "http://esf.realty.example/",
            "https://m.realty.example/",
            "http://www.realty.example/",
    };

    /**
     * Text received in the "data" extra. Submitting identical text is refused, so an unchanged
     * field is never sent.
     */
    private String originalValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_modifypersonalinfo, 1);
        // bindViews must run before initData, which writes into the views. initData runs before
        // bindListeners, so setting the initial text does not reach the TextWatcher.
        bindViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        CommonUtils.hideKeyboard(this);
    }

    /**
     * Handles the title bar's right button, labelled "完成" in initData. Each failed check shows a
     * toast and returns early, so only input that passes every check for the current mode reaches
     * submitModification.
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();

        if (editMode == 1) {
            if (CommonUtils.isEmpty(introEdit.getText().toString())) {
                showToast("个人介绍不能为空!");
                return;
            }

            // The EditText string is the receiver of equals, so a null originalValue simply
            // compares unequal here.
            if (introEdit.getText().toString().equals(originalValue)) {
                showToast("内容未做改动，请点击返回!");
                return;
            }
        }
        else {
            if (CommonUtils.isEmpty(agentLinkEdit.getText().toString())) {
                showToast("店铺地址不能为空!");
                return;
            }

            if (agentLinkEdit.getText().toString().equals(originalValue)) {
                showToast("内容未做改动，请返回!");
                return;
            }

            // Refuses a link whose start matches none of urlPrefixes[0] to [2], such as one with a
            // different scheme or host.
            if ((!agentLinkEdit.getText().toString().startsWith(urlPrefixes[0]))
                    && (!agentLinkEdit.getText().toString().startsWith(urlPrefixes[1]))
                    && (!agentLinkEdit.getText().toString().startsWith(urlPrefixes[2]))) {
                showToast("请填写正确的链接!");
                return;
            }
        }

        submitModification();
    }

    private void initData() {
        // Falls back to mode 1 when the caller omits "flag".
        editMode = getIntent().getIntExtra("flag", 1);
        originalValue = getIntent().getStringExtra("data");

        // Shows only the field being edited and puts the caret after the existing text. The
        // counter starts at the original length, so a 20-character intro shows "20/150".
        if (editMode == 1) {
            setTitleButton("个人介绍", "完成", -1);
            linkLayout.setVisibility(View.GONE);
            introEdit.setText(originalValue);
            wordCountView.setText(originalValue.length() + "/" + maxLength);
            introEdit.setSelection(originalValue.length());
        }
        else if (editMode == 2) {
            setTitleButton("经纪人店铺地址", "完成", -1);
            introLayout.setVisibility(View.GONE);
            agentLinkEdit.setText(originalValue);
            agentLinkEdit.setSelection(originalValue.length());
        }
    }

    private void bindViews() {
        introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
        introEdit = (EditText) findViewById(R.id.et_intro);
        wordCountView = (TextView) findViewById(R.id.tv_wordnum);

        linkLayout = (LinearLayout) findViewById(R.id.ll_link);
        agentLinkEdit = (EditText) findViewById(R.id.et_agentlink);
    }

    private void bindListeners() {
        introLayout.setOnClickListener(clickListener);
        linkLayout.setOnClickListener(clickListener);
        introEdit.addTextChangedListener(new TextWatcher() {
            /**
             * This method is called to notify you that, within <code>s</code>, the
             * count characters beginning at <code>start</code> have just replaced
             * old text that had length <code>before</code>.
             *
             * @param s
             * @param start
             * @param before
             * @param count
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * This method is called to notify you that, within <code>s</code>, the
             * count characters beginning at <code>start</code> are about to be replaced with new text with length <code>after</code>.
             *
             * @param s
             * @param start
             * @param count
             * @param after
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * This method is called to notify you that, somewhere within <code>s</code>, the text has been changed.
             *
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Cuts overlong input back to maxLength characters: pasting 160 characters keeps
                // the first 150 and moves the caret to the end. The setText call runs this watcher
                // again with length 150, which takes the else branch and refreshes the counter.
                if (s.length() > maxLength) {
                    showToast("已超出最大字数限制!");
                    introEdit.setText(introEdit.getText().toString().substring(0, maxLength));
                    introEdit.setSelection(maxLength);
                }
                else {
                    wordCountView.setText(s.length() + "/" + maxLength);
                }
            }
        });
    }

    /**
     * A tap anywhere on either field's surrounding layout opens the soft keyboard for that field's
     * EditText, so the whole row acts as the input target.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            if (R.id.rl_intro == v.getId()) {
                CommonUtils.showKeyboard(activityContext, introEdit);
            }
            else if (R.id.ll_link == v.getId()) {
                CommonUtils.showKeyboard(activityContext, agentLinkEdit);
            }
        }
    };

    /**
     * Builds the query for the "ModifyHost" request. Only the field for the current mode is sent,
     * and the user id comes from the LiveManager session.
     */
    private void submitModification() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "ModifyHost");
        params.put("service", "CompAppAndroid");
        params.put("userid", LiveManager.getInstance().getUserInfo().userid);

        if (editMode == 1) {
            params.put("intro", introEdit.getText().toString());
        }
        else {
            params.put("shopurl", agentLinkEdit.getText().toString());
        }

        HttpClient2.getInstance().getWithClass("txyhost", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                RecommendResponse recommendResponse = (RecommendResponse) response;
                // Only a non-null response whose code equals this literal counts as success. Any
                // other code shows the same network dialog as a failed request, and the activity
                // stays open so the user can retry.
                if (recommendResponse != null && "000000".equals(recommendResponse.code)) {
                    showToast("修改完成!");
                    Constants2.personalInfoChanged = true;

                    Intent intent = new Intent();
                    // The result code mirrors editMode, and PersonalDataActivity.onActivityResult
                    // uses it to decide which field to update.
                    if (editMode == 1) {
                        intent.putExtra("data", introEdit.getText().toString());
                        setResult(1, intent);
                    }
                    else {
                        intent.putExtra("data", agentLinkEdit.getText().toString());
                        setResult(2, intent);
                    }

                    CommonUtils.hideKeyboard(ModifyPersonalInfoActivity.this);
                    finish();
                    // Called after finish to replace the default exit transition with the
                    // slide-right animation pair.
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
                }
                else {
                    DialogUtils.showMessageDialog(activityContext, "网络不给力,请稍后再试!");
                }
            }

            @Override
            public void onFailure2() {
                DialogUtils.showMessageDialog(activityContext, "网络不给力,请稍后再试!");
            }
        });
    }
}
