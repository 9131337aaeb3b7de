/*
 * A base Fragment that shows a status page (loading, error, no data) around its content, offers a
 * "more" footer for lists, and routes clicks to hooks that subclasses can override.
 * createHolderView builds the PageLayout that every show and hide method reads through holder, so
 * it must be called first or those methods throw. The footer methods in the same way need
 * createFootView to have run. Clicks on the login button and the error panel come to onClick,
 * which picks a hook by view id.
 */
package com.zalnelia.app.base.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.base.FUTAnalyticsFragment;

/**
 * 基础的Fragment类 抽取了一些公用方法和资源
 * 
 */
public class BaseFragment extends FUTAnalyticsFragment implements
		View.OnClickListener {
	/**
	 * Set to the host Activity in onAttach rather than to the Context passed in.
	 */
	protected Context context;

	/** Hooks for list pages, called by their hosts: scroll back to the top; load the data again. */
	public void scrollToTop() {
	}

	public void refreshData() {
	}
	/** 页面状态布局 */
	protected PageLayout holder;
	protected android.view.View footView;
	private TextView moreText;
	private ProgressBar progressBar;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getActivity is used so that context is an Activity for later inflation and toasts.
		this.context = getActivity();
	}

	/**
	 * Wires the login button and the error panel to this fragment's onClick and returns the
	 * PageLayout to use as the fragment's root view.
	 */
	protected View createHolderView(LayoutInflater inflater, int contentResID,
			int pageLayoutID) {
		holder = new PageLayout(getActivity(), inflater, contentResID,
				pageLayoutID);
		if (holder != null) {
			if (holder.btnLogin != null) {
				holder.btnLogin.setOnClickListener(this);
			}
			if (holder.llError!= null) {
				holder.llError.setOnClickListener(this);
			}
		}
		return holder;
	}

	@Override
	public void onClick(View v) {
		// The footer gets the id R.id.more in createFootView, but this class never sets a click
		// listener on it.
		if (v.getId() == R.id.more) {
			// 底部更多
			onMoreClick();
		} else if (v.getId() == R.id.btn_login) {
			// 登录
			onLoginClick();
		} else if (v.getId() == R.id.ll_error) {
			// 请求异常时点击重试
			onRetryClick();
		}
	}

	protected void onMoreClick() {
		showFootLoading();
	}

	protected void onLoginClick() {

	}

	/**
	 * The default retry brings back the progress panel through showLoadFailed.
	 */
	protected void onRetryClick() {
		showLoadFailed();
	}

	/**
	 * 显示对应状态操作，用户可以根据自己的业务自定义状态
	 * 
	 * @param imageId
	 *            状态图片的id
	 * @param status
	 *            显示标语内容
	 * @param description
	 *            显示详细描述
	 */
	public void showError(int imageId, String status, String description) {
		// 将提示信息布局显示
		holder.processPage.setVisibility(View.VISIBLE);
		// 显示登录按钮
		holder.btnLogin.setVisibility(View.VISIBLE);
		// Shows the no-data panel with the login button and always shows the description, unlike
		// showEmptyState, which hides the login button.
		holder.llProgress.setVisibility(View.GONE);
		holder.llNodata.setVisibility(View.VISIBLE);
		holder.llError.setVisibility(View.GONE);
		holder.tvDescription.setVisibility(View.VISIBLE);
		holder.ivStatus.setImageResource(imageId);
		holder.tvStatus.setText(status);
		holder.tvDescription.setText(description);
	}

	/**
	 * Shows only the llProgress panel and hides no-data and error; the content under the page is
	 * left as it is.
	 */
	protected void showLoadFailed() {
		holder.processPage.setVisibility(View.VISIBLE);
		holder.llProgress.setVisibility(View.VISIBLE);
		holder.llNodata.setVisibility(View.GONE);
		holder.llError.setVisibility(View.GONE);
	}

	public void showNoDataDefault() {
		// Passing -1 selects the default img_nodata image.
		showNoData("还没有任何数据", " ", -1);
	}

	/**
	 * 显示无数据信息
	 * 
	 * @param sTitle
	 *            提示标题
	 * @param sContent
	 *            提示文字内容
	 * @param resId
	 *            提示图片
	 */
	public void showNoData(String sTitle, String sContent, int resId) {
		// 将提示信息布局显示
		holder.processPage.setVisibility(View.VISIBLE);
		holder.llProgress.setVisibility(View.GONE);
		holder.llError.setVisibility(View.GONE);
		holder.llNodata.setVisibility(View.VISIBLE);
		// An empty title falls back to the default text, while an empty content string hides the
		// description line.
		if (!StringUtils2.isEmpty(sTitle)) {
			holder.tvStatus.setText(sTitle);
		} else {
			holder.tvStatus.setText("还没有任何数据");
		}
		if (!StringUtils2.isEmpty(sContent)) {
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvDescription.setText(sContent);
		} else {
			holder.tvDescription.setVisibility(View.GONE);
		}
		// -1 works as the "no image given" sentinel; any other value is used as a drawable id.
		if (resId != -1) {
			holder.ivStatus.setImageResource(resId);
		} else {
			holder.ivStatus.setImageResource(R.drawable.img_nodata);
		}
	}
	
	public void showEmptyState(int resId,String status, String description){
		// 将提示信息布局显示
		holder.processPage.setVisibility(View.VISIBLE);
		holder.llProgress.setVisibility(View.GONE);
		holder.llError.setVisibility(View.GONE);
		holder.llNodata.setVisibility(View.VISIBLE);
		if (!StringUtils2.isEmpty(status)) {
			holder.tvStatus.setText(status);
		} else {
			holder.tvStatus.setText("还没有任何数据");
		}
		if (!StringUtils2.isEmpty(description)) {
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvDescription.setText(description);
		} else {
			holder.tvDescription.setVisibility(View.GONE);
		}
		if (resId != -1) {
			holder.ivStatus.setImageResource(resId);
		} else {
			holder.ivStatus.setImageResource(R.drawable.img_nodata);
		}
		// Matches showNoData apart from this step, which hides a login button that showError may
		// have left visible.
		holder.btnLogin.setVisibility(View.GONE);
	}

	/**
	 * Makes the llError panel visible and hides progress and no-data.
	 */
	protected void showLoading() {
		// 将提示信息布局显示
		holder.processPage.setVisibility(View.VISIBLE);
		holder.llProgress.setVisibility(View.GONE);
		holder.llNodata.setVisibility(View.GONE);
		holder.llError.setVisibility(View.VISIBLE);

	}

	protected void hideContent() {
		holder.processPage.setVisibility(View.GONE);
	}

	// 底部更多
	protected void createFootView() {
		// Inflated without a parent, so the list that adds it as a footer sets its layout params.
		footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_more, null);
		footView.setId(R.id.more);
		moreText = (TextView) footView
				.findViewById(R.id.tv_more_text);
		progressBar = (ProgressBar) footView
				.findViewById(R.id.progressBar_foot);
		moreText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * The text is set while hidden, so it only appears if moreText is made visible again.
	 */
	protected void showFootLoading() {
		moreText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		moreText.setText("加载中...");
	}

	protected void showFootMore() {
		moreText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		moreText.setText("查看更多");
	}

	/**
	 * Uses getActivity, which is null while detached, instead of the cached context.
	 */
	public void showToast(String text) {
		ToastUtil2.showToastShort(getActivity(), text);
	}
}
