/*
 * Draws the drawable's bitmap as a circle centred in the view, with up to two concentric ring
 * borders whose thickness and colors come from XML attributes. onDraw copies the bitmap, works out
 * the image radius from the view's short edge minus the room the rings need, strokes the rings
 * with drawBorder, then draws the circular bitmap made by toCircleBitmap. The view size is cached
 * on the first draw in cachedWidth and cachedHeight, and both the rings and the image placement
 * use those cached values. ImageView's own drawing is never called, so only bitmap drawables are
 * shown.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.live.viewer.R;

public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private Context context;
	/**
	 * Opaque white is the "not set" marker and the default for both border colors, so a border set
	 * to opaque white is treated as absent.
	 */
	private int unsetColor = 0xffffffff;  // no color when not set by user.

	private int borderOutsideColor = 0;
	private int borderInsideColor = 0;

	/**
	 * Filled on the first draw with a nonzero size and not updated afterwards, so later size
	 * changes do not move the circle or the rings.
	 */
	private int cachedWidth = 0;  // used to fix width and height.
	private int cachedHeight = 0;

	// constructor
	public RoundImageView(Context context) {
		super(context);
		this.context = context;
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setCustomAttributes(attrs);  // 自定义属性
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setCustomAttributes(attrs);  // 自定义属性
	}

	// get custom attributes
	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness,
				0);
		borderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color,
				unsetColor);
		borderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color,
				unsetColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}
		// 未绘制前width == height == 0
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		this.measure(0, 0);

		// 当drawble是NinePatchDrawable时，不支持
		if (drawable.getClass() == NinePatchDrawable.class || !(drawable instanceof BitmapDrawable))
			return;

		Bitmap b = ((BitmapDrawable) drawable).getBitmap();
		// The copy is a mutable ARGB_8888 bitmap because toCircleBitmap recycles the bitmap it is
		// given; passing the drawable's own bitmap would recycle the image the drawable still
		// holds.
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);


		if (cachedWidth == 0) {
			cachedWidth = getWidth();
		}
		if (cachedHeight == 0) {
			cachedHeight = getHeight();
		}

		int radius = 0;
		// Example: a 200x100 view with thickness 10 and both colors set gives shortEdge 100 and
		// radius 50 - 20 = 30; the inner ring is stroked at 35, covering 30 to 40, and the outer
		// at 45, covering 40 to 50, so the rings sit just outside the image and end at the short
		// edge.
		int shortEdge = cachedWidth < cachedHeight ? cachedWidth : cachedHeight;

		// 内圈和外圈同时存在
		if (borderInsideColor != unsetColor && borderOutsideColor != unsetColor) {
			radius = shortEdge/2 - 2*borderThickness;
			drawBorder(canvas, radius+borderThickness/2,  borderInsideColor);
			drawBorder(canvas, radius+borderThickness+borderThickness/2, borderOutsideColor);
		} else if (borderInsideColor != unsetColor && borderOutsideColor == unsetColor) {  // 只有内圈
			// With a single ring only one thickness is reserved, and the ring is stroked at the
			// middle of that band.
			radius = shortEdge/2 - borderThickness;
			drawBorder(canvas, radius+borderThickness/2, borderInsideColor);
		} else if (borderInsideColor == unsetColor && borderOutsideColor != unsetColor) {  // 只有外圈
			radius = shortEdge/2 - borderThickness;
			drawBorder(canvas, radius+borderThickness/2, borderOutsideColor);
		} else {  // 均未设置
			radius = shortEdge/2;
		}

		// The circle bitmap is 2*radius square, so offsetting by radius from the cached centre
		// centres it; in the 200x100 example it lands at (70, 20).
		canvas.drawBitmap(toCircleBitmap(bitmap, radius), cachedWidth/2 -radius,
				cachedHeight/2 -radius, null);
	}

	/**
	 * Crops a square from the bitmap, scales it to 2*radius on each side and masks it to a circle
	 * on a new transparent bitmap. The input and the intermediate bitmaps are recycled, so callers
	 * must not use the passed bitmap afterwards.
	 */
	public Bitmap toCircleBitmap(Bitmap bitmap, int radius) {
		int outWidth = radius*2;
		int outHeight = radius*2;

		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		// 裁剪
		Bitmap croppedCenterBitmap = null;
		// Tall images keep the top square, full width from row 0; wide images keep the
		// horizontally centred square. Example: 300x200 gives a 200x200 crop starting at x = 50.
		if (bHeight > bWidth) {  // 高 > 宽 - 上下净空
			croppedCenterBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bWidth);
		} else if (bHeight < bWidth ) {//  宽 > 高 - 左右净空
			croppedCenterBitmap = Bitmap.createBitmap(bitmap, (bWidth -  bHeight)/2, 0, bHeight, bHeight);
		} else {  // 宽 == 高
			croppedCenterBitmap = bitmap;
		}

		// 缩放
		Bitmap scaledCenterBitmap = null;
		// Scaling is skipped only when the square already has the target size, and then the same
		// object is passed on.
		if (croppedCenterBitmap.getWidth() == outWidth && croppedCenterBitmap.getHeight() == outHeight) {  // 不需要缩放
			scaledCenterBitmap = croppedCenterBitmap;
		} else {
			scaledCenterBitmap = Bitmap.createScaledBitmap(croppedCenterBitmap, outWidth, outHeight, true);
		}

		// 取中心圆
		Bitmap output = Bitmap.createBitmap(scaledCenterBitmap.getWidth(),
				scaledCenterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, scaledCenterBitmap.getWidth(), scaledCenterBitmap.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// The circle is painted opaque on a cleared transparent bitmap; with SRC_IN the image is
		// then kept only where that circle was drawn, leaving the corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(scaledCenterBitmap.getWidth() / 2, scaledCenterBitmap.getHeight() / 2,
				scaledCenterBitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledCenterBitmap, rect, rect, paint);
		// croppedCenterBitmap and scaledCenterBitmap can be the same object as bitmap or as each
		// other, so the isRecycled checks skip any already released through another reference;
		// output is a separate bitmap and stays alive.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (!croppedCenterBitmap.isRecycled()) {
			croppedCenterBitmap.recycle();
		}
		if (!scaledCenterBitmap.isRecycled()) {
			scaledCenterBitmap.recycle();
		}

		return output;
	}

	/**
	 * Strokes a circle around the cached view centre; the stroke of borderThickness is centred on
	 * radius, so it covers radius plus or minus half the thickness.
	 */
	private void drawBorder(Canvas canvas, int radius,  int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		canvas.drawCircle(cachedWidth/2,
				cachedHeight/2, radius, paint);
	}
}
