/*
 * A full-size overlay that switches between a loading indicator and a no-data panel with an
 * optional icon and message. The error, empty and message helpers all go through showNoData, which
 * hides the loader. hideAll hides both panels. The fields are public, so callers can also change
 * the inflated views directly.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.utils.CommonUtils;

public class ProgressView extends RelativeLayout {
	public Context context;
	public View rootView;
	public LinearLayout progressLayout;
	public LinearLayout noDataLayout;
	public ImageView noDataIcon;
	public TextView statusText;
	public TextView noDataText;

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.zb_process_page, null);
		progressLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_progress);
		noDataLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_nodata);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);
		statusText = (TextView) rootView.findViewById(R.id.tv_status);
		noDataIcon = (ImageView) rootView.findViewById(R.id.iv_nodata);
		// The fixed id lets findViewById on any ancestor reach the inflated root.
		this.rootView.setId(R.id.zb_process_page);
		RelativeLayout.LayoutParams args = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Added with MATCH_PARENT params because a root inflated without a parent has no layout
		// params of its own.
		addView(rootView, args);
	}

	public void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	public void hideAll() {
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	public void showNetworkError() {
		// Passing -1 keeps the current icon; the message is non-empty, so it replaces the default
		// text.
		showErrorView(-1, "网络不给力,请稍后再试!");
	}

	public void showErrorView(int iconResId, String message) {
		showNoData(iconResId, message);
	}

	public void showEmpty() {
		// An empty message, which showNoData replaces with its default no-data text.
		showMessage("");
	}

	public void showMessage(String message) {
		showNoData(-1, message);
	}

	public void showNoData(int iconResId, String message) {
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		// With -1 the icon is left as it was, which may be one set by an earlier call rather than
		// the layout's.
		if (iconResId != -1) {
			noDataIcon.setBackgroundResource(iconResId);
		}
		// An empty message falls back to the default text, so showEmpty and showMessage("") look
		// the same.
		if (!CommonUtils.isEmpty(message)) {
			noDataText.setText(message);
		} else {
			noDataText.setText("暂无数据");
		}
	}

}
