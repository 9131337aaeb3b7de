/*
 * Lets the logged-in user edit their profile description. The text box is prefilled from the login
 * user's userdescription, a TextWatcher keeps it at 150 characters or fewer, and the submit view
 * sends it to the server. A response with code "1" writes the text back to the login user, sets
 * RESULT_OK and closes the screen. A non-empty response with any other code shows a failure toast
 * and leaves the screen open.
 */
package com.zalnelia.app.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.model.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 修改简介页面
 */
public class MyDesActivity extends BaseActivity {

	private EditText editText;
	private TextView submitView;
	
	/**
	 * Length cap counted in chars, as Editable.length reports them.
	 */
	private final int maxLength = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_my_des, LAYOUT_TYPE_HEADER);
		setHeaderBar("修改简介");
		
		initViews();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground, including after a
		// successful save closes it.
		AppUtils.hideSoftInput(this);
	}

	private void submit() {
		saveDescription();
	}
	
	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		submitView.setOnClickListener(clickListener);
		editText.addTextChangedListener(textWatcher);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		editText = (EditText) findViewById(R.id.et_des);
		submitView = (TextView) findViewById(R.id.tv_submit);
		// Requires a logged-in user, whose userdescription prefills the box.
		if (!StringUtils2.isNullOrEmpty(ZalneLiaApp.getSelf().getLoginUser().userdescription)) {
			editText.setText(ZalneLiaApp.getSelf().getLoginUser().userdescription);
		}
		if (!StringUtils2.isNullOrEmpty(editText.getText().toString())) {
			// Places the cursor after the prefilled text.
			editText.setSelection(editText.getText().toString().length());
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the submit view is routed here; other ids are ignored.
			switch (view.getId()) {
				case R.id.tv_submit:
					submit();
					break;
			}
		}
	};


	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Pasting text that brings the box to 160 chars keeps the first 150 and puts the
			// cursor at 150. The setText call fires this watcher again, but the new length is 150,
			// so it stops there.
			if (s.length() > maxLength) {
				ToastUtil2.showToastShort(mContext, "已超出最大字数限制！");
				editText.setText(editText.getText().toString().substring(0, maxLength));
				editText.setSelection(maxLength);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

	};

	/**
	 * 提交简介
	 */
	private void saveDescription() {

		// The description and passport id travel as a JSON string inside the single userExInfoVo
		// form parameter.
		JsonObject jobj = new JsonObject();
		jobj.addProperty("description", editText.getText().toString());
		jobj.addProperty("passportid", ZalneLiaApp.getSelf().getLoginUser().userid);

		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "shakingRoom_saveuserexinfo");
		params.put("userExInfoVo", jobj.toString());

		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// An empty response shows no toast and keeps the screen open; it is still logged
				// below.
				if (!StringUtils2.isNullOrEmpty(result)) {
					ApiResponse aResponse = new Gson().fromJson(result, ApiResponse.class);
					if (aResponse != null && "1".equals(aResponse.code)) {
						// The value saved locally is read from the text box when the response
						// arrives, not when the request was sent.
						String userdescription = StringUtils2.isNullOrEmpty(editText.getText().toString()) ? "" : editText.getText().toString();
						ZalneLiaApp.getSelf().getLoginUser().userdescription = userdescription;
						setResult(RESULT_OK);
						ToastUtil2.showToastShort(mContext, "保存成功");
						finish();
					} else {
						ToastUtil2.showToastShort(mContext, "保存失败！");
					}
				}
				LogUtils.logInfo("jdoe", result);
			}

			@Override
			public void onStart() {
				// onStart shows the same failure toast as a rejected save.
				ToastUtil2.showToastShort(mContext, "保存失败！");
			}
		});
	}
}
