/*
 * Full-screen popup that shows the "more" menu of a live room over a translucent backdrop. The
 * constructor flags decide which items appear, and setters change the PK and change-type items
 * later. An item tap is forwarded to the registered MoreMenuListener and then closes the popup.
 * Tapping the top area or the cancel button just closes it. showAtLocation can shift the vertical
 * position by a navigation-bar height chosen per device brand when needAdjustForNavBar is set.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.R;

public class MoreMenuPopup extends PopupWindow {
    private Activity activity;

    private View rootView;
    private LinearLayout redPacketItem;
    private LinearLayout pkItem;
    private LinearLayout changeTypeItem;
    private LinearLayout bannerItem;
    private LinearLayout guidelineItem;
    private TextView guidelineText;
    private ImageView pkIcon;
    private TextView changeTypeText;
    private ImageView changeTypeIcon;
    private Button cancelButton;
    /**
     * The empty area above the menu items; tapping it closes the popup.
     */
    FrameLayout topFrame;
    /**
     * Read only by showAtLocation, so setNeedAdjustForNavBar must be called before the popup is
     * shown for it to take effect.
     */
    boolean needAdjustForNavBar = false;

    private MoreMenuListener listener;

    public interface MoreMenuListener {
        void onRedPacketClick();
        void onPkClick();
        void onGuidelineClick(TextView guidelineText);
        void onBannerClick();
        void onChangeTypeClick();
    }

    public void setMoreMenuListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The three flags set visibility only at construction. The change-type item is not touched
     * here; it keeps its layout visibility until setChangeTypeHidden is called.
     */
    public MoreMenuPopup(Activity ctx, boolean shouldShowRedPackageMenu, boolean shouldShowPkMenu, boolean isZhuBoOrAdmin) {
        super(ctx);

        this.activity = ctx;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.zb_view_bottom_more_pop, null);
        redPacketItem = (LinearLayout) rootView.findViewById(R.id.ll_more_sendRedPackage);
        pkItem = (LinearLayout) rootView.findViewById(R.id.ll_more_pk);
        changeTypeItem = (LinearLayout) rootView.findViewById(R.id.ll_more_changetype);
        bannerItem = (LinearLayout) rootView.findViewById(R.id.ll_more_BannerView);
        guidelineItem = (LinearLayout) rootView.findViewById(R.id.ll_more_guideline);
        guidelineText = (TextView) rootView.findViewById(R.id.tv_guideline);
        pkIcon = (ImageView) rootView.findViewById(R.id.iv_pkview);
        changeTypeText = (TextView) rootView.findViewById(R.id.tv_more_changetype);
        changeTypeIcon = (ImageView) rootView.findViewById(R.id.iv_more_changetype);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        topFrame = (FrameLayout) rootView.findViewById(R.id.fl_moretop);

        if (shouldShowPkMenu) {
            pkItem.setVisibility(View.VISIBLE);
        } else {
            pkItem.setVisibility(View.GONE);
        }

        if (isZhuBoOrAdmin) {
            bannerItem.setVisibility(View.VISIBLE);
            guidelineItem.setVisibility(View.VISIBLE);
        } else {
            bannerItem.setVisibility(View.GONE);
            guidelineItem.setVisibility(View.GONE);
        }

        if (shouldShowRedPackageMenu) {
            redPacketItem.setVisibility(View.VISIBLE);
        } else {
            redPacketItem.setVisibility(View.GONE);
        }

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matching the parent in both directions, with clipping disabled below, lets the
        // translucent backdrop cover the whole screen; the menu items sit inside it.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, so the back key closes it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.zb_AnimBottom);
        this.setBackgroundDrawable(
                new ColorDrawable(ctx.getResources().getColor(R.color.zb_black_30)));
        this.setClippingEnabled(false);

        // The menuClickListener field is initialised before this constructor body runs, so it is
        // already non-null here.
        this.redPacketItem.setOnClickListener(menuClickListener);
        this.pkItem.setOnClickListener(menuClickListener);
        this.changeTypeItem.setOnClickListener(menuClickListener);
        this.bannerItem.setOnClickListener(menuClickListener);
        this.guidelineItem.setOnClickListener(menuClickListener);

        // Tapping fl_moretop or cancel closes the menu without calling the listener.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreMenuPopup.this.dismiss();
            }
        };
        topFrame.setOnClickListener(closeListener);
        cancelButton.setOnClickListener(closeListener);
    }

    /**
     * Shared by all five menu items and told apart by view id. When no listener is set, a tap does
     * nothing and the popup stays open.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.ll_more_sendRedPackage == view.getId()) {
                if (MoreMenuPopup.this.listener != null) {
                    MoreMenuPopup.this.listener.onRedPacketClick();
                    MoreMenuPopup.this.dismiss();
                }
            } else if (R.id.ll_more_pk == view.getId()) {
                if (MoreMenuPopup.this.listener != null) {
                    MoreMenuPopup.this.listener.onPkClick();
                    MoreMenuPopup.this.dismiss();
                }
            } else if (R.id.ll_more_changetype == view.getId()) {
                if (MoreMenuPopup.this.listener != null) {
                    MoreMenuPopup.this.listener.onChangeTypeClick();
                    MoreMenuPopup.this.dismiss();
                }
            } else if (R.id.ll_more_BannerView == view.getId()) {
                if (MoreMenuPopup.this.listener != null) {
                    MoreMenuPopup.this.listener.onBannerClick();
                    MoreMenuPopup.this.dismiss();
                }
            } else if (R.id.ll_more_guideline == view.getId()) {
                if (MoreMenuPopup.this.listener != null) {
                    // Passes the guideline label itself so the listener can change its text.
                    MoreMenuPopup.this.listener.onGuidelineClick(guidelineText);
                    MoreMenuPopup.this.dismiss();
                }
            }
        }
    };

    public void setChangeTypeHidden(boolean shouldHidden) {
        if (shouldHidden) this.changeTypeItem.setVisibility(View.GONE);
        else this.changeTypeItem.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the "摄像" label with the zb_more_sxt icon; false shows "录屏" with zb_more_lp.
     */
    public void updateChangeTypeLabel(boolean shouldShowLapingIcon) {
        if (shouldShowLapingIcon) {
            this.changeTypeText.setText("摄像");
            this.changeTypeIcon.setImageResource(R.drawable.zb_more_sxt);
        } else {
            this.changeTypeText.setText("录屏");
            this.changeTypeIcon.setImageResource(R.drawable.zb_more_lp);
        }
    }

    public void setPkHidden(boolean shouldHidden) {
        if (shouldHidden) this.pkItem.setVisibility(View.GONE);
        else this.pkItem.setVisibility(View.VISIBLE);
    }

    /**
     * Disabling leaves the PK item visible but stops it from taking clicks.
     */
    public void setPkEnabled(boolean shouldEnabled) {
        this.pkItem.setEnabled(shouldEnabled);
    }

    /**
     * Sets the icon's background resource, not its image source.
     */
    public void setPkIconBackground(int resId) {
        this.pkIcon.setBackgroundResource(resId);
    }

    public void setNeedAdjustForNavBar(boolean shouldAdjust) {
        this.needAdjustForNavBar = shouldAdjust;
    }

    // y offset by the navigation bar, depending on the device brand; falls back to y
    private int computeNavBarOffset(int y) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int offset = 0;
                if ("Xiaomi".equals(Build.BRAND)){
                    boolean navigationBarVisible = false;
                    int navBarVisible = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0);
                    if (navBarVisible != 0) navigationBarVisible = true;
                    if (!navigationBarVisible) offset = CommonUtils.getNavBarHeight(activity);
                } else if ("HUAWEI".equals(Build.BRAND)) {
                    if (CommonUtils.hasNavBar(activity)) {
                        offset = CommonUtils.getNavBarHeight(activity);
                    }
                } else if ("samsung".equals(Build.BRAND)) {
                    if (CommonUtils.hasNavBar(activity)) {
                        // keep the requested position
                        return y;
                    }
                } else {
                    // other brands
                    if (CommonUtils.hasNavBar(activity)) {
                        offset = CommonUtils.getNavBarHeight(activity);
                        if (offset == 0) {
                            try {
                                int virtualKey = 0;
                                // Fallback when the reported nav bar height is 0: the gap between
                                // the real and content heights. For example, 2340 and 2214 give
                                // 126, so y=0 becomes 126.
                                virtualKey = CommonUtils.getRealHeight(activity) != CommonUtils.getContentHeight(activity) ? Math.abs(CommonUtils.getRealHeight(activity) - CommonUtils.getContentHeight(activity)) : 0;
                                offset = virtualKey;
                            } catch (Exception e) { }
                        }
                    }
                }
                return y + offset;
            }
        } catch (Exception e) {}

        return y;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this show path applies the nav bar shift, and only when the flag is set; otherwise
        // y is passed through as given.
        super.showAtLocation(parent, gravity, x, needAdjustForNavBar ? computeNavBarOffset(y) : y);
    }
}
