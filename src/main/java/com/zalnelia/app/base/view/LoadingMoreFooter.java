/*
 * A full-width footer for a RecyclerView list that shows how loading more items is going. setState
 * picks among five states by number: loading shows the spinner and loadingHint; done, failed and
 * no-more hide the spinner and show their hint texts; the empty state hides the whole footer. The
 * hint setters only store text, so a new hint appears at the next setState call.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;

/**
 * 加载更多的Footer布局 state:0 加载中 1 加载完成 2 加载失败(重试) 3 没有更多 4 没有任何数据(不可见状态)
 */
public class LoadingMoreFooter extends LinearLayout {

	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private TextView hintText;

	private String loadingHint = "加载中...";
	private String noMoreHint = "我也是有底线的...";
	private String loadingDoneHint = "查看更多";
	private String loadFailedHint = "加载失败，上滑重新加载";

	public LoadingMoreFooter(Context context) {
		super(context);
		initView();
	}

	public LoadingMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setLoadingHint(String hint) {
		this.loadingHint = hint;
	}

	public void setNoMoreHint(String hint) {
		this.noMoreHint = hint;
	}

	public void setLoadingDoneHint(String hint) {
		this.loadingDoneHint = hint;
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		this.setGravity(Gravity.CENTER);
		// RecyclerView.LayoutParams let the footer be returned as a RecyclerView item; it spans
		// the full width and wraps its height.
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		// Passing this as the parent gives the inflated layout proper layout params without
		// attaching it; it is added one line later by addView.
		contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.foot_more, this, false);
		progressBar = (ProgressBar) contentLayout.findViewById(R.id.progressBar_foot);
		hintText = (TextView) contentLayout.findViewById(R.id.tv_more_text);
		hintText.setText("查看更多");
		this.addView(contentLayout);
	}

	/**
	 * 更新状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// A number outside 0–4 falls to default and leaves the footer unchanged.
		switch (state) {
		case 0:// 加载中
			progressBar.setVisibility(VISIBLE);
			hintText.setText(loadingHint);
			this.setVisibility(VISIBLE);
			break;
		case 1:// 加载完成
			progressBar.setVisibility(GONE);
			hintText.setText(loadingDoneHint);
			this.setVisibility(VISIBLE);
			break;
		case 2:// 加载失败(重试)
			progressBar.setVisibility(GONE);
			// loadFailedHint has no setter, so the failed state always shows its default text.
			hintText.setText(loadFailedHint);
			this.setVisibility(VISIBLE);
			break;
		case 3:// 没有更多
			progressBar.setVisibility(GONE);
			hintText.setText(noMoreHint);
			this.setVisibility(VISIBLE);
			break;
		case 4:// 没有任何数据(不可见状态)
			progressBar.setVisibility(GONE);
			hintText.setText("");
			// State 4 clears the text and removes the whole footer from layout, not just the
			// spinner.
			this.setVisibility(GONE);
			break;
		default:
			break;
		}
	}

}
