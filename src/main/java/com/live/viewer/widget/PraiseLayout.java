/*
 * Floats "like" icons up this layout. Each showPraise call inflates an image view and gives it a
 * random picture, either an entry of LiveConstants.sharePackageList or one of the bundled
 * drawables. The view is pinned bottom-centre and run through a two-stage animation: first it
 * fades and grows from 0.2 to full size over 500 ms, then for 3000 ms it follows a BezierEvaluator
 * path with two random control points up to a random spot on the top edge while fading out. Path
 * points come from the sizes cached in onMeasure, and a listener removes the view once the whole
 * sequence ends.
 */
package com.live.viewer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.R;
import com.live.viewer.utils.BezierEvaluator;
import com.live.viewer.utils.LiveConstants;

import java.util.Random;

/**
 * 直播间点赞动画
 */
public class PraiseLayout extends RelativeLayout {
	/**
	 * Sixteen bundled drawables, used when there is no share list or when loading from it throws.
	 */
	private int[] praiseImageIds;// 点赞图片IDS
	private Interpolator linearInterpolator = new LinearInterpolator();
	private Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	private Interpolator[] interpolators;
	private Random random = new Random();
	private int measuredHeight;
	private int measuredWidth;
	private RelativeLayout.LayoutParams praiseParams;
	/**
	 * Square icon size taken from the first drawable's intrinsic width and capped at 100 px; also
	 * offsets the start point of the path.
	 */
	private int imageHeight, imageWidth;

	public PraiseLayout(Context context) {
		super(context);
		init();
	}

	public PraiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PraiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		praiseImageIds = new int[16];
		praiseImageIds[0] = R.drawable.iv_live_praise1;
		praiseImageIds[1] = R.drawable.iv_live_praise2;
		praiseImageIds[2] = R.drawable.iv_live_praise3;
		praiseImageIds[3] = R.drawable.iv_live_praise4;
		praiseImageIds[4] = R.drawable.iv_live_praise5;
		praiseImageIds[5] = R.drawable.iv_live_praise6;
		praiseImageIds[6] = R.drawable.iv_live_praise7;
		praiseImageIds[7] = R.drawable.iv_live_praise8;
		praiseImageIds[8] = R.drawable.iv_live_praise9;
		praiseImageIds[9] = R.drawable.iv_live_praise10;
		praiseImageIds[10] = R.drawable.iv_live_praise11;
		praiseImageIds[11] = R.drawable.iv_live_praise12;
		praiseImageIds[12] = R.drawable.iv_live_praise13;
		praiseImageIds[13] = R.drawable.iv_live_praise14;
		praiseImageIds[14] = R.drawable.iv_live_praise15;
		praiseImageIds[15] = R.drawable.iv_live_praise16;

