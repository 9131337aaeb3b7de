/*
 * Draws a circular progress ring whose sweep grows with progress, with an optional small icon in
 * its centre. The constructor reads the ring colour, stroke width, maximum and icon from XML
 * attributes and shrinks the icon to 12dp square. onMeasure picks the size, onLayout derives the
 * centre and radius from it, and draw paints the arc and then the icon on top. setProgress clamps
 * its value to the maximum and uses postInvalidate, so it can be called from a thread other than
 * the UI thread; setIsShowIcon only takes effect on the next redraw.
 */
package com.im.kernel.widget;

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

import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

/**
 * 环形进度条
 */

public class IMPullToRefreshHeaderView extends View {
	
    /**
     * 进度条圆环画笔
     */
    private Paint mPaint;
    
    /**
     * 进度条圆环的颜色
     */
    private int ringProgressColor;
    
    /**
     * 进度条圆环的宽度
     */
    private float ringWidth;
    
    /**
     * 长（宽度）
     */
    private int width;
	
    /**
     * 高（高度）
     */
    private int height;
    
    /**
     * 最大进度数（默认为50）
     */
    private int ringMax;
    
    /**
     * 当前进度
     */
    private int progress;
    
    /**
     * 刷新的时间中间显示的图标
     */
    private Bitmap ringImage;

    private boolean isShowIcon = true;

    /**
     * 圆心x坐标
     */
    private int centerX;
    /**
     * 圆心y坐标
     */
    private int centerY;

    /**
     * 半径
     */
    private int radius;

    public IMPullToRefreshHeaderView(Context context) {
        this(context,null);
    }

    public IMPullToRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    

    public IMPullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义属性
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.IMPullToRefreshView);
        //圆环的颜色
        ringProgressColor=array.getColor(R.styleable.IMPullToRefreshView_lvringProgressColor,Color.GRAY);
        //圆环的宽度
        ringWidth=array.getDimension(R.styleable.IMPullToRefreshView_lvringWidth,5);

        //最大进度默认50
        ringMax=array.getInteger(R.styleable.IMPullToRefreshView_ringmax,50);
        //环形中央的图标
        ringImage=BitmapFactory.decodeResource(getResources(), array.getResourceId(R.styleable.IMPullToRefreshView_ringImage,0));
        array.recycle();
        
        //中央图片大小
        if (ringImage != null) {
            // Both sides are forced to 12dp, so a non-square image is stretched.
            ringImage=imageScale(ringImage, Tools.dip2px(getContext(), 12),Tools.dip2px(getContext(), 12));
        }

        init();
    }

    /**
     * 初始化画笔
     */
    private void init(){
        mPaint=new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModel=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightModel=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);

        // With wrap_content (AT_MOST) the view asks for 30dp and ignores the parent's limit;
        // EXACTLY and UNSPECIFIED take the spec size as is. At density 2 this gives 60px.
        if(widthModel==MeasureSpec.AT_MOST){
            width=this.dp2px(30);
        }else{
            width=widthSize;
        }

        if(heightModel==MeasureSpec.AT_MOST){
            height=this.dp2px(30);
        }else{
            height=heightSize;
        }
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The centre and radius are recomputed on every layout, and drawProgress depends on them.
        this.centerX=this.getWidth()/2;
        this.centerY=this.getHeight()/2;
        // Half the stroke is taken off so the outer edge of the stroke meets the left and right
        // edges. The radius comes from the width alone. Example: width 60, ringWidth 5 gives
        // centerX 30 and radius (int)27.5 = 27.
        this.radius= (int) (centerX-ringWidth/2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width=w;
        this.height=h;
    }


    @Override
    public void draw(Canvas canvas) {
        // The ring is drawn first and the icon after it, so the icon sits on top of the arc.
        super.draw(canvas);

        //绘制圆环
        drawProgress(canvas);

        //绘制图片
        drawImage(canvas);
    }

    /**
     * 绘制图片
     * @param canvas
     */
    private void drawImage(Canvas canvas) {
    	if (isShowIcon && ringImage != null) {
			// Taking half the bitmap size off the centre puts the bitmap's middle on the ring's
			// centre.
			canvas.drawBitmap(ringImage, centerX-ringImage.getWidth()/2, centerY-ringImage.getHeight()/2, mPaint);
		}
    }

    /**
     * 绘制圆环
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {

        //设置抗锯齿
        mPaint.setAntiAlias(true);

        //设置画笔颜色
        mPaint.setColor(ringProgressColor);

        //设置画笔宽度
        mPaint.setStrokeWidth(ringWidth);

        //设置空心效果
        mPaint.setStyle(Paint.Style.STROKE);

        //画圆弧
        RectF rectF = new RectF(centerX-radius,centerY-radius,centerX+radius,centerY+radius);
        // The arc starts at -75 degrees, counter-clockwise from three o'clock, and sweeps
        // clockwise up to 330 degrees, so a full ring keeps a 30-degree gap. The division is
        // integer division: with progress 25 and ringMax 50 the sweep is 165 degrees.
        canvas.drawArc(rectF, -75, 330*progress/ringMax, false, mPaint);
        
        
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue
     * @return
     */
    public int dp2px(int dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 30dp at density
        // 1.5 gives 45.5, which becomes 45.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * The value is clamped to the range 0 to ringMax. With the default maximum of 50, a value of
     * 80 is stored as 50 and draws the full 330-degree sweep.
     */
    public synchronized void setProgress(int progress) {
        //若进度小于0或大于最大值
        if(progress <0 ){
            progress=0;
        }

        if(progress>=ringMax){
            progress=ringMax;
        }
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 设置是否显示中间图片
     * @param isShow
     */
    public synchronized void setIsShowIcon(boolean isShow){
    	// No invalidate is posted here, so the icon appears or disappears at the next draw.
    	isShowIcon =isShow;
    }
    /**
     * 缩放图片尺寸
     * @param bmp
     * @param width
     * @param height
     * @return
     */
    public Bitmap imageScale(Bitmap bmp, int width, int height) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Matrix m = new Matrix();
        // The x and y factors are computed separately, so the result has exactly the requested
        // size and the aspect ratio is not kept; the final true asks for filtered, smoother
        // scaling.
        m.postScale((float) width / bmpWidth, (float) height / bmpHeight);
        return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, m, true);
    }
}
