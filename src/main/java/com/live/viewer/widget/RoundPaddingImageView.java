/*
 * Clips everything the view draws, background included, to a rounded rectangle filling its bounds.
 * draw renders a white rounded-rectangle mask into one offscreen layer, draws the view into a
 * nested layer, and the SRC_IN paint of the inner layer keeps only the pixels over the mask when
 * the layers are restored. The corner radius starts at 90 dp converted to pixels.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class RoundPaddingImageView extends ImageView{
	private final RectF bounds = new RectF();
	private float radius = 90f;

	private final Paint imagePaint = new Paint();

	private final Paint maskPaint = new Paint();
	public RoundPaddingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public RoundPaddingImageView(Context context) {
		super(context);
		initPaints();
	}
	private void initPaints() {
		imagePaint.setAntiAlias(true);
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		imagePaint.setFilterBitmap(true);
		
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(0xffffffff);
		maskPaint.setFilterBitmap(true);
		
		// Converts the default radius from dp to pixels, once per instance.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		radius = radius*dm.density;
	}

	/**
	 * The value is used directly as pixels, without the density scaling applied to the default.
	 */
	public void setRectAdius(float f) {
		this.radius = f;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = getWidth();
		int h = getHeight();
		// The layers in draw are limited to these bounds, which stay empty until the first layout.
		bounds.set(0, 0, (float)w, (float)h);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		
		canvas.drawRoundRect(bounds, radius, radius, maskPaint);
		
		canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		// The inner restore merges the view's pixels onto the mask with SRC_IN; the outer restore
		// then puts the result on the real canvas.
		canvas.restore();
		canvas.restore();
	}

}
