/*
 * Shows an image through an ImageViewAttacher that handles zoom, scale limits and tap listeners.
 * The view forces ImageView's own scale type to MATRIX and passes scale, zoom, listener and
 * scale-type calls on to the attacher. Each of the three image setters calls update on the
 * attacher afterwards, and detaching from the window calls cleanup, so the attacher must exist for
 * the whole life of the view.
 */
package com.im.camera.pictures.lazyimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.im.core.utils.IMUtilsLog;

/**
 * 
 * Description: 懒加载ImageView
 * 
 */
public class LazyZoomImageView extends ImageView implements IIMGView {

    /**
     * Assigned only after super returns, so it is still null while ImageView's constructor runs;
     * the null checks in the image setters and setScaleType cover that window.
     */
    private final ImageViewAttacher mAttacher;
    /**
     * Holds a scale type that ImageView's constructor sets, for example from a layout attribute,
     * before mAttacher exists; the constructor hands it to the attacher once the attacher is
     * built.
     */
    private ScaleType mPendingScaleType;
    private OnDoubleClickListener doubleClickListener;

    public LazyZoomImageView(Context context) {
        this(context, null);
    }

    public LazyZoomImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public LazyZoomImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        // Calls super directly because the override below would only park the type or forward it
        // to the attacher, while ImageView itself must use MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new ImageViewAttacher(this);

        // Replays a scale type that arrived during super(); the override now reaches the attacher
        // because mAttacher is set.
        if (null != mPendingScaleType) {
            setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }

        // Registers a listener whose callback does nothing; setOnMatrixChangeListener passes a
        // different one to the attacher.
        mAttacher.setOnMatrixChangeListener(new MatrixChangedListener());
    }

    public void setOnViewSingleTapUpListerner(ImageViewAttacher.OnViewSingleTapUpListerner l) {
        mAttacher.setOnViewSingleTapUpListerner(l);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the view from the measure specs alone and ignores the drawable's size: EXACTLY and
        // AT_MOST give the spec size, UNSPECIFIED gives the suggested minimum, so a 100x100 image
        // in a wrap_content slot of 400x600 still measures 400x600.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Exceptions from drawing are logged and dropped instead of propagating; if super.onDraw
        // throws, the invalidate below is skipped for that frame.
        try {
            super.onDraw(canvas);
            invalidate(); // keep redrawing
        } catch (Exception e) {
            IMUtilsLog.e("imageview", "LazyZoomImageView.onDraw catch a exception");
        }
    }

    // ------ IIMGView ------
    @Override
    public boolean canZoom() {
        return mAttacher.canZoom();
    }

    @Override
    public RectF getDisplayRect() {
        return mAttacher.getDisplayRect();
    }

    @Override
    public float getMinScale() {
        return mAttacher.getMinScale();
    }

    @Override
    public float getMidScale() {
        return mAttacher.getMidScale();
    }

    @Override
    public float getMaxScale() {
        return mAttacher.getMaxScale();
    }

    @Override
    public float getScale() {
        return mAttacher.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        return mAttacher.getScaleType();
    }

    @Override
    public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
        mAttacher.setAllowParentInterceptOnEdge(allowParentIntercept);
    }

    @Override
    public void setMinScale(float minScale) {
        mAttacher.setMinScale(minScale);
    }

    @Override
    public void setMidScale(float midScale) {
        mAttacher.setMidScale(midScale);
    }

    @Override
    public void setMaxScale(float maxScale) {
        mAttacher.setMaxScale(maxScale);
    }

    // setImageBitmap calls through to this method
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // mAttacher is null when ImageView's constructor sets an image from attributes, and in
        // that case the attacher is not updated here.
        if (null != mAttacher) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (null != mAttacher) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != mAttacher) {
            mAttacher.update();
        }
    }

    @Override
    public void setOnMatrixChangeListener(ImageViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        mAttacher.setOnLongClickListener(l);
    }

    @Override
    public void setOnPhotoTapListener(ImageViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnViewTapListener(ImageViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Once the attacher exists, ImageView's own scale type stays MATRIX and only the
        // attacher's value changes.
        if (null != mAttacher) {
            mAttacher.setScaleType(scaleType);
        } else {
            mPendingScaleType = scaleType;
        }
    }

    @Override
    public void setZoomable(boolean zoomable) {
        mAttacher.setZoomable(zoomable);
    }

    @Override
    public void zoomTo(float scale, float focalX, float focalY) {
        mAttacher.zoomTo(scale, focalX, focalY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // clean up attacher if the view is detached
        mAttacher.cleanup();
        super.onDetachedFromWindow();
    }

    private class MatrixChangedListener implements ImageViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            // do nothing now
        }
    }

    /**
     * Sets the double tap listener for the {@link ImageView}.
     * <p/>
     * 双击事件
     */
    public void setOnDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        // Stored in this view and also forwarded to the attacher.
        this.doubleClickListener = doubleClickListener;
        mAttacher.setOnDoubleClickListener(doubleClickListener);
    }

    /**
     * Interface for listening the double click event
     * <p/>
     * 双击事件传递
     */
    public static interface OnDoubleClickListener {
        void onDoubleClick();
    }
}
