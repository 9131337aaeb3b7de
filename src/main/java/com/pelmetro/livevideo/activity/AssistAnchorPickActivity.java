/*
 * Looks up an assistant anchor by the account name typed into et_number and returns the match to
 * the caller. Tapping the title's right button sends a GetPassportInfo query to txycommon. A
 * returnResult of "100" sets RESULT_OK with the name and user id, then finishes; any other reply
 * or a failure shows a toast and lets the user try again.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.PassportResponse;

import java.util.HashMap;

public class AssistAnchorPickActivity extends BaseActivity {

    private EditText accountInput;
    /**
     * True while no query is in flight. It is cleared when a query starts and set again in both
     * callbacks, so repeated taps send one request at a time.
     */
    private boolean requesting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_anchor_pick, 1);
        setTitleButton("助理主播", "完成", -1);
        getStatusBarColor();
        initViews();
        initListeners();
    }

    private void getStatusBarColor() {
    }

    private void initViews() {
        //助理主播用户名
        accountInput = findViewById(R.id.et_number);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        if (requesting) {
            requesting = false;
            queryPassportInfo();
        }
    }

    private void initListeners() {

    }

    @Override
    public void finish() {
        // Hides the soft keyboard the input may have opened before the activity closes, on every
        // finish path.
        CommonUtils.hideKeyboard(this);
        super.finish();
    }

    private void queryPassportInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetPassportInfo");
        params.put("service", "CompAppAndroid");
        // The typed name is trimmed of surrounding spaces before sending.
        params.put("username", accountInput.getText().toString().trim());
        HttpClient2.getInstance().getWithClass("txycommon", params, PassportResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                PassportResponse passportResponse = (PassportResponse) obj;
                if (passportResponse != null && passportResponse.passportCommonBean != null) {
                    // Only returnResult "100" counts as a found account. The extras carry the name
                    // as the service returned it, not the typed text.
                    if ("100".equals(passportResponse.passportCommonBean.returnResult)) {
                        Intent intent = new Intent();
                        intent.putExtra("assistAnchor", passportResponse.passportCommonBean.userName);
                        intent.putExtra("assistantuserid1", passportResponse.passportCommonBean.userId);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast("请填写有效的助理主播名!");
                    }
                } else {
                    showToast("操作失败，请重试");
                }
                requesting = true;
            }

            @Override
            public void onFailure2() {
                showToast("操作失败，请重试");
                requesting = true;
            }
        });
    }
}
