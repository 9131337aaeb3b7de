/*
 * A RelativeLayout that stacks an optional title bar, an optional full-size overlay with loading,
 * error and no-data sections, and the page's own content. The constructors read the layout type to
 * decide which parts are inflated, and the content goes below the overlay when there is one,
 * otherwise below the header. The public view fields are filled only for the parts that were
 * inflated and are null otherwise. The header setters need a layout with a header bar.
 */
package com.zalnelia.app.base.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;

/**
 * 默认的布局：带有网络异常及没有任何数据的UI
 */
public class PageLayout extends RelativeLayout {

	/**
	 * Kept for dp conversion and drawable lookup in setHeaderTextsAndRight.
	 */
	private Context context;
	public LinearLayout llProgress; // 有边框loading
	public ProgressBar loadingProgress;
	public ImageView ivStatus; // 状态图
	public TextView tvStatus; // 状态信息
	public TextView tvDescription; // 状态信息描述
	public LinearLayout llNodata; // 没有信息
	public ImageView ivError; // 状态图
	public TextView tvError; // 由于网络原因等错误信息结果
	public LinearLayout llError; // 进度异常区域
	public View processPage; // 进度其他区域
	public View headerBar; // 标题栏
	public Button btnBack; // 返回按钮
	public Button btnClose; // 关闭按钮
	public TextView btnRight; // 右边按钮
	public Button btnLogin; // 网络异常登入点击
	public TextView tvHeader; // 标题栏标题

	/** 基本默认界面 */
	@SuppressWarnings("deprecation")
	public PageLayout(Context context, int layoutId, int layoutType) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Type 3 inflates the header before the overlay, so the overlay's rule to sit below
		// header_bar has a header to refer to.
		if (layoutType == BaseFragmentActivity.LAYOUT_TYPE_PROGRESS) {
			// 加载进度背景
			setProgressBg(inflater);
		} else if (layoutType == BaseFragmentActivity.LAYOUT_TYPE_HEADER) {
			// 头部栏
			setHeaderBar(inflater);
		} else if (layoutType == BaseFragmentActivity.LAYOUT_TYPE_HEADER_PROGRESS) {
			setHeaderBar(inflater);
			setProgressBg(inflater);
		}

		View ll = inflater.inflate(layoutId, null);

		// The content fills the rest of the page and is placed by id, so it depends on the ids set
		// in setHeaderBar and setProgressBg.
		LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (processPage != null) {
			pp.addRule(RelativeLayout.BELOW, R.id.process_page);// 根据头部布局定义
		} else {
			pp.addRule(RelativeLayout.BELOW, R.id.header_bar);// 根据头部布局定义
		}

