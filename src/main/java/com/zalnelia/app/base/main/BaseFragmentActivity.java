/*
 * A base screen that wraps a subclass's layout in a PageLayout with an optional title bar and a
 * progress, error and no-data overlay. It also sets the status bar color, wires clicks, drives a
 * "load more" footer, adds slide animations to navigation, and cancels the page's network requests
 * when it is destroyed. Subclasses call setView from onCreate, then toggle the overlay states
 * around their loads and override the empty click hooks. Most helpers dereference baseLayout, so
 * they need a layout type other than normal, and the footer helpers need setMoreView first.
 */
package com.zalnelia.app.base.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.db.manager.DataStore;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.util.StatusBarUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.usertrack.base.FUTAnalyticsFragmentActivity;

public class BaseFragmentActivity extends FUTAnalyticsFragmentActivity implements android.view.View.OnClickListener {

	/**
	 * Layout types passed to setView and to the PageLayout constructors. Header types get a title
	 * bar, progress types get the overlay, and 3 gets both.
	 */
	protected static final int LAYOUT_TYPE_NORMAL = 0;
	protected static final int LAYOUT_TYPE_HEADER = 1;
	protected static final int LAYOUT_TYPE_PROGRESS = 2;
	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = 3;

	/**
	 * The screen itself, set in onCreate, used for toasts and for inflating the footer.
	 */
	public Context mContext;
	protected BaseApplication mApp;
	protected PageLayout baseLayout;
	protected View more;
	private TextView tv_more;
	private ProgressBar progressBar;

