/*
 * A full-page status overlay that swaps among three panels inflated from one layout: loading, no
 * data and error. Each show method makes the overlay visible and leaves exactly one panel shown,
 * setting its image and text; hide removes the whole overlay. Callers attach the retry handler to
 * the error panel and the login handler to the login button, and can reach several child views
 * directly through public fields.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

/**
 * 封装的加载页面状态控件
 */
public class ProgressView extends RelativeLayout {

	Context context;
	View contentView;
	TextView statusText;
	ImageView statusImage;
	LinearLayout progressLayout;
	/**
	 * Public so callers can change these views directly beyond what the show methods set.
	 */
	public LinearLayout noDataLayout;
	public LinearLayout errorLayout;
	public TextView errorText;
	public ImageView errorImage;
	public Button loginButton;
	TextView descriptionText;

	public void setOnRefreshLoadListener(OnClickListener listener) {
		// The whole error panel is the tap target for retrying.
		errorLayout.setOnClickListener(listener);
	}

	public void setLoginOnClickListener(OnClickListener listener) {
		loginButton.setOnClickListener(listener);
	}

	public ProgressView(Context context) {
		super(context);
		initView(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated with this as parent for layout params but not attached, then added at the end
		// of initView.
		contentView = LayoutInflater.from(this.context).inflate(R.layout.process_page, this, false);
		// 加载中，空数据，及异常状态组件
		progressLayout = (LinearLayout) contentView.findViewById(R.id.ll_progress);
		noDataLayout = (LinearLayout) contentView.findViewById(R.id.ll_nodata);
		statusText = (TextView) contentView.findViewById(R.id.tv_status);
		statusImage = (ImageView) contentView.findViewById(R.id.iv_status);
		errorLayout = (LinearLayout) contentView.findViewById(R.id.ll_error);
		errorImage = (ImageView) contentView.findViewById(R.id.iv_error);
		errorText = (TextView) contentView.findViewById(R.id.tv_error);
		loginButton = (Button) contentView.findViewById(R.id.btn_login);
		descriptionText = (TextView) contentView.findViewById(R.id.tv_description);
		addView(contentView);

	}

	public void showLoading() {
		this.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Has the same effect as showLoading.
	 */
	public void showLoadingAgain() {
		this.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	public void showNetworkError() {
		this.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorImage.setImageResource(R.drawable.img_nonet);
		errorText.setText("网络出了点小问题");
	}

	public void showNoData() {
		this.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		statusImage.setImageResource(R.drawable.img_nodata);
		statusText.setText("还没有任何数据");
	}

	public void showEmptyState(int resId, String stateDescription, String subDescription) {
		this.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// The sub-description is made visible only here, and no other method hides it, so it stays
		// shown after later calls to showNoData.
		descriptionText.setVisibility(View.VISIBLE);
		statusImage.setImageResource(resId);
		statusText.setText(stateDescription);
		descriptionText.setText(subDescription);
	}

	/**
	 * 
	 * @param isVisible
	 *            是否显示登录按钮
	 */
	public void setLoginViewVisible(boolean isVisible) {
		// Only the button's visibility changes; the panels are left as they are.
		if (isVisible)
			loginButton.setVisibility(View.VISIBLE);
		else
			loginButton.setVisibility(View.GONE);
	}
}