		addView(ll, pp);
	}

	/** 自定义默认界面 */
	@SuppressWarnings("deprecation")
	public PageLayout(Context context, LayoutInflater inflater, int layoutId,
			int layoutType) {
		super(context);
		this.context = context;

		LayoutParams pp;
		if (layoutType == BaseFragmentActivity.LAYOUT_TYPE_PROGRESS) {
			// 加载进度背景
			setProgressBg(inflater);
			pp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else {
			pp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		View ll = inflater.inflate(layoutId, null);

		if (processPage != null) {
			pp.addRule(RelativeLayout.BELOW, R.id.process_page);// 根据头部布局定义
		} else {
			pp.addRule(RelativeLayout.BELOW, R.id.header_bar);// 根据头部布局定义
		}

		addView(ll, pp);

	}

	protected void setHeaderBar(LayoutInflater inflater) {

		// 设置头部布局
		headerBar = inflater.inflate(R.layout.header_bar, null);
		// The fixed id is what the rules on the overlay and the content refer to.
		headerBar.setId(R.id.header_bar);

		tvHeader = (TextView) headerBar
				.findViewById(R.id.tv_header);
		btnBack = (Button) headerBar.findViewById(R.id.btn_back);
		btnRight = (TextView) headerBar
				.findViewById(R.id.btn_right);
		btnClose = (Button) headerBar
				.findViewById(R.id.btn_close);
		LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pinned to the top. The other children are positioned relative to it.
		pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(headerBar, pp);

	}

	protected void setProgressBg(LayoutInflater inflater) {

		// 设置进度背景
		processPage = inflater.inflate(R.layout.process_page,
				null);
		// The fixed id is what the content's rule refers to.
		processPage.setId(R.id.process_page);
		// Not clickable, so taps go to the inner sections such as the error area, whose listener
		// the activity sets.
		processPage.setClickable(false);// 不可点击
		llProgress = (LinearLayout) processPage
				.findViewById(R.id.ll_progress);
		llError = (LinearLayout) processPage
				.findViewById(R.id.ll_error);
		llNodata = (LinearLayout) processPage
				.findViewById(R.id.ll_nodata);

		// 网络异常部分
		loadingProgress = (ProgressBar) processPage
				.findViewById(R.id.loading_progress);
		ivError = (ImageView) processPage
				.findViewById(R.id.iv_error);// 状态图
		tvError = (TextView) processPage
				.findViewById(R.id.tv_error);// 结果信息

		// 没有信息部分
		ivStatus = (ImageView) processPage
				.findViewById(R.id.iv_status);// 状态图
		tvStatus = (TextView) processPage
				.findViewById(R.id.tv_status);// 状态信息
		tvDescription = (TextView) processPage
				.findViewById(R.id.tv_description);
		btnLogin = (Button) processPage.findViewById(R.id.btn_login);// 登入按钮
		// 默认百分百宽高
		LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pp.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(processPage, pp);
		// Added hidden. It appears only when the activity calls one of its progress, error or
		// no-data methods.
		processPage.setVisibility(View.GONE);
	}

	
	
	/**
	 * 登陆按钮是否可见 
	 * true:可见
	 * false:不可见
	 */
	public void setLoginViewVisible(boolean visible) {
		if (visible) {
			// btnLogin exists only for layouts with the overlay.
			btnLogin.setVisibility(View.VISIBLE);
		} else {
			btnLogin.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 设置文本,如果自己特意设置某个字段不要可以为null或空串
	 *
	 * @param headerText
	 * @param rightText
	 */
	public void setHeaderTexts(String headerText, String rightText) {
		// An empty header hides the title. An empty right text leaves the right button as it was
		// rather than hiding it.
		if (!StringUtils2.isNullOrEmpty(headerText)) {
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(headerText);
		} else {
			tvHeader.setVisibility(View.GONE);
		}

		if (!StringUtils2.isNullOrEmpty(rightText)) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(rightText);
		}

	}

	public void setTitle(String headerText) {
		// The right button is always hidden first, whatever the title.
		btnRight.setVisibility(View.GONE);
		if (!StringUtils2.isNullOrEmpty(headerText)) {
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(headerText);
		} else {
			tvHeader.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置文本,如果自己特意设置某个字段不要可以为null或空串
	 *
	 * @param headerText
	 * @param rightText
	 * @param rightBg
	 */
	public void setHeaderTextsAndRight(String headerText, String rightText,
			int rightBg) {
		if (!StringUtils2.isNullOrEmpty(headerText)) {
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(headerText);
		} else {
			tvHeader.setVisibility(View.GONE);
		}

		// Text mode clears any earlier background so the label is not drawn over an icon.
		if (!StringUtils2.isNullOrEmpty(rightText)) {

			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundDrawable(null);
			btnRight.setText(rightText);
		}

		// Any rightBg other than -1 switches the button to an icon. It is resized to a 25dp square
		// and its text cleared, so text from the branch above is replaced.
		if (rightBg != -1) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnRight
					.getLayoutParams();
			rlp.width = StringUtils2.dip2px(context, 25.0F);
			rlp.height = StringUtils2.dip2px(context, 25.0F);
			btnRight.setLayoutParams(rlp);

			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("");
			btnRight.setBackgroundDrawable(context.getResources().getDrawable(
					rightBg));
		}

	}

	/**
	 * Takes a color value, not a resource id, and does nothing on a layout without a header bar.
	 */
	public void setHeaderBarColor(int colorId) {
		if (headerBar != null) {
			headerBar.setBackgroundColor(colorId);
		}
	}

	public void setHeaderTitleColor(int colorId) {
		if (tvHeader != null) {
			tvHeader.setTextColor(colorId);
		}
	}
}
