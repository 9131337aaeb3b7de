/*
 * Wraps a RecyclerViewBannerNormal from view_adbanner in a RelativeLayout, sized to the full
 * screen width at a 2:1 aspect ratio with 4dp rounded corners. Each constructor runs initView, and
 * setAdList then hands the ads to the banner.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.banner.RecyclerViewBannerNormal;

import java.util.ArrayList;
import java.util.List;

public class AdBannerView extends RelativeLayout {
    View rootView;
    Context context;
    RecyclerViewBannerNormal bannerList;
    List<AdInfo> adList = new ArrayList<> ();
    public AdBannerView(Context context) {
        super(context);
        initView(context);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without a parent, and the whole tree is added to this view at the
        // end of initView.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_adbanner, null);
        bannerList = (RecyclerViewBannerNormal) rootView.findViewById(R.id.ad_banner);
        // The cast needs ad_banner's parent in view_adbanner to be a RelativeLayout, because
        // LayoutParams here is RelativeLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) bannerList.getLayoutParams();
        lp.width = DisplayUtil.screenWidth;
        // The height is half the screen width, so a width of 1080 px gives 540 px.
        lp.height = DisplayUtil.screenWidth / 2;
        bannerList.setLayoutParams(lp);
        AppUtils.setViewRoundCorners(bannerList, StringUtils2.dipToPx(this.context, 4));
        addView(rootView);
    }

    /**
     * The list is kept by reference and passed straight to the banner; later edits to it are not
     * pushed to the banner until setAdList is called again.
     */
    public void setAdList(List<AdInfo> adList) {
        this.adList = adList;
        bannerList.setBannerData(context, this.adList);
    }

}