		// Only the first drawable is measured, so every icon gets the same box.
		imageWidth = imageHeight = getResources().getDrawable(R.drawable.iv_live_praise1).getIntrinsicWidth();
		if (imageWidth > 100) {
			imageWidth = imageHeight = 100;
		}
		// One params object is shared by all praise views; the bottom-centre rules only place a
		// view before its first path update moves it.
		praiseParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		praiseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		praiseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// Indexed by random.nextInt(4) in createAnimator, so the array must keep exactly four
		// entries.
		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for createPathAnimator and randomPoint; both stay 0 until the first measure pass.
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	/** 展示点赞 */
	public void showPraise() {
		try {
			FangImageView praiseView = (FangImageView) LayoutInflater.from(getContext()).inflate(R.layout.praise, null);
			if (LiveConstants.sharePackageList != null) {
				try {
					ImageLoader2.loadImage(praiseView, LiveConstants.sharePackageList[random.nextInt(LiveConstants.sharePackageList.length)], R.drawable.transparent);
				} catch (Exception e) {
					praiseView.setImageResource(praiseImageIds[random.nextInt(praiseImageIds.length)]);
				}
			} else {
				praiseView.setImageResource(praiseImageIds[random.nextInt(praiseImageIds.length)]);
			}
			praiseView.setLayoutParams(praiseParams);
			addView(praiseView);
			// The removal listener is attached to the outer set, so the view stays until both
			// stages have finished.
			Animator animator = createAnimator(praiseView);
			animator.addListener(new RemoveViewListener(praiseView));
			animator.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 设置点赞动画动画（透明度变化、大小变化及位移变化）
	 */
	private Animator createAnimator(View targetView) {
		AnimatorSet alphaScaleAnimator = createAlphaScaleAnimator(targetView);
		ValueAnimator pathAnimator = createPathAnimator(targetView);
		AnimatorSet livePraiseAnimator = new AnimatorSet();
		livePraiseAnimator.playSequentially(alphaScaleAnimator);
		// Runs the grow-in stage first and then the path stage, 3.5 s in total.
		livePraiseAnimator.playSequentially(alphaScaleAnimator, pathAnimator);
		// AnimatorSet passes its interpolator to its child animations, so each icon gets one of
		// four timing curves at random.
		livePraiseAnimator.setInterpolator(interpolators[random.nextInt(4)]);
		livePraiseAnimator.setTarget(targetView);
		return livePraiseAnimator;
	}

	/**
	 * 赞大小变化
	 */
	private AnimatorSet createAlphaScaleAnimator(View targetView) {
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX", new float[] { 0.2f, 1f });
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", new float[] { 0.2f, 1f });
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", new float[] { 0.2f, 1f });
		AnimatorSet scaleBackAnimatorSet = new AnimatorSet();
		scaleBackAnimatorSet.setDuration(500);
		scaleBackAnimatorSet.setInterpolator(new LinearInterpolator());
		scaleBackAnimatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		scaleBackAnimatorSet.setTarget(targetView);
		return scaleBackAnimatorSet;
	}

	/**
	 * 设置点赞的起始、结束和贝塞尔曲线上的控制点坐标并设置动画播放时间
	 */
	private ValueAnimator createPathAnimator(View targetView) {
		// Start is the top-left that centres the icon on the bottom edge: width 300 and icon 60
		// give (120, h - 60). End x is random in [0, getWidth()), so a zero width makes nextInt
		// throw, and showPraise's catch swallows it.
		ValueAnimator pathAnimator = ValueAnimator.ofObject(new BezierEvaluator(randomPoint(2), randomPoint(1)), new PointF((measuredWidth - imageWidth) / 2, measuredHeight - imageHeight), new PointF(random
				.nextInt(getWidth()), 0));// 从起始点(center_hori,bottom)到结束点(random(getWidth),0),控制点（random(width-100),random(height-100)）
		pathAnimator.addUpdateListener(new PointUpdateListener(targetView));
		pathAnimator.setTarget(targetView);
		pathAnimator.setDuration(3000);
		return pathAnimator;
	}

	private PointF randomPoint(int i) {
		PointF pointF = new PointF();
		// A width under 100 is raised to 130 so nextInt gets a positive bound of 30; the raised
		// value stays in the field until the next measure.
		if (measuredWidth - 100 < 0) {// 防止崩溃
			measuredWidth = 130;
		}
		pointF.x = random.nextInt(measuredWidth - 100);
		if (measuredHeight > 100) {
			// Integer division happens before the float store: with height 500 and i = 2,
			// nextInt(400) gives 0..399, halved to 0..199, which keeps the first control point in
			// the upper part. At 100 px or less, y stays 0.
			pointF.y = random.nextInt(measuredHeight - 100) / i;
		}
		return pointF;
	}

	private class PointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		View targetView;

		public PointUpdateListener(View target) {
			this.targetView = target;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF pointF = (PointF) animation.getAnimatedValue();
			targetView.setX(pointF.x);
			targetView.setY(pointF.y);
			// Fades linearly over the path stage: at fraction 0.25 alpha is 0.75, at the end 0.
			targetView.setAlpha(1 - animation.getAnimatedFraction());
		}

	}

	private class RemoveViewListener extends AnimatorListenerAdapter {

		View targetView;

		public RemoveViewListener(View target) {
			this.targetView = target;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Detaches the finished icon so repeated praises do not pile up child views.
			removeView(targetView);
		}
	}
}
