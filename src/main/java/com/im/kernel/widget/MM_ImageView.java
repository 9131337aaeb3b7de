/*
 * Loads one image URL into this ImageView through Glide as a bitmap. The image is capped at
 * 400x400, both the memory and disk caches are bypassed, and a RoundedCornersTransformation is
 * applied. currentUrl remembers the last URL that was requested, so repeated setImage calls with
 * the same non-empty URL do nothing. A SimpleTarget and setBitmap can resize the view's layout
 * params to match the bitmap's shape and then show it, but setImage loads straight into the view.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

public class MM_ImageView extends ImageView {
    private String currentUrl;

    public MM_ImageView(Context context) {
        super(context);
    }
    public MM_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(String url) {
        // A null or empty URL always passes this check and is handed to Glide, while a non-empty
        // URL is reloaded only when it differs from currentUrl.
        if (IMStringUtils.isNullOrEmpty(url) || !url.equals(currentUrl)) {
            // currentUrl is set before the request starts, so a load that fails is not retried
            // when the same URL comes in again.
            this.currentUrl = url;
            try {
                // With both caches off, each accepted call decodes again from the source, and the
                // same drawable serves as placeholder and error image.
                Glide.with(getContext()).asBitmap()
                        .load(url)
                        .placeholder(R.drawable.zxchat_newicon_loadpic)
                        .override(400, 400)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new RoundedCornersTransformation(getContext(), 15, 0, RoundedCornersTransformation.CornerType.ALL, 510f, true))
                        .error(R.drawable.zxchat_newicon_loadpic)
                        .into(this);
            } catch (Exception e) {
                // Errors thrown while building the request are only printed, and the view keeps
                // whatever it already showed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards each bitmap it receives to setBitmap.
     */
    SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            setBitmap(resource);
        }
    };

    // Scales the view so the longer side of the bitmap becomes 510 px.
    private void setBitmap(Bitmap resource) {
        // A null bitmap leaves the layout and the image unchanged.
        if (resource != null) {
            int bw = resource.getWidth();
            int bh = resource.getHeight();

            // Built from the view's current params, so the view must already have layout params
            // when this runs.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getLayoutParams());
            // Example: a 1020x510 bitmap gives maxS 2.0 and a 510x255 view, and a 255x100 bitmap
            // gives maxS 0.5 and a 510x200 view, so small images are scaled up.
            float maxS  = Math.max(bw, bh) / 510f;
            layoutParams.height = (int) (bh / maxS);
            layoutParams.width = (int) (bw / maxS);
            setLayoutParams(layoutParams);
            setImageBitmap(resource);
        }
    }




}
