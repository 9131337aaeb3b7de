/*
 * Gives fragment-hosting activities the same setView header wiring, back handling, exit dialog and
 * slide animations as BaseActivity, reusing its layout-type constants. Each pause cancels requests
 * on the shared HttpRequestManager, and onCreate stores the activity as mContext.
 */
package com.zalnelia.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalnelia.app.http.HttpRequestManager;
import com.zalnelia.app.view.CustomDialogBuilder;
import com.pelmetro.usertrack.base.FUTAnalyticsFragmentActivity;

/**
 * Fragment-host counterpart of BaseActivity's header setup, without foreground tracking or a
 * stored ZalneLiaApp.
 */
public class BaseFragmengActivity extends FUTAnalyticsFragmentActivity {

	protected HeaderLayout baseLayout;// 头
	public Context mContext;

	/**
	 * 初始化界面
	 */
	protected void setView(int contentView, int layoutType) {
		// Only LAYOUT_TYPE_NORMAL skips the HeaderLayout wrapper; every other value is passed
		// through to it.
		if (layoutType == BaseActivity.LAYOUT_TYPE_NORMAL) {
			setContentView(contentView);
		} else {
			baseLayout = new HeaderLayout(this, contentView, layoutType);
			setContentView(baseLayout);
		}
		// baseLayout stays null after a normal-type first call, so no header listeners are
		// attached then.
		if (baseLayout != null) {
			if (baseLayout.backButton != null) {
				baseLayout.backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackFinish();
					}
				});
			}
			// Checked once here: a right button made visible later gets no listener from this
			// method.
			if (baseLayout.rightButton != null && baseLayout.rightButton.getVisibility() == View.VISIBLE) {
				baseLayout.rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						headerRightClickListener();
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		HttpRequestManager.getInstance().cancelAll();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same right-slide animation as onBackFinish, so both ways of leaving look alike.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 默认回退动画
	 */
	protected void onBackFinish() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 标头右侧按钮点击事件
	 */
	protected void headerRightClickListener() {

	}

	/**
	 * 退出程序
	 */
	public void showExitDialog() {
		CustomDialogBuilder normalDialog = new CustomDialogBuilder.Builder(
				this).setTitle("提示").setMessage("您确定退出客户端吗?").setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BaseFragmengActivity.this.finish();
				System.gc();
			}
		}).create();
		// Not cancelable, so only the negative or positive button closes it, and the positive one
		// finishes this activity.
		normalDialog.setCancelable(false);
		normalDialog.show();
	}

}
