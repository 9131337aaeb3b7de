/*
 * A full-screen share sheet whose two share targets and cancel button report to the caller's
 * listener. A tap on the top area closes the sheet by itself. Once setAdjustForNavBar(true) is
 * called, showAtLocation swaps the requested y for a value computed from the device brand and
 * navigation-bar state. Otherwise y passes through unchanged.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;

public class SharePopup extends PopupWindow {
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
     * 微信好友
     */
    ImageView wxFriendButton;
    /**
     * 朋友圈
     */
    ImageView momentsButton;

    /**
     * 取消
     */
    Button cancelButton;

    /**
     * While false, computeNavBarOffset is never called.
     */
    boolean adjustForNavBar = false;

    private View contentView;

    public SharePopup(Activity context, View.OnClickListener listener) {
        super(context);
        this.activity = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.zb_view_share, null);

        wxFriendButton = (ImageView) contentView.findViewById(R.id.iv_wxhy);
        momentsButton = (ImageView) contentView.findViewById(R.id.iv_pyquan);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        shareTopLayout = (RelativeLayout) contentView.findViewById(R.id.rl_sharetop);



        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setAnimationStyle(R.style.zb_AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.zb_black_30));
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        // With clipping off, the window may extend beyond the screen edges instead of being
        // clamped inside them.
        this.setClippingEnabled(false);



        wxFriendButton.setOnClickListener(listener);
        momentsButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        // A tap on this area closes the sheet directly and never reaches the caller's listener.
        shareTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 设置是否根据虚拟导航键调整popwindow 的位置
     */
    public void setAdjustForNavBar(boolean flag) {
        adjustForNavBar = flag;
    }

    // 计算虚拟导航键的高度
    private int computeNavBarOffset(int offset) {
        // Returns the y to use. Below API 21 the passed offset comes back unchanged, and any
        // exception in the brand checks also falls back to it.
        try {
            int ret = offset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Brand names are compared case-sensitively. On this brand a zero global
                // force_fsg_nav_bar value, which is also the default when the setting is absent,
                // gives the navigation bar height. A non-zero value gives 0.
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
                    // If the reported height is 0, the gap between real and content height is used
                    // instead. For example, 2340 real and 2208 content gives 132. An error inside
                    // keeps 0.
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
        // Only y is adjusted, while x, gravity and parent pass through unchanged.
        y = adjustForNavBar ? computeNavBarOffset(y) : y;
        super.showAtLocation(parent, gravity, x, y);
    }
}
