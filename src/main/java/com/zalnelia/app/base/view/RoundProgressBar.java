/*
 * A ProgressBar that draws itself as a ring: a full circle in the unreached color, then an arc
 * clockwise from twelve o'clock in the reached color, proportional to progress/max, with the
 * progress value centered as text. onMeasure forces a square and recomputes the radius to fit, and
 * onDraw relies on that radius.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;

public class RoundProgressBar extends ProgressBar {
	protected int textSize = 12; // 写在xml的属性值
	protected int textColor = 0XFF000000; // 写在xml的属性值
	protected int unreachedColor = 0XFF00FF00; // 写在xml的属性值
	protected int progressHeight = 6;
	/**
	 * Takes textColor's initial value when the field is initialized; a textColor attribute does
	 * not change this default.
	 */
	protected int reachedColor = textColor;
	/** 圆形的半径 */
	private int radius = 30;
	/** 圆形的宽度 */
	private int strokeWidth;
	protected Paint paint;
	/** 文字与圆的间距 */
	protected int textOffset = 10;

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// Each fallback is the field's dp default converted to pixels before the attribute
		// overrides it.
		radius = (int) ta.getDimension(
				R.styleable.RoundProgressBar_radius,
				StringUtils2.dpToPx(radius));

		textSize = ta.getDimensionPixelSize(
				R.styleable.RoundProgressBar_progress_text_size,
				StringUtils2.dpToPx(textSize));
		textColor = ta.getColor(
				R.styleable.RoundProgressBar_progress_text_color,
				textColor);
		unreachedColor = ta
				.getColor(
						R.styleable.RoundProgressBar_progress_unreach_color,
						unreachedColor);
		progressHeight = (int) ta.getDimension(
				R.styleable.RoundProgressBar_progress_height,
				StringUtils2.dpToPx(progressHeight));
		reachedColor = ta
				.getColor(
						R.styleable.RoundProgressBar_progress_reach_color,
						reachedColor);
		textOffset = (int) ta.getDimension(
				R.styleable.RoundProgressBar_progress_text_offset,
				StringUtils2.dpToPx(textOffset));
		ta.recycle();

		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE); // 设置画笔样式为空心
		paint.setAntiAlias(true); // 消除锯齿
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		strokeWidth = progressHeight;
		// Desired side: 2r plus the stroke plus horizontal padding, e.g. r 90, stroke 18, no
		// padding gives 198. Taking the smaller of the two resolved sizes keeps the square within
		// both specs.
		int mWidth = radius * 2 + strokeWidth + getPaddingLeft()
				+ getPaddingRight();
		int width = Math.min(resolveSize(mWidth, widthMeasureSpec),
				resolveSize(mWidth, heightMeasureSpec));
		// The radius is refitted to the final side: a width of 150 with stroke 18 gives (150-18)/2
		// = 66.
		radius = (width - getPaddingRight() - getPaddingLeft() - strokeWidth) / 2;
		setMeasuredDimension(width, width);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Shows the raw progress followed by %, so it reads as a true percentage only when max is
		// 100.
		String text = getProgress() + "%";
		float textWidth = paint.measureText(text);
		// ascent is negative, so this half-sum is usually negative; subtracting it at the baseline
		// centers the glyphs vertically on the ring's center.
		float fontHeight = (paint.descent() + paint.ascent()) / 2;
		// 绘制进度条
		canvas.save();
		// Shifting by half the stroke puts the stroke's outer edge on the padding edge.
		canvas.translate(getPaddingLeft() + strokeWidth / 2, getPaddingTop() + strokeWidth / 2);
		// 未完成画笔属性
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(unreachedColor);
		paint.setStrokeWidth(progressHeight);
		canvas.drawCircle(radius, radius, radius, paint); // 画环形
		// 完成画笔属性
		paint.setColor(reachedColor);
		paint.setStrokeWidth(progressHeight);
		// Example: progress 30 with max 120 gives a 90-degree sweep.
		float progress = 1.0f * getProgress() / getMax() * 360;
		canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, progress,
				false, paint);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, radius - textWidth / 2, radius - fontHeight, paint);
		canvas.restore();
	}

}
