/*
 * Makes an ImageView zoomable and draggable by owning its image matrix: mBaseMatrix fits the
 * drawable into the view by the chosen scale type, mSuppMatrix collects the user's pinch, drag and
 * double-tap zoom, and their product is set on the view. Touches go from onTouch to a
 * ScaleGestureDetector and a GestureDetector; every change passes through checkMatrixBounds, which
 * keeps the image centered or edge to edge, and listeners hear of taps and matrix changes. The
 * base fit is recomputed on layout changes, scale type changes and zoom toggling. The view is held
 * weakly, cleanup unhooks everything, and the view must use ScaleType.MATRIX for the matrix to
 * take effect.
 */
package com.im.camera.pictures.lazyimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;

/**
 * Description: 给 ImageView 加上双指缩放、拖动、双击缩放和点击/长按回调；图片的位置全部由 MATRIX 决定
 * （基础矩阵按 ScaleType 摆放图片，附加矩阵记录用户的缩放与拖动）
 */
public class ImageViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Steps of the double-tap cycle and the floor that a release snaps back to; they are relative
     * to the base fit, so 1.0 is the fitted size.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    /**
     * Horizontal edge state set by checkMatrixBounds: which side of the image touches the view
     * edge, both when the image is no wider than the view, or none.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private boolean mAllowParentInterceptOnEdge = true;

    /**
     * Weak, so the attacher does not keep a discarded view alive; every use checks for null.
     */
    private WeakReference<ImageView> mImageView;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * mDrawMatrix is scratch space for base times supp, rebuilt on each getDrawMatrix;
     * mDisplayRect and mMatrixValues are reused the same way, so a returned rectangle is
     * overwritten by the next call.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private OnViewSingleTapUpListerner mSingleTapUpListener;
    private View.OnLongClickListener mLongClickListener;
    private LazyZoomImageView.OnDoubleClickListener mDoubleClickListener;

    /**
     * Bounds from the last layout; onGlobalLayout refits only when they change.
     */
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;
    private int mScrollEdge = EDGE_BOTH;
    private boolean mZoomEnabled;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;

    public ImageViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<>(imageView);
        // Takes over the view's touch listener and replaces any one set before.
        imageView.setOnTouchListener(this);
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (null != observer) {
            // Layout callbacks let the base fit be computed once the view has a size.
            observer.addOnGlobalLayoutListener(this);
        }
        // 控件自己负责把 ScaleType 设为 MATRIX（见 LazyZoomImageView 的构造）
        if (!imageView.isInEditMode()) {
            // In the layout editor no detectors are created; onTouch tolerates their absence.
            mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // Zooming in stops once the scale reaches mMaxScale, but zooming out always
                    // applies; the last step can pass max, e.g. 2.9 times a factor of 1.1 gives
                    // 3.19.
                    if (getScale() < mMaxScale || factor < 1f) {
                        // Scaling around the finger focus keeps the point between the fingers in
                        // place.
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                    }
                    return true;
                }
            });
            mGestureDetector = new GestureDetector(imageView.getContext(), new GestureListener());
        }
        mZoomEnabled = true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report scrolls and taps for this
            // gesture.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            ImageView imageView = getImageView();
            if (null != mLongClickListener && null != imageView) {
                mLongClickListener.onLongClick(imageView);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ImageView imageView = getImageView();
            if (null != mSingleTapUpListener && null != imageView) {
                mSingleTapUpListener.onViewSingleTapUp(imageView);
            }
            // Returning false lets single-tap confirmation and double-tap detection continue.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ImageView imageView = getImageView();
            if (null == imageView) {
                return false;
            }
            if (null != mPhotoTapListener) {
                RectF rect = getDisplayRect();
                // Reports the tap as a fraction of the displayed image: a tap at x=300 on a rect
                // from 100 to 500 gives (300-100)/400 = 0.5.
                if (null != rect && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
            }
            // Taps outside the image, or any tap when there is no photo listener, go to the view
            // tap listener.
            if (null != mViewTapListener) {
                mViewTapListener.onViewTap(imageView, e.getX(), e.getY());
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != mDoubleClickListener) {
                mDoubleClickListener.onDoubleClick();
            }
            // Cycles min to mid to max and back: scale 1.0 goes to 1.75, 1.75 goes to 3.0 and 3.0
            // goes to 1.0, each around the tapped point.
            float scale = getScale();
            if (scale < mMidScale) {
                zoomTo(mMidScale, e.getX(), e.getY());
            } else if (scale < mMaxScale) {
                zoomTo(mMaxScale, e.getX(), e.getY());
            } else {
                zoomTo(mMinScale, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ImageView imageView = getImageView();
            // No dragging while a pinch is in progress.
            if (null == imageView || (null != mScaleDetector && mScaleDetector.isInProgress())) {
                return false;
            }
            // The distances are the finger's movement reversed, so negating them moves the image
            // with the finger.
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            checkAndDisplayMatrix();
            // 拖到图片边缘后把事件交还给父控件（如 ViewPager 翻页）
            if (mAllowParentInterceptOnEdge && (mScrollEdge == EDGE_BOTH
                    || (mScrollEdge == EDGE_LEFT && distanceX <= -1f)
                    || (mScrollEdge == EDGE_RIGHT && distanceX >= 1f))) {
                // EDGE_LEFT with distanceX <= -1 means the finger moves right while the left edge
                // already shows; in that case, or when both edges show, the parent may take over
                // the gesture.
                ViewParent parent = imageView.getParent();
                if (null != parent) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With zoom off, a non-ImageView or no drawable, returning false leaves the event to the
        // view's normal handling.
        if (!mZoomEnabled || !(v instanceof ImageView) || null == ((ImageView) v).getDrawable()) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (null != parent) {
                    // At first parents such as a pager may not steal the gesture; onScroll allows
                    // it again at an image edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch below mMinScale, the image snaps back to the minimum around its
                // own center.
                if (getScale() < mMinScale) {
                    RectF rect = getDisplayRect();
                    if (null != rect) {
                        zoomTo(mMinScale, rect.centerX(), rect.centerY());
                    }
                }
                break;
        }
        if (null != mScaleDetector) {
            mScaleDetector.onTouchEvent(ev);
        }
        if (null != mGestureDetector) {
            mGestureDetector.onTouchEvent(ev);
        }
        // Every event is consumed so the detectors see the whole gesture.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        ImageView imageView = getImageView();
        if (null != imageView && mZoomEnabled) {
            int top = imageView.getTop(), right = imageView.getRight(), bottom = imageView.getBottom(), left = imageView.getLeft();
            // Layout runs often and updateBaseMatrix clears the user's zoom, so refitting only on
            // a bounds change keeps the zoom through other layouts.
            if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
                updateBaseMatrix(imageView.getDrawable());
                mIvTop = top;
                mIvRight = right;
                mIvBottom = bottom;
                mIvLeft = left;
            }
        }
    }

    public ImageView getImageView() {
        return null == mImageView ? null : mImageView.get();
    }

    public boolean canZoom() {
        return mZoomEnabled;
    }

    public RectF getDisplayRect() {
        // Bounds are corrected before measuring, so the result matches what is drawn next.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public float getMinScale() {
        return mMinScale;
    }

    public float getMidScale() {
        return mMidScale;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Scale of the user matrix alone, taken from the length of its first column, so the base
        // fit is not included; without rotation this equals MSCALE_X, e.g. 2.0 after zooming to
        // double.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
        mAllowParentInterceptOnEdge = allowParentIntercept;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setMidScale(float midScale) {
        mMidScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnViewSingleTapUpListerner(OnViewSingleTapUpListerner listener) {
        mSingleTapUpListener = listener;
    }

    public void setOnDoubleClickListener(LazyZoomImageView.OnDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        // MATRIX 由本类自己占用，不能作为摆放方式
        if (null != scaleType && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            // Setting the current type again does nothing and keeps the user's zoom.
            mScaleType = scaleType;
            update();
        }
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        // Disabling drops the user's zoom and drag but keeps the current base fit; enabling
        // recomputes the base fit, which also clears them.
        update();
    }

    public void update() {
        ImageView imageView = getImageView();
        if (null == imageView) {
            return;
        }
        if (mZoomEnabled) {
            updateBaseMatrix(imageView.getDrawable());
        } else {
            resetMatrix();
        }
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        if (null != getImageView()) {
            // setScale replaces the whole user matrix, so any earlier drag is dropped and the
            // focal point stays in place; the bounds check then centers the image or fills the
            // view.
            mSuppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Afterwards getImageView returns null, and every method that needs the view does nothing.
     */
    public void cleanup() {
        ImageView imageView = getImageView();
        if (null != imageView) {
            ViewTreeObserver observer = imageView.getViewTreeObserver();
            if (null != observer && observer.isAlive()) {
                // isAlive is checked because a dead observer throws on removal.
                observer.removeOnGlobalLayoutListener(this);
            }
            imageView.setOnTouchListener(null);
        }
        mMatrixChangeListener = null;
        mPhotoTapListener = null;
        mViewTapListener = null;
        mSingleTapUpListener = null;
        mLongClickListener = null;
        mDoubleClickListener = null;
        mImageView = null;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Base first, then user: the user's scale and translation act in view coordinates on the
        // already fitted image.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        Drawable d = null == imageView ? null : imageView.getDrawable();
        if (null == d) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the matrix to get where it appears in the
        // view.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        // Shows the base fit, then corrects the bounds in the user matrix without redrawing; the
        // correction appears with the next displayed matrix.
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before the matrix is shown, so no frame draws the image outside its
        // limits.
        checkMatrixBounds();
        setImageViewMatrix(getDrawMatrix());
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView imageView = getImageView();
        if (null == imageView) {
            return;
        }
        imageView.setImageMatrix(matrix);
        // Listeners receive the shared mDisplayRect, so they must copy it to keep its values.
        if (null != mMatrixChangeListener) {
            RectF rect = getDisplayRect(matrix);
            if (null != rect) {
                mMatrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    /** 图片比控件小时居中，比控件大时不留空边；同时记下横向是否已到边缘 */
    private void checkMatrixBounds() {
        ImageView imageView = getImageView();
        RectF rect = getDisplayRect(getDrawMatrix());
        if (null == imageView || null == rect) {
            return;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int viewHeight = imageView.getHeight();
        // Vertically, an image that fits is placed by scale type, and a taller one has any gap at
        // top or bottom pulled in. E.g. view 1000 high, image 600 high with its top at 100:
        // centering moves it by (1000-600)/2-100 = 100.
        if (height <= viewHeight) {
            switch (mScaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - height - rect.top;
                    break;
                default:
                    deltaY = (viewHeight - height) / 2 - rect.top;
                    break;
            }
        } else if (rect.top > 0) {
            // A taller image scrolled down past the top moves up until its top meets the view top.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = imageView.getWidth();
        // Horizontally the same rules apply, and mScrollEdge is also recorded for onScroll.
        if (width <= viewWidth) {
            switch (mScaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;
                case FIT_END:
                    deltaX = viewWidth - width - rect.left;
                    break;
                default:
                    deltaX = (viewWidth - width) / 2 - rect.left;
                    break;
            }
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            // A gap on the left is closed and the left edge counts as reached.
            mScrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            // The image overflows on both sides, so neither edge is reached.
            mScrollEdge = EDGE_NONE;
        }
        // The correction goes into the user matrix only; the base fit stays unchanged.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    /** 按 ScaleType 计算图片在控件中的初始位置 */
    private void updateBaseMatrix(Drawable d) {
        ImageView imageView = getImageView();
        if (null == imageView || null == d) {
            return;
        }
        // Before the first layout the width and height are 0 and the scales come out 0;
        // onGlobalLayout refits once the size is known.
        float viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        int drawableWidth = d.getIntrinsicWidth(), drawableHeight = d.getIntrinsicHeight();
        mBaseMatrix.reset();
        // E.g. view 1080x1920 with drawable 2160x1080: widthScale 0.5, heightScale about 1.78.
        float widthScale = viewWidth / drawableWidth, heightScale = viewHeight / drawableHeight;
        if (mScaleType == ScaleType.CENTER) {
            // CENTER keeps the natural size and only centers it, so a larger image spills past the
            // view.
            mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
        } else if (mScaleType == ScaleType.CENTER_CROP) {
            // CENTER_CROP takes the larger scale so the image covers the view: 1.78 in the
            // example, overflowing sideways.
            float scale = Math.max(widthScale, heightScale);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else if (mScaleType == ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE shrinks to fit but never enlarges: 0.5 in the example, and never more
            // than 1.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            switch (mScaleType) {
                case FIT_START:
                    fit = Matrix.ScaleToFit.START;
                    break;
                case FIT_END:
                    fit = Matrix.ScaleToFit.END;
                    break;
                case FIT_XY:
                    fit = Matrix.ScaleToFit.FILL;
                    break;
                default:
                    fit = Matrix.ScaleToFit.CENTER;
                    break;
            }
            // The remaining types map the drawable rect onto the view rect; FIT_CENTER and any
            // unmatched type use CENTER.
            mBaseMatrix.setRectToRect(src, dst, fit);
        }
        // Refitting always clears the user's zoom and drag.
        resetMatrix();
    }

    /**
     * Called after each displayed matrix with the shared display rectangle.
     */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /** 点在图片上时回调，x、y 为在图片中的相对位置（0~1） */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** 点在控件上（图片之外）时回调，x、y 为控件内坐标 */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Called on each single tap up, whether or not a double tap follows.
     */
    public interface OnViewSingleTapUpListerner {
        void onViewSingleTapUp(View view);
    }
}
