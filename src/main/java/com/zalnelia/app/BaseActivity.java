/*
 * Base screen for the app's activities: setView either installs a plain layout or wraps it in a
 * HeaderLayout that adds a header bar, a progress view and an empty-state view, and wires the
 * header buttons to overridable hooks. Subclasses then drive that wrapper through the header,
 * progress, empty-state and load-more helpers, each of which assumes its matching setup call ran
 * first. Lifecycle callbacks track whether the screen is in front and cancel requests on the
 * shared HttpRequestManager on pause. Starting an activity uses a left-slide animation, and
 * finishing or going back uses a right-slide one.
 */
package com.zalnelia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelia.app.http.HttpRequestManager;
import com.zalnelia.app.util.StringUtils;
import com.zalnelia.app.util.ToastUtils;
import com.zalnelia.app.view.CustomDialogBuilder;
import com.pelmetro.usertrack.base.FUTAnalyticsActivity;

public class BaseActivity extends FUTAnalyticsActivity {

	protected static final int LAYOUT_TYPE_NORMAL = 0;
	protected static final int LAYOUT_TYPE_HEADER = 1;
	protected static final int LAYOUT_TYPE_PROGRESS = 2;
	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = 3;

	/**
	 * Created only by setView with a non-normal type; the header, progress and empty-state helpers
	 * dereference it, so they need that call first.
	 */
	protected HeaderLayout baseLayout;// 头
	protected View more;// 加载更多
	private TextView tv_more;
	private LinearLayout ll_loading;
	public Context mContext;
	protected ZalneLiaApp mApp;

	/**
	 * True from onResume until onPause; the timed toast passes it to ToastUtils.
	 */
	protected boolean mIsFront = false; // 是否在前台

	/**
	 * 初始化界面
	 */
	protected void setView(int contentView, int layoutType) {
		if (layoutType == LAYOUT_TYPE_NORMAL) {
			setContentView(contentView);
		} else {
			baseLayout = new HeaderLayout(this, contentView, layoutType);
			setContentView(baseLayout);
		}

		// With LAYOUT_TYPE_NORMAL no header layout is made, so unless an earlier call created one
		// this block is skipped and no header listeners are set.
		if (baseLayout != null) {
			if (baseLayout.backButton != null) {
				baseLayout.backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackFinish();
					}
				});
			}
			// The right button gets its listener only if it is already visible here; it forwards
			// to headerRightClickListener, which does nothing unless overridden.
			if (baseLayout.rightButton != null
					&& baseLayout.rightButton.getVisibility() == View.VISIBLE) {
				baseLayout.rightButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								headerRightClickListener();
							}
						});
			}
		}
	}

	protected void handleHeaderEvent() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setMoreView and both toast helpers use mContext, so they must run after this.
		mContext = this;
		mApp = ZalneLiaApp.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsFront = false;
		// Runs on every pause, through the shared HttpRequestManager instance rather than one
		// owned by this screen.
		HttpRequestManager.getInstance().cancelAll();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-slide pair mirrors the left-slide pair used when starting activities, so going
		// back animates in the opposite direction.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 设置标头
	 *
	 * @param title_text
	 *            : 标头中间内容
	 * @param right_text
	 *            : 标头右侧内容
	 */
	protected void setHeaderBar(String title_text, String right_text) {
		baseLayout.setTitleAndRightText(title_text, right_text);
	}

	/**
	 * 标头右侧按钮点击事件
	 */
	protected void headerRightClickListener() {

	}

	/**
	 * 设置标题
	 */
	protected void setHeaderBar(String title_text) {
		baseLayout.setTitle(title_text);
	}

	protected void setHeaderBarAndRightButton(String title_text,
											  String right_text, int resId) {
		baseLayout.setTitleAndRightIcon(title_text, right_text, resId);
	}

	/**
	 * 默认加载的UI
	 */
	protected void onPreExecuteProgress() {
		baseLayout.progressView.setVisibility(View.VISIBLE);

	}

	/**
	 * 默认加载完后的UI
	 */
	protected void onPostExecuteProgress() {
		baseLayout.progressView.setVisibility(View.GONE);
	}

	/**
	 * 默认加载失败显示的UI
	 */
	protected void onExecuteProgressError(Activity activity) {
		baseLayout.contentView.setVisibility(View.GONE);
		baseLayout.emptyView.setVisibility(View.VISIBLE);
		baseLayout.emptyImage.setImageResource(R.drawable.img_nonet);
		baseLayout.emptyText.setText("网络出了点小问题");

	}

	/**
	 * 默认没有数据显示的UI
	 */
	public void onExecuteProgressNoData() {
		baseLayout.contentView.setVisibility(View.GONE);
		baseLayout.emptyView.setVisibility(View.VISIBLE);
		baseLayout.emptyImage.setImageResource(R.drawable.img_nodata);
		baseLayout.emptyText.setText("还没有任何数据");
	}

	/**
	 * 设置加载更多
	 */
	protected void setMoreView() {
		// Inflated with no parent, so the footer starts detached, showing the more text with the
		// spinner hidden; the load-more helpers below use tv_more and ll_loading, so this must run
		// first.
		more = LayoutInflater.from(mContext).inflate(R.layout.listview_more,
				null);
		tv_more = (TextView) more.findViewById(R.id.tv_more);
		ll_loading = (LinearLayout) more.findViewById(R.id.ll_loading);
		tv_more.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
	}

	/**
	 * 加载更多开始
	 */
	protected void onPreExecuteMoreView() {
		tv_more.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载更多完成
	 */
	protected void onExecuteMoreView() {
		tv_more.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		tv_more.setText("查看更多");
	}

	/**
	 * 加载更多失败显示的UI
	 */
	protected void onExecuteErrorMoreView() {
		tv_more.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		tv_more.setText("加载失败，上滑重新加载");
	}

	/**
	 * toast提示
	 */
	public void toast(String content) {
		ToastUtils.showToast(mContext, content, Toast.LENGTH_SHORT);
	}

	protected void toast(String content, int time) {
		// Unlike the one-argument toast, empty content is dropped here and the foreground flag
		// goes to ToastUtils.
		if (StringUtils.isEmpty(content)) {
			return;
		}
		ToastUtils.showToast(mContext, content, mIsFront, time);
	}

	/**
	 * 默认跳转动画
	 */
	protected void startActivityForAnima(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 默认回退动画
	 */
	protected void onBackFinish() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 默认跳转动画
	 */
	protected void startActivityForResultAnima(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
				BaseActivity.this.finish();
				System.gc();
			}
		}).create();
		// Not cancelable, so only the two buttons close the dialog.
		normalDialog.setCancelable(false);
		normalDialog.show();
	}

	public void setInfo(String string, TextView v) {
		// Any text StringUtils.isEmpty reports as empty is replaced by an empty string before
		// being set.
		if (StringUtils.isEmpty(string)) {
			v.setText("");
		} else {
			v.setText(string);
		}
	}

	protected boolean isCanSearch() {
		return true;
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		// Synthesizes a back key-down with repeat count 0, so onKeyDown takes its first-press back
		// branch.
		this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * 按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search key presses are always consumed, whatever isCanSearch returns.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (!isCanSearch()) {
				return true;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down of a held back key is forwarded; repeats are consumed and
			// ignored.
			if (event.getRepeatCount() == 0) {

				try {
					// With no parent activity getParent() returns null and this call throws; the
					// catch then finishes this activity and the press counts as handled.
					return this.getParent().onKeyDown(keyCode, event);
				} catch (NullPointerException e) {
					if (this.getParent() == null) {
						this.finish();
					}
				}
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
