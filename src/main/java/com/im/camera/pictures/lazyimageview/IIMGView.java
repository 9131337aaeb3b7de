/*
 * Contract for an image view that can be zoomed: callers read and change the three scale steps and
 * the current scale, get the displayed image rectangle, register tap and matrix listeners, change
 * the scale type, turn zooming on or off, and zoom to a scale around a point.
 */
package com.im.camera.pictures.lazyimageview;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Description: 可缩放图片控件的接口，由 {@link LazyZoomImageView} 实现，具体工作交给 {@link ImageViewAttacher}
 */
public interface IIMGView {

    boolean canZoom();

    RectF getDisplayRect();

    float getMinScale();

    float getMidScale();

    float getMaxScale();

    float getScale();

    ImageView.ScaleType getScaleType();

    void setAllowParentInterceptOnEdge(boolean allowParentIntercept);

    void setMinScale(float minScale);

    void setMidScale(float midScale);

    void setMaxScale(float maxScale);

    void setOnMatrixChangeListener(ImageViewAttacher.OnMatrixChangedListener listener);

    void setOnPhotoTapListener(ImageViewAttacher.OnPhotoTapListener listener);

    void setOnViewTapListener(ImageViewAttacher.OnViewTapListener listener);

    void setScaleType(ImageView.ScaleType scaleType);

    void setZoomable(boolean zoomable);

    void zoomTo(float scale, float focalX, float focalY);
}
