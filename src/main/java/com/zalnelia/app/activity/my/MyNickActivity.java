/*
 * Edits the logged-in user's nickname. The box is prefilled from the "nick" extra, a clear button
 * shows only while there is text, and the nickname field mirrors the box on every change. The
 * header's right button validates nickname and, if it is valid, sends it with an encrypted
 * ifycode. A return_result of "100" saves the nickname to the login_user_info preferences and the
 * login user, then returns RESULT_OK with a "nickname" extra.
 */
package com.zalnelia.app.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.model.PassportResponse;
import com.zalnelia.app.activity.my.model.UserInfoResponse;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DesUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.solvivo.app.zalnelia.utils.TimeUtils;

import java.util.HashMap;

public class MyNickActivity extends BaseActivity {
	private EditText nickEdit;
	/**
	 * Mirrors the edit box text, set in initViews and after every change; the header button reads
	 * this field rather than the box.
	 */
	private String nickname;
	private UserInfo user;
	private ImageView clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_nickname, LAYOUT_TYPE_HEADER);
		setHeaderBarAndRightButton("修改昵称", "完成", -1);
		initViews();
		bindListeners();
		// user is read after the views are bound; it is used only when the header button is
		// tapped.
		user = mApp.getLoginUser();
	}

	private void initViews() {
		nickEdit = (EditText) findViewById(R.id.et_nick);
		clearButton = (ImageView) findViewById(R.id.iv_close);
		String userName = getIntent().getStringExtra("nick");
		if (!StringUtils2.isNullOrEmpty(userName)) {
			nickEdit.setText(userName);
			// Moves the cursor to the end of the prefilled nickname.
			nickEdit.setSelection(nickEdit.length());
		}
		nickname = nickEdit.getText().toString();
		if (StringUtils2.isNullOrEmpty(nickname)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}

	}

	private void bindListeners() {
		clearButton.setOnClickListener(clearClickListener);
		nickEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				nickname = nickEdit.getText().toString();
				if (StringUtils2.isNullOrEmpty(nickname)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_close:
					// Clearing the box fires afterTextChanged, which empties nickname and hides
					// this button.
					nickEdit.setText("");
					break;
			}
		}
	};

	@Override
	protected void headerRightClickListener() {
		super.headerRightClickListener();
		// There are three outcomes: an empty nickname gives a toast, 2–10 chars of allowed
		// characters sends the request, and anything else shows the rule toast. The pattern allows
		// CJK ideographs U+4E00–U+9FA5, Latin letters, digits, underscore and hyphen. So "张三_01"
		// (5 chars) passes, "ab c" fails on the space, and "a" fails on length.
		if(StringUtils2.isNullOrEmpty(nickname))
		{
			toast("昵称不能为空");
		} else if (countChars(nickname) >= 2 && countChars(nickname) <= 10 && nickname.matches("[\\u4e00-\\u9fa5A-Za-z0-9_-]+")) {
			HashMap<String, String> param = new HashMap<>();
			// username is sent only when a login user exists.
			if (user != null) {
				param.put("username", user.username);
			}
			param.put("messagename", "NIueYZf51I");
			param.put("nickname", nickname);
			// ifycode is the DES encryption of username, "$" and the current date string, with
			// DesUtils.KEY_WAP_D passed for both key arguments. If encryption throws, the
			// parameter is omitted and the request still goes out.
			try {
				param.put("ifycode",
						DesUtils.encryptDes(user.username + "$" + TimeUtils.getStringDate(), DesUtils.KEY_WAP_D, DesUtils.KEY_WAP_D));
			} catch (Exception e) {

			}
			HttpUtils.getInstance().requestObject("sf2014.jsp", param, PassportResponse.class, true, new ResponseCallback<PassportResponse>() {
				@Override
				public void onSuccess(PassportResponse returnobj) {
					// A null response or passport ends silently, leaving the screen open with no
					// message.
					if (returnobj == null || returnobj.solvivo_passport == null) {
						return;
					}
					// Only the first entry of common is examined.
					UserInfoResponse userinfo = returnobj.solvivo_passport.common.get(0);
					if (userinfo == null) {
						return;
					}
					LogUtils.logDebug("asmith", "onReqSuccess " + userinfo.toString());
					if ("100".equals(userinfo.return_result)) {
						// 更新到本地
						SharedPreferences sp = mContext.getSharedPreferences("login_user_info", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("nickname", nickname);
						// commit writes the preference synchronously, before the in-memory login
						// user is updated and the screen closes.
						editor.commit();
						ZalneLiaApp.getSelf().getLoginUser().nickname = nickname;
						Intent data = new Intent();
						data.putExtra("nickname", nickname);
						setResult(RESULT_OK, data);
						finish();
					} else {
						// Any result other than "100" shows the server's error_reason and keeps
						// the screen open for another try.
						ToastUtil2.showToastShort(mContext, userinfo.error_reason);
					}
				}

				@Override
				public void onStart() {
					// onStart only logs; no toast is shown.
					LogUtils.logDebug("asmith", "onReqFailed " );
				}
			});
		} else {
			toast("昵称为2-10个字符，仅支持中文（1个汉字占1个字符）、英文、数字、下划线和减号");
		}
		// The keyboard is hidden after every tap, whichever branch ran.
		AppUtils.hideSoftInput(this);

	}

	/**
	 * Counts UTF-16 code units, which gives the same value as text.length(), so each CJK ideograph
	 * counts as one: "张三ab" gives 4.
	 */
	private int countChars(String text) {
		int counter = 0;
		for (int picChar = 0; picChar < text.length(); picChar++) {
			counter++;
		}
		return counter;
	}
}
