/*
 * Paints a rounded rectangle with a diagonal gradient fill, optionally with a glow behind it, and
 * draws bold centered text on top. The constructor reads sizes, colors, offsets and text from
 * styled attributes and starts in the unselected colors. onDraw rebuilds both gradient shaders on
 * every pass from the current size and chosen colors. The rectangle is inset by shadowRadius on
 * all sides so the glow has room around it.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalnelia.app.R;

public class ShadowTextView extends View {

	private int shadowTextSize;
	private int shadowBgStartColor;
	private int shadowBgEndColor;
	private int shadowSelectStartColor;
	private int shadowSelectEndColor;
	private int shadowStartColor;
	private int shadowEndColor;
	private int shadowTextColor;
	private float shadowRadius;
	private float shadowTextCornerRadius;
	private Paint textPaint;
	private Paint bgPaint;
	private Paint glowPaint;
	private String shadowText = "";
	/**
	 * Kept so that initAttributes can read styled attributes.
	 */
	private Context context;
	private int viewWidth;
	private int viewHeight;
	private int shadowDx;
	private int shadowDy;
	private int currentStartColor;
	private int currentEndColor;
	/**
	 * Only the unselected state draws the glow layer.
	 */
	private boolean showShadow = true;

	public ShadowTextView(Context context) {
		this(context, null);
	}

	public ShadowTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		// The paints must exist before setViewSelected and setupTextPaint below use them.
		initPaints();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView);
		shadowTextSize = a.getDimensionPixelSize(R.styleable.ShadowTextView_shadowTextSize, spToPx(15));
		shadowTextCornerRadius = a.getDimension(R.styleable.ShadowTextView_shadowTextCornerRadius, dpToPx(7));
		// Serves both as the rectangle's inset and, halved, as the glow's blur radius.
		shadowRadius = a.getDimensionPixelSize(R.styleable.ShadowTextView_shadowTextRadius, dpToPx(10));
		shadowBgStartColor = a.getColor(R.styleable.ShadowTextView_shadowBgStartColor, getResources().getColor(R.color.my_bg_start));
		shadowBgEndColor = a.getColor(R.styleable.ShadowTextView_shadowBgEndColor, getResources().getColor(R.color.my_bg_end));
		shadowBgEndColor = a.getColor(R.styleable.ShadowTextView_shadowBgEndColor, getResources().getColor(R.color.my_bg_end));
		shadowStartColor = a.getColor(R.styleable.ShadowTextView_shadowStartColor, getResources().getColor(R.color.my_bg_start));
		shadowEndColor = a.getColor(R.styleable.ShadowTextView_shadowEndColor, getResources().getColor(R.color.my_bg_end));
		shadowTextColor = a.getColor(R.styleable.ShadowTextView_shadowTextColor, getResources().getColor(R.color.colorWhite));
		shadowSelectEndColor = a.getColor(R.styleable.ShadowTextView_shadowSelectEndColor, getResources().getColor(R.color.my_bg_selected_end));
		shadowSelectStartColor = a.getColor(R.styleable.ShadowTextView_shadowSelectStartColor, getResources().getColor(R.color.my_bg_selected_start));
		shadowDx = a.getInt(R.styleable.ShadowTextView_shadowTextDx, 0);
		shadowDy = a.getInt(R.styleable.ShadowTextView_shadowTextDy, 0);
		// May be null; onDraw's TextUtils.isEmpty check skips drawing the text in that case.
		shadowText = a.getString(R.styleable.ShadowTextView_shadowText);
		Log.e("ShadowTextView", shadowRadius+"");
		a.recycle();
		// The only caller in this class, so the view always starts with the unselected colors and
		// the glow on.
		setViewSelected(false);
		setupTextPaint();
	}

	private void initPaints() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both shaders span these sizes, so they are built in onDraw rather than here.
		viewWidth = w;
		viewHeight = h;

	}

	private void setupTextPaint() {
		textPaint.setColor(shadowTextColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		textPaint.setTypeface(font);
		textPaint.setTextSize(shadowTextSize);
	}

	private void setupGlowShader() {
		// Runs top-left to bottom-right with stops at 0 and 0.9; CLAMP leaves the last 10% in
		// solid end color.
		LinearGradient shader = new LinearGradient(0, 0,
				viewWidth, viewHeight, new int[] {
						shadowStartColor, shadowEndColor }, new float[] {
						0.0f, 0.9f }, Shader.TileMode.CLAMP);
		glowPaint.setShader(shader);
		// A white shadow with blur shadowRadius/2, offset by shadowDx and shadowDy.
		glowPaint.setShadowLayer(shadowRadius / 2, shadowDx, shadowDy, getResources().getColor(R.color.colorWhite));
	}

	private void setupBgShader() {
		// Spans the diagonal of the inset rectangle, so the fill gradient lines up with the drawn
		// shape.
		LinearGradient shader = new LinearGradient(shadowRadius,
				shadowRadius, viewWidth
						- shadowRadius, viewHeight
						- shadowRadius, new int[] { currentStartColor,
						currentEndColor }, new float[] { 0.0f, 0.9f },
				Shader.TileMode.CLAMP);
		bgPaint.setShader(shader);
	}

	private void setViewSelected(boolean isSelect) {
		if (isSelect) {
			showShadow = false;
			currentStartColor = shadowSelectStartColor;
			currentEndColor = shadowSelectEndColor;
		} else {
			showShadow = true;
			currentStartColor = shadowBgStartColor;
			currentEndColor = shadowBgEndColor;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt here because both shaders depend on the current size and selected colors.
		setupBgShader();
		setupGlowShader();
		RectF rectf = new RectF(shadowRadius, shadowRadius, viewWidth
				- shadowRadius, viewHeight - shadowRadius);
		if (showShadow) {
			// The glow is drawn first so the fill covers its interior, leaving only the shadow
			// around the edges.
			canvas.drawRoundRect(rectf, shadowTextCornerRadius, shadowTextCornerRadius,
					glowPaint);
		}
		canvas.drawRoundRect(rectf, shadowTextCornerRadius, shadowTextCornerRadius,
				bgPaint);
		if (!TextUtils.isEmpty(shadowText)) {
			drawText(rectf, canvas);
		}

	}

	private void drawText(RectF rectf, Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float ascent = fm.top;
		float descent = fm.bottom;
		// Centers the line box on the rectangle: top -40, bottom 10 and centerY 50 give 50+20-5 =
		// 65.
		int baseline = (int) (rectf.centerY() - ascent / 2 - descent / 2);
		canvas.drawText(shadowText, rectf.centerX(), baseline, textPaint);
	}

	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public int spToPx(float sp) {
		// scaledDensity includes the user's font scale, so text sizes follow accessibility
		// settings.
		float density = getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);
	}

}
