/*
 * Lays a pale mask over an upload preview and shows upload progress, status text and a retry
 * state. setLayerViewType picks hidden, uploading (image or video) or failed. setProgress slides
 * the mask down in proportion to progress, and startUploading animates that from 0 to 94. In the
 * failed state a tap on the mask, when a refresh listener is set, switches back to uploading and
 * calls the listener.
 */
package com.zalnelia.app.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;

public class MyLayerView extends FrameLayout {
	private int layerViewType;
	private int progress;
	private int maxProgress = 100;
	/**
	 * The view height, read after the first layout; setProgress turns it into the mask's top
	 * offset.
	 */
	private int measuredHeight;
	private TextView statusText;
	private View layerView;
	private ImageView refreshIcon;
	private TextView progressText;
	private ValueAnimator animator;

	// 重新上传的点击监听
	public OnRefreshClickListener refreshClickListener;

	public MyLayerView(Context context) {
		this(context, null);
	}

	public MyLayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.layout_layerview, null);
		layerView = contentView.findViewById(R.id.layer_view);
		statusText = (TextView) contentView
				.findViewById(R.id.upload_status);
		progressText = (TextView) contentView
				.findViewById(R.id.upload_progress);
		refreshIcon = (ImageView) contentView
				.findViewById(R.id.upload_refresh);
		layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
		addView(contentView);
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the height is read after layout, since getHeight is 0 before it; until
				// then every progress value gives a zero offset.
				measuredHeight = getHeight();
			}
		});
	}

	public void startUploading() {
		statusText.setText("图片上传中");
		progressText.setVisibility(View.VISIBLE);
		// Animates only to 94; the caller is expected to report 100 through setProgress, which
		// also hides the status and percent texts.
		animator = ValueAnimator.ofInt(0, 94);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int progress = (int) animation.getAnimatedValue();
				MyLayerView.this.progress = progress;
				setProgress(progress);
			}
		});
		animator.setDuration(3000);
		animator.start();
	}

	/**
	 * 取消上传的动画
	 * */
	public void cancelAnimation() {
		if (animator != null)
			animator.cancel();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Only exactly 100 hides the texts; any other value, even above 100, leaves them visible.
		statusText.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
		progressText.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
		// The mask's top margin grows with progress: with a 200 px view at 47 it is 200 / 100 * 47
		// = 94 px, uncovering the top of the preview.
		int height = (int) ((float) measuredHeight / maxProgress * progress);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.topMargin = height;
		layerView.setLayoutParams(params);
		progressText.setText(progress + "%");
	}

	/**
	 * 
	 * @param layerViewType
	 *            0:不可见的state 1:上传图片 2:上传视频 3:上传失败 4:上传失败
	 */
	public void setLayerViewType(int layerViewType) {
		this.layerViewType = layerViewType;
		// 0 hides, 1 and 2 show uploading for image or video, 3 and 4 show retry; other values
		// only store the type.
		switch (layerViewType) {
		case 0:// 不可见的state
			hide();
			break;
		case 1:// 上传图片
			showUploadingState(1);
			break;
		case 2:// 上传视频
			showUploadingState(2);
			break;
		case 3:// 上传失败，点击重试
			showRetryState(3);
			break;
		case 4:// 上传失败，点击重试
			showRetryState(4);
			break;
		default:
			break;
		}
	};

	/**
	 * 隐藏蒙层
	 * */
	public void hide() {
		cancelAnimation();
		setVisibility(View.GONE);
	}

	/**
	 * 显示图片/视频上传中的状态
	 * */
	public void showUploadingState(int layerViewType) {
		// Resets the mask to cover the whole view but starts no animation; call startUploading for
		// that.
		setProgress(0);
		if (layerViewType == 1)
			statusText.setText("图片上传中");
		else if (layerViewType == 2)
			statusText.setText("视频上传中");
		progressText.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		layerView.setVisibility(View.VISIBLE);
		layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
		layerView.setOnClickListener(null);
		layerView.setClickable(false);
		refreshIcon.setVisibility(View.GONE);
	}

	/**
	 * 显示图片/视频上传失败时的状态
	 * */
	public void showRetryState(int layerViewType) {
		cancelAnimation();
		// Clears any running animation first, so a late update cannot move the mask after the
		// failed state is shown.
		setProgress(0);
		progressText.setVisibility(View.GONE); // 隐藏百分比
		layerView.setBackgroundColor(Color.parseColor("#e0e0e0")); // 设置背景色
		setVisibility(View.VISIBLE);
		layerView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		// 设置状态描述
		if (layerViewType == 3)
			statusText.setText("重新上传");
		else if (layerViewType == 4)
			statusText.setText("重新上传");
		// 显示刷新图标
		refreshIcon.setVisibility(View.VISIBLE);
		// 重新上传的点击事件
		layerView.setClickable(true);
		layerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (refreshClickListener != null) {
					// Maps the failed type to its uploading type, 3 to 1 (image) and 4 to 2
					// (video). With no listener set, the tap does nothing.
					showUploadingState(layerViewType - 2); // 显示上传中的状态
					refreshClickListener.onRefresh();
				}
			}
		});
	}

	public interface OnRefreshClickListener {
		void onRefresh();
	}

	public void setStatusText(String str) {
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(str);
	}

	/**
	 * 设置重新上传的点击监听
	 * */
	public void setOnRefreshClickListener(OnRefreshClickListener listener) {
		refreshClickListener = listener;
	}

}
