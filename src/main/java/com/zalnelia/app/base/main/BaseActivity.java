package com.zalnelia.app.base.main;

import android.view.KeyEvent;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;

/**
 * The base of the host's plain screens: the header, progress and "more" page layout of
 * BaseFragmentActivity, plus the back-key handling of the older com.zalnelia.app.BaseActivity
 * (back goes to a parent activity when there is one, else the screen finishes).
 */
public class BaseActivity extends BaseFragmentActivity {

	protected void toast(String content, int time) {
		if (StringUtils2.isEmpty(content)) {
			return;
		}
		ToastUtil2.showToastWithDuration(mContext, content, time);
	}

	/** Leaves the screen as a first back press does. */
	public void exit() {
		this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down of a press counts; repeats from holding the key are eaten.
			if (event.getRepeatCount() == 0) {
				if (getParent() != null) {
					return getParent().onKeyDown(keyCode, event);
				}
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