	/**
	 * @param layoutId
	 *            布局id
	 * @param layoutType
	 *            布局类型：1-标题栏；2-网络loading；3-titleBar + loading图；
	 */
	protected void setView(int layoutId, int layoutType) {

		if (layoutType == LAYOUT_TYPE_NORMAL) {
			setContentView(layoutId);
		} else {
			baseLayout = new PageLayout(BaseFragmentActivity.this, layoutId,
					layoutType);
			setContentView(baseLayout);
		}

		/** 基础设置 **/
		if (baseLayout != null && baseLayout != null) {
			if (baseLayout.btnBack != null) {
				baseLayout.btnBack.setOnClickListener(this);
			}
			if (baseLayout.btnLogin != null) {
				baseLayout.btnLogin.setOnClickListener(this);
			}
			if (baseLayout.llError != null) {
				baseLayout.llError.setOnClickListener(this);
			}
			if (baseLayout.btnRight != null) {
				baseLayout.btnRight.setOnClickListener(this);
			}
		}

		/** 每页的加载更多view **/
		if (more != null) {
			more.setOnClickListener(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mApp = BaseApplication.getInstance();
		// -1 selects the default background color. Subclasses may call setStateBar again with a
		// color resource id.
		setStateBar(-1);
	}

	public void setStateBar(int v) {
		if (-1 != v) {
			StatusBarUtil.setStatusBarColor2(this, getResources().getColor(v));
			StatusBarUtil.setLightStatusBar(this);
		} else {
			StatusBarUtil.setStatusBarColor2(
					this,
					getResources().getColor(
							R.color.color_background));
			StatusBarUtil.setLightStatusBar(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The slide-out animation must follow super so it replaces the default transition of the
		// finishing screen.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 根据每页的名称取消网络请求
		HttpUtils.getInstance().cancelByUrlPrefix(
				BaseFragmentActivity.this.getClass().getSimpleName());
	}

	@Override
	public void onClick(View v) {
		// Back and right-button checks are independent ifs. Only the footer, login and error-area
		// ids form an else-if chain.
		if (v.getId() == R.id.btn_back) {
			// 默认返回
			onBackFinish();
		}
		// 右上角点击
		if (v.getId() == R.id.btn_right) {
			headerRightClickListener();
		}
		if (v.getId() == R.id.more) {
			// more点击
			handleOnClickMoreView();
		} else if (v.getId() == R.id.btn_login) {
			handleOnClickBtnLogin();
		} else if (v.getId() == R.id.ll_error) {
			// 点击进度区域
			handleOnClickProgress();
		}
	}

	/**
	 * 处理more点击
	 *
	 */
	protected void handleOnClickMoreView() {
		// The footer only switches to its loading look here. Subclasses override this to also
		// start the next page load.
		onPreExecuteMoreView();
	}

	/**
	 * 进度区域点击：网络异常中
	 *
	 */
	protected void handleOnClickProgress() {
		// processBar 重新开始和网络错误点击时函数；
		onPreExecuteProgress();
	}

	/**
	 * 头部栏右面按钮点击
	 *
	 */
	protected void headerRightClickListener() {
		// do nothing
	}

	/**
	 * 处理登入点击
	 *
	 */
	protected void handleOnClickBtnLogin() {
		// do nothing
	}

	/**
	 * 默认返回后finish
	 */
	protected void onBackFinish() {
		// finish() runs first so the slide-out animation overrides the finishing transition.
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	protected void setHeaderBar(String headerText) {
		// setTitle also hides the right button, so use setHeaderBarAndRightButton when it must
		// stay visible.
		baseLayout.setTitle(headerText);
	}

	protected void setHeaderBarAndRightButton(String headerText,
			String rightText, int rightBg) {

		baseLayout.setHeaderTextsAndRight(headerText, rightText, rightBg);
	}

	/**
	 * Progress进度开始（默认布局的进度，放在父布局顶部）
	 *
	 */
	protected void onPreExecuteProgress() {
		// Needs a progress layout type: the whole overlay is shown with only the spinner section,
		// hiding the no-data and error sections.
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.VISIBLE);
		baseLayout.llNodata.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.GONE);

	}

	protected void onPostExecuteProgress() {
		// Hiding the container is enough, since the sections inside keep their own visibility
		// until the next state call.
		baseLayout.processPage.setVisibility(View.GONE);
	}

	/**
	 * 简单的网络出错提示更新（放在父布局顶部）<br>
	 * 默认网络异常及点击可重新加载
	 *
	 */
	protected void onExecuteProgressError() {
		// Shows the error section with whatever text and image it already has.
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.GONE);
		baseLayout.llNodata.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.VISIBLE);
	}

	/**
	 * 简单的网络出错提示更新（放在progressBar的父布局顶部）<br>
	 * 默认网络异常及点击可重新加载
	 *
	 * @param tvError
	 *            自定义提示内容
	 * @param ivError
	 *            自定义提示图片
	 */
	public void onExecuteProgressError(String tvError, int ivError) {
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.GONE);
		baseLayout.llNodata.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.VISIBLE);
		// A null or empty message falls back to the default network-error text, and an image id of
		// -1 falls back to the no-network image.
		if (!StringUtils2.isNullOrEmpty(tvError)) {
			baseLayout.tvError.setText(tvError);
		} else {
			baseLayout.tvError.setText("网络出了点小问题");
		}
		if (ivError != -1) {
			baseLayout.ivError.setImageResource(ivError);
		} else {
			baseLayout.ivError
					.setImageResource(R.drawable.img_nonet);
		}
	}

	/**
	 * 简单的数据为空时信息提示更新（放在progressBar的父布局顶部）<br>
	 * 默认没有任何数据
	 */
	public void onExecuteProgressNoData() {
		// Passes a single-space description, so whether the description line shows depends on how
		// StringUtils2.isNullOrEmpty treats whitespace.
		onExecuteProgressNoData("还没有任何数据", " ", -1);
	}

	/**
	 * Leaves tvDescription untouched, so a description set by an earlier call may still be
	 * visible.
	 */
	public void onExecuteProgressNoData(String status, int ivStatus) {
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.GONE);
		baseLayout.llNodata.setVisibility(View.VISIBLE);

		if (!StringUtils2.isNullOrEmpty(status)) {
			baseLayout.tvStatus.setText(status);
		} else {
			baseLayout.tvStatus.setText("还没有任何数据");
		}
		if (ivStatus != -1) {
			baseLayout.ivStatus.setImageResource(ivStatus);
		} else {
			baseLayout.ivStatus
					.setImageResource(R.drawable.img_nodata);
		}
	}

	public void onExecuteProgressNoData(String status, String description,
			int ivStatus) {
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.GONE);
		baseLayout.llNodata.setVisibility(View.VISIBLE);

		if (!StringUtils2.isNullOrEmpty(status)) {
			baseLayout.tvStatus.setText(status);
		} else {
			baseLayout.tvStatus.setText("还没有任何数据");
		}

		// An empty or null description hides the description line instead of leaving old text in
		// it.
		if (!StringUtils2.isNullOrEmpty(description)) {
			baseLayout.tvDescription.setVisibility(View.VISIBLE);
			baseLayout.tvDescription.setText(description);
		} else {
			baseLayout.tvDescription.setVisibility(View.GONE);
		}

		if (ivStatus != -1) {
			baseLayout.ivStatus.setImageResource(ivStatus);
		} else {
			baseLayout.ivStatus
					.setImageResource(R.drawable.img_nodata);
		}
	}

	public void onExecuteProgressNoData(int ivStatus, String status,
			String description, int statusColor, int descriptionColor) {
		baseLayout.processPage.setVisibility(View.VISIBLE);
		baseLayout.llProgress.setVisibility(View.GONE);
		baseLayout.llError.setVisibility(View.GONE);
		baseLayout.llNodata.setVisibility(View.VISIBLE);

		if (!StringUtils2.isNullOrEmpty(status)) {
			baseLayout.tvStatus.setText(status);
		} else {
			baseLayout.tvStatus.setText("还没有任何数据");
		}

		if (!StringUtils2.isNullOrEmpty(description)) {
			baseLayout.tvDescription.setVisibility(View.VISIBLE);
			baseLayout.tvDescription.setText(description);
		} else {
			baseLayout.tvDescription.setVisibility(View.GONE);
		}

		if (ivStatus != -1) {
			baseLayout.ivStatus.setImageResource(ivStatus);
		} else {
			baseLayout.ivStatus
					.setImageResource(R.drawable.img_nodata);
		}

		// These are color values handed to setTextColor, not resource ids, and they stay in effect
		// for later no-data calls.
		baseLayout.tvStatus.setTextColor(statusColor);
		baseLayout.tvDescription.setTextColor(descriptionColor);
	}

	/**
	 * Inflated without a parent, so the caller must attach the footer to its list. The fixed
	 * R.id.more id is what onClick matches.
	 */
	protected void setMoreView() {
		more = LayoutInflater.from(mContext).inflate(
				R.layout.foot_more, null);
		more.setId(R.id.more);
		tv_more = (TextView) more.findViewById(R.id.tv_more_text);
		progressBar = (ProgressBar) more
				.findViewById(R.id.progressBar_foot);
		tv_more.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	protected void onPreExecuteMoreView() {
		// Every footer state method needs setMoreView first, because tv_more and progressBar are
		// assigned only there.
		tv_more.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tv_more.setText("加载中...");
	}

	protected void onExecuteMoreView() {
		tv_more.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tv_more.setText("查看更多");
	}

	protected void onExecuteErrorMoreView() {
		tv_more.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tv_more.setText("加载失败，上滑重新加载");
	}

	/**
	 * Marks the end of the data. The footer stays clickable, so a handler should check this state
	 * itself.
	 */
	protected void HasGetAllData() {
		tv_more.setVisibility(View.VISIBLE);
		tv_more.setText("我也是有底线的...");
		progressBar.setVisibility(View.GONE);
	}

	public void toast(String text) {
		ToastUtil2.showToastShort(mContext, text);
	}

	/**
	 * The left-slide animation must come right after starting the activity to replace the default
	 * transition.
	 */
	protected void startActivityForAnima(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	protected void startActivityForResultAnima(Intent intent, int requestCode) {

		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/** 程序退出对话框 */
	public void showExitDialog() {
		// The positive button is labelled cancel and only dismisses, while the negative button
		// exits.
		CommonDialog dialog = new CommonDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定退出客户端吗?")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						})
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closes the shared DataStore before finishing this screen.
								DataStore.getInstance().close();
								dialog.dismiss();
								finish();
								System.gc();
							}
						}).create();
		// Not cancelable, so back or an outside tap cannot close it and the user must pick a
		// button.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 首先判断aver是否为空，为空就设置文本区域为空字符串，否则textView的text直接为null
	 *
	 * @param aver
	 * @param textView
	 */
	public void setInfo(String aver, TextView textView) {
		// Null or empty input shows an empty string rather than stale text.
		if (!StringUtils2.isNullOrEmpty(aver)) {
			textView.setText(aver);
		} else {
			textView.setText("");
		}
	}

}
