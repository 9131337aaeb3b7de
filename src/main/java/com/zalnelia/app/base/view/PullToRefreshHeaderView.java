/*
 * Draws a circular progress ring and, optionally, a small icon in its middle. The constructor
 * reads the ring color, stroke width, maximum and image from styled attributes, then scales the
 * image to a 12dp square. onLayout works out the center and arc radius. draw paints the ring and
 * then the icon. setProgress clamps the value to 0..ringMax and posts a redraw, so callers only
 * need to feed it new values.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;

public class PullToRefreshHeaderView extends View {
	
	private Paint paint;
	
	/**
	 * 圆环的宽度
	 */
	private float ringWidth;
	
	private int ringColor;
	
	/**
	 * Progress value at which the arc reaches its full 330-degree sweep; defaults to 50 when the
	 * attribute is absent.
	 */
	private int ringMax;
	/**
	 * 圆环中间的底部图片
	 */
	private Bitmap iconBitmap;
	
	/**
	 * When false, drawIcon skips the bitmap even if one was loaded.
	 */
	private boolean showIcon = true;
	/**
	 * 当前进度，范围为0到ringMax
	 */
	private int progress;
	
	/**
	 * 圆弧的半径
	 */
	private int arcRadius;
	
	/**
	 * 当前控件的宽度
	 */
	private int viewWidth;
	
	/**
	 * 当前控件的高度
	 */
	private int viewHeight;
	
	/**
	 * 控件中心点的X坐标
	 */
	private int centerX;
	/**
	 * 控件中心点的Y坐标
	 */
	private int centerY;
	
	public PullToRefreshHeaderView(Context context) {
		this(context, null);
	}
	
	public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshView);
		
		ringColor = mTypedArray.getColor(R.styleable.PullToRefreshView_ringProgressColor, Color.GRAY);
		ringWidth = mTypedArray.getDimension(R.styleable.PullToRefreshView_ringWidth, 5);
		
		ringMax = mTypedArray.getInteger(R.styleable.PullToRefreshView_ringmax, 50);
		
		// iconBitmap may be null here; the check below and the one in drawIcon handle that case.
		iconBitmap = BitmapFactory.decodeResource(getResources(),
				mTypedArray.getResourceId(R.styleable.PullToRefreshView_ringImage, 0));
		mTypedArray.recycle();
		
		if (iconBitmap != null) {
			// Both sides are forced to 12dp, so a non-square image is stretched rather than
			// letterboxed.
			iconBitmap = scaleBitmap(iconBitmap, StringUtils2.dpToPx(12), StringUtils2.dpToPx(12));
		}
		
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	    // wrap_content (AT_MOST) gets a fixed 30dp side; EXACTLY and UNSPECIFIED take the spec
	    // size as given.
	    if (widthMode == MeasureSpec.AT_MOST) {
	      viewWidth = dpToPx(30);
	    } else {
	      viewWidth = widthSize;
	    }

	    if (heightMode == MeasureSpec.AT_MOST) {
	      viewHeight = dpToPx(30);
	    } else {
	      viewHeight = heightSize;
	    }

	    setMeasuredDimension(viewWidth, viewHeight);
	  }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// The radius comes from the width alone, less half the stroke, so the stroke stays inside
		// horizontally. Example: width 90, ringWidth 6 gives centerX 45 and radius 42, so the
		// outer edge is at 45+42+3=90.
		arcRadius = (int)(centerX - ringWidth / 2);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
	    viewHeight = h;
	}
	
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// The ring is drawn first so the icon is painted on top of it.
		drawRing(canvas);
		drawIcon(canvas);
	}

	private void drawIcon(Canvas canvas) {
		if (showIcon && iconBitmap != null) {
			canvas.drawBitmap(iconBitmap, centerX - iconBitmap.getWidth() / 2, centerY - iconBitmap.getHeight() / 2, paint);
		}
	}
	
	/**
	 * 绘制seekView中的圆圈进度
	 * 
	 * @param canvas
	 */
	private void drawRing(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		RectF arcRectF = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
		
		// The sweep starts at -75 degrees, 15 degrees clockwise past twelve o'clock, and tops out
		// at 330 degrees. The math is integer: progress 25 with ringMax 50 gives 25*330/50 = 165
		// degrees.
		canvas.drawArc(arcRectF, -75, progress * 330 / ringMax, false, paint);
	}
	
	public int dpToPx(int dp) {
		  float density = getContext().getResources().getDisplayMetrics().density;
		  // Adding 0.5 before truncating rounds to the nearest pixel: 30dp at density 2.75 gives
		  // 82.5+0.5, which becomes 83.
		  return (int) (dp * density + 0.5f);
		}
	
	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		
		// Values above ringMax are capped, so they all draw the full 330-degree arc.
		if (progress >= ringMax) {
			progress = ringMax;
		}
		
		this.progress = progress;
		// postInvalidate, not invalidate, so this setter may be called from a non-UI thread.
		postInvalidate();
	}
	
	public synchronized void setIsShowIcon(boolean isShowIcon) {
		this.showIcon = isShowIcon;
	}
	
	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {      
        int width = origin.getWidth();      
        int height = origin.getHeight();      
              
        Matrix matrix = new Matrix();      
              
        // The x and y scale factors are independent: 48x24 scaled to 36x36 gives 0.75 and 1.5.
        // Passing true to createBitmap filters the result while scaling.
        float scaleWidth = ((float) newWidth) / width;      
        float scaleHeight = ((float) newHeight) / height;      

        matrix.postScale(scaleWidth, scaleHeight);      

        Bitmap newBM = Bitmap.createBitmap (origin, 0, 0, width, height, matrix, true);          

        return newBM;      
    }
}
