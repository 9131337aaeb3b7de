/*
 * A full-screen sheet with play-URL and push-URL rows and a close button, all reporting to the
 * caller's listener. A tap on the top area closes the sheet by itself. showAtLocation can replace
 * y using the same brand-based navigation-bar calculation as the share sheet. That happens only
 * when adjustForNavBar is true.
 */
package com.pelmetro.livevideo.view;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;

public class ShareUrlPopup extends PopupWindow {
    Activity activity;
    /**
     * 分享布局
     */
    LinearLayout shareLayout;
    /**
     * 分享布局的顶布局，用于点击取消
     */
    RelativeLayout shareTopLayout;
    /**
     * 播放地址
     */
    LinearLayout playUrlLayout;
    /**
     * 推流地址
     */
    LinearLayout rtmpUrlLayout;
    /**
     * 关闭按钮
     */
    ImageView closeButton;

    /**
     * This field is package-private with no setter here, so it stays false unless code in the same
     * package changes it.
     */
    boolean adjustForNavBar = false;

    private View contentView;

    public ShareUrlPopup(Activity context, View.OnClickListener listener) {
        super(context);
        this.activity = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.zb_view_shareurl, null);

        closeButton = (ImageView) contentView.findViewById(R.id.iv_cancel);
        playUrlLayout = (LinearLayout) contentView.findViewById(R.id.ll_shareplayurl);
        rtmpUrlLayout = (LinearLayout) contentView.findViewById(R.id.ll_sharertmpurl);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        shareTopLayout = (RelativeLayout) contentView.findViewById(R.id.rl_sharetop);



        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);

        this.setAnimationStyle(R.style.zb_AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.zb_black_30));
        this.setBackgroundDrawable(dw);
        // Clipping is off, so the full-screen window may reach past the screen bounds.
        this.setClippingEnabled(false);

        playUrlLayout.setOnClickListener(listener);
        rtmpUrlLayout.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);


        // A tap on this area dismisses the sheet without calling the caller's listener.
        shareTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    // 计算虚拟导航键的高度
    private int computeNavBarOffset(int offset) {
        // The passed offset is returned on API levels below 21 and whenever an exception escapes
        // the brand checks.
        try {
            int ret = offset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On this brand a zero or absent force_fsg_nav_bar setting gives the navigation
                // bar height, and a non-zero one gives 0.
                if ("Xiaomi".equals(Build.BRAND)) {
                    boolean isNavigationBarShow = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
                    if (!isNavigationBarShow) {
                        ret = CommonUtils.getNavBarHeight(activity);
                    } else {
                        ret = 0;
                    }
                } else if ("HUAWEI".equals(Build.BRAND)) {
                    if (CommonUtils.hasNavBar(activity)) {
                        ret = CommonUtils.getNavBarHeight(activity);
                    } else {
                        ret = 0;
                    }
                } else if ("samsung".equals(Build.BRAND)) {
                    if (CommonUtils.hasNavBar(activity)) {
                        // 保留传入的偏移
                    } else {
                        ret = 0;
                    }
                } else {
                    // If the reported height is 0, the fallback is the absolute difference between
                    // real and content height. For example, 1920 real and 1794 content gives 126.
                    if (CommonUtils.hasNavBar(activity)) {//是否是虚拟按键
                        ret = CommonUtils.getNavBarHeight(activity);
                        if (ret == 0) {
                            try {
                                int realHeight = CommonUtils.getRealHeight(activity);
                                if (realHeight != CommonUtils.getContentHeight(activity)) {
                                    ret = Math.abs(CommonUtils.getRealHeight(activity) - CommonUtils.getContentHeight(activity));
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        ret = 0;
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            return offset;
        }

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // computeNavBarOffset runs only when adjustForNavBar is set, and only y changes.
        y = adjustForNavBar ? computeNavBarOffset(y) : y;
        super.showAtLocation(parent, gravity, x, y);
    }
}
