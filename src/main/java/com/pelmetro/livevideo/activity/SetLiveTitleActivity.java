/*
 * Edits a live-stream title and returns it to the caller once it passes length checks. The
 * incoming title fills the field with the cursor at its end, a text watcher keeps an "n/20"
 * character counter current, and the title bar's right button validates the trimmed text before
 * returning it.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;

public class SetLiveTitleActivity extends BaseActivity {
	private EditText titleEdit;
	private TextView wordCountView;
	private String liveTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_set_live_title, 1);
		setTitleButton("直播标题", "完成", -1);
		readIntentExtras();
		initViews();
		fillTitle();
		bindTextWatcher();
	}

	private void readIntentExtras() {
		liveTitle = getIntent().getStringExtra("liveTitle");
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.et_live_title);
		wordCountView = (TextView) findViewById(R.id.tv_wordnum);
	}

	private void fillTitle() {
		if (!CommonUtils.isEmpty(liveTitle)) {
			titleEdit.setText(liveTitle);
			titleEdit.setSelection(titleEdit.length());
			// The counter is set here as well because this setText runs before bindTextWatcher
			// attaches the watcher.
			wordCountView.setText(titleEdit.length() + "/20");
		}
	}

	private void bindTextWatcher() {
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Counts the raw length including spaces, while validation in onRightClick counts
				// the trimmed text.
				wordCountView.setText(arg0.length() + "/20");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	@Override
	public void finish() {
		// Overriding finish hides the soft keyboard on every exit that goes through finish,
		// including the one after a valid title.
		CommonUtils.hideKeyboard(SetLiveTitleActivity.this);
		super.finish();
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		if (CommonUtils.isEmpty(titleEdit.getText().toString().trim())) {
			showToast("标题不能为空！");
		} else if (titleEdit.getText().toString().trim().length() < 12) {
			showToast("直播标题至少12字！");
		} else {
			Intent intent = new Intent();
			intent.putExtra("liveTitle", titleEdit.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
