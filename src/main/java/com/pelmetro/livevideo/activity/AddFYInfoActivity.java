/*
 * Screen for entering second-hand house IDs for one city. It reads the city from the launching
 * Intent, builds the views, then wires the shared text watcher and click listener. Typing updates
 * the houseIds field, and the add button starts a query only when that field is not empty. The
 * order in onCreate matters, because the tips text needs the city before initViews runs.
 */
package com.pelmetro.livevideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;

import java.util.HashMap;

public class AddFYInfoActivity extends BaseActivity {
    private TextView tvTips;
    private EditText etFyId;
    private Button btnAdd;
    private Button btnCancel;
    /**
     * Holds the latest text of the ID field. It is null until the first text change.
     */
    private String houseIds;
    private String city;
    /**
     * At most one progress dialog is kept here, so a new query can close the previous one first.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_add_fy, 1);
        // Must run before initViews, since the tips text reads the city field. Otherwise the tips
        // would read "null".
        getStatusBarColor();
        initViews();
        bindListeners();
    }

    /**
     * Reads only the "city" extra from the launching Intent. The field stays null when the extra
     * is absent.
     */
    private void getStatusBarColor() {
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
    }

    private void bindListeners() {
        // The listener fields are set when the object is built, so they are already non-null when
        // onCreate calls this method.
        etFyId.addTextChangedListener(this.textWatcher);
        etFyId.setOnClickListener(this.clickListener);
        btnAdd.setOnClickListener(this.clickListener);
        btnCancel.setOnClickListener(this.clickListener);
    }

    private void initViews() {
        setTitleText("推荐二手房源");
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setText("只能添加" + city + "城市的房源");
        etFyId = (EditText) findViewById(R.id.et_fyId);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancle);
    }

    /**
     * One listener serves the ID field and both buttons, and the view id decides the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.et_fyId) {
                // Makes the field focusable on tap, takes focus, and then shows the keyboard for
                // it.
                etFyId.setFocusable(true);
                etFyId.setFocusableInTouchMode(true);
                etFyId.requestFocus();
                CommonUtils.showKeyboard(activityContext, etFyId);
            } else if (id == R.id.btn_cancle) {
                finish();
            } else if (id == R.id.btn_add) {
                // The check uses houseIds, not the field's current text. So the value is whatever
                // the last afterTextChanged call stored.
                if (!CommonUtils.isEmpty(houseIds)){
                    queryHouseList();
                } else {
                    AddFYInfoActivity.this.showToast("房源ID不能为空");
                }
            }
        }
    };

    /**
     * Collects the message name, house IDs and city into a parameter map. It then closes any open
     * loading dialog before showing a new one, so repeated taps do not stack dialogs.
     */
    private void queryHouseList(){
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "getESFList");
        params.put("houseids", houseIds);
        params.put("city", city);
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies the whole field text on every edit, so houseIds always matches what was last
            // typed.
            houseIds = etFyId.getText().toString();
        }
    };
}
