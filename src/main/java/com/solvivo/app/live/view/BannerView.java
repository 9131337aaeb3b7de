/*
 * A RelativeLayout that shows one ad image in a rounded container sized from the screen width, and
 * opens the ad's click URL in a browser page when tapped. Construction inflates the layout, works
 * out the image size and rounds the container. setCoverImage later applies that size, loads the
 * image and binds the tap handler.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.view.FangImageView;

import com.zalnelia.app.R;

public class BannerView extends RelativeLayout {
    Context context;
    View rootView;

    RelativeLayout imageContainer;
    FangImageView coverImage;

    private int imageHeight;
    private int imageWidth;

    /**
     * Delegates to the three-argument constructor with style 0, so initViews runs exactly once.
     */
    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated with no parent and then attached by addView, so the XML root's own layout
        // params are dropped and addView's defaults apply.
        rootView = LayoutInflater.from(context).inflate(R.layout.bannerView, null, false);
        imageContainer = rootView.findViewById(R.id.bannerContainer);
        coverImage = rootView.findViewById(R.id.bannerCover);
        //图片宽高处理
        imageWidth = DisplayUtil.screenWidth - StringUtils2.dpToPx(20);
        // Keeps a 327:183 aspect ratio; for a 1060 px width, 1060 / 327 * 183 = 593.2, truncated
        // to 593 px.
        imageHeight = (int) (imageWidth / 327f * 183f);
        AppUtils.setViewRoundCorners(imageContainer, StringUtils2.dpToPx(context, 4));
        addView(rootView);

    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    public void setCoverImage(final AdInfo bannerImage) {
        // A null ad leaves the view unchanged, including any earlier image and listener.
        if (bannerImage == null) {
            return;
        }
        // The cast requires the container's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (LayoutParams) imageContainer.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageContainer.setLayoutParams(params);
        ImageLoader3.loadImage(bannerImage.Src, coverImage, R.drawable.defaultImage);
        // The listener captures this ad, and each call replaces the listener set by the previous
        // one; an empty ClickUrl makes the tap do nothing.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils2.isEmpty(bannerImage.ClickUrl)) {
                    PageRouter.openBrowser(context, true, false, bannerImage.ClickUrl);
                }
            }
        });
    }
}
