/*
 * Draws an upload-progress overlay: a translucent layer whose top margin grows with progress, plus
 * status text, a percentage and a retry icon. setLayerViewType maps types to states: 0 hides, 1
 * and 2 show uploading, 3 and 4 show retry. In the retry state the layer is clickable, and a tap
 * returns to uploading with the last type and calls the registered OnRefreshClickListener. Every
 * margin is scaled by height, which comes from a posted task or setHeight, so progress set while
 * height is 0 moves nothing.
 */
package com.pelmetro.livevideo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.utils.Logger;

public class MyLayerView extends FrameLayout {
	private View layerView;
	private TextView statusText;
	private TextView progressText;
	private ImageView refreshIcon;
	private int progress;
	private int height;
	/**
	 * Last type passed to setLayerViewType; the retry tap hands it back to showUploading.
	 */
	private int layerType;
	private int maxProgress=100;
	// 过程动画
	private ValueAnimator animator;

	public MyLayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyLayerView(Context context) {
		this(context, null);
	}

	public void init(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.layout_layerview, null);
		layerView=rootView.findViewById(R.id.layer_view);
		statusText = (TextView) rootView.findViewById(R.id.upload_status);
		progressText = (TextView) rootView.findViewById(R.id.upload_progress);
		refreshIcon=(ImageView) rootView.findViewById(R.id.upload_refresh);
		// Translucent white by default; showRetry swaps in an opaque grey, and the retry tap
		// restores this colour.
		layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
		addView(rootView);
		// Any value passed to setHeight before this posted task runs is overwritten by it.
		this.post(new Runnable() {
			@Override
			public void run() {
				// 布局完成后记录高度
				height=getHeight();
				Logger.error("layerview", "mHeight "+height+getMeasuredHeight());
			}
		});
	}

	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * 取消动画 
	 */
	public void cancelAnimation() {
		if (animator != null)
			animator.cancel();
	}

	/**
	 * @param progress
	 *            进度值
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// Both texts hide only at exactly 100; any other value, including one above 100, keeps
		// them visible.
		statusText.setVisibility(progress==100?View.GONE:View.VISIBLE);
		progressText.setVisibility(progress==100?View.GONE:View.VISIBLE);
		// Example: height 300 and progress 40 give 300 / 100 * 40 = 120 px, so the layer covers
		// the lower 180 px.
		int margin=(int) ((float)height / maxProgress * progress);
		// A new MATCH_PARENT params object is built on every call, so every margin except the top
		// one goes back to zero.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.topMargin=margin;
		layerView.setLayoutParams(params);
		Logger.error("layerview", "setProgress  "+progress+" margin:"+margin+" //"+height);
		progressText.setText(progress+"%");
	}

	public void setLayerViewType(int type) {
		layerType = type;
		// Any other value only stores the type and changes nothing on screen.
		switch (type) {
		case 0:
			hideLayer();
			break;
		case 1:
			showUploading(1);
			break;
		case 2:
			showUploading(2);
			break;
		case 3:
			showRetry(3);
			break;
		case 4:
			showRetry(4);
			break;
		}
	}
	/**
	 * 隐藏蒙层
	 */
	public void hideLayer() {
		cancelAnimation();
		setVisibility(View.GONE);
	}

	/**
	 * 显示上传中
	 */
	public void showUploading(int type) {
		// Progress 0 puts the layer back to full cover and makes both texts visible again.
		setProgress(0);
		if (type==1) {
			statusText.setText("图片上传中");
		}else if (type==2) {
			statusText.setText("视频上传中");
		}
		progressText.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		layerView.setVisibility(View.VISIBLE);
		refreshIcon.setVisibility(View.GONE);
	}

	/**
	 * 上传失败，需要重试
	 */
	public void showRetry(int type) {
		// Stops any running animation before the retry state is shown, as hideLayer does.
		cancelAnimation();
		setProgress(0);
		progressText.setVisibility(View.GONE);
		layerView.setBackgroundColor(Color.parseColor("#e0e0e0"));
		setVisibility(View.VISIBLE);
		layerView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		if (type==3) {
			statusText.setText("重新上传");
		}else if (type==4) {
			statusText.setText("重新上传");
		}
		refreshIcon.setVisibility(View.VISIBLE);
		layerView.setClickable(true);
		// The listener is set anew on every retry and removed on the tap, so one tap triggers one
		// restart.
		layerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no registered listener the tap does nothing, and the retry state stays.
				if (refreshListener != null) {
					layerView.setOnClickListener(null);
					layerView.setClickable(false);
					// The background reset comes after this call because showUploading leaves the
					// colour alone.
					showUploading(layerType);
					layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
					refreshListener.onRefreshClick();
				}
			}
		});
	}

	/**
	 * 设置显示文字
	 * 
	 * @param message
	 */
	public void setStatusText(String message) {
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(message);
	}

	public OnRefreshClickListener refreshListener;

	public void setOnRefreshClickListener(
			OnRefreshClickListener itemListener) {
		refreshListener = itemListener;
	}


	public interface OnRefreshClickListener {
		void onRefreshClick();
	}
}
