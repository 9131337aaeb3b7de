/*
 * Shows a full-screen translucent popup with two option rows and a close button, all wired to the
 * caller's click listener. When shown, it ignores the caller's y and places itself at the
 * navigation-bar extra height from StatusBarUtils. On API 21 and up, it also registers itself as a
 * global-layout listener on the close button's view tree. Each layout pass while showing then
 * calls update with that height again, so the offset follows changes to the navigation bar.
 * dismiss removes the listener, so no callbacks outlive the window.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StatusBarUtils;

public class PublishPopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener{
    View contentView;
    private LinearLayout liveLayout,publishDfLayout;
    private ImageView closeButton;
    Context context;

    public PublishPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_publish, null);

        liveLayout = (LinearLayout) contentView.findViewById(R.id.ll_publishlive);
        publishDfLayout = (LinearLayout) contentView.findViewById(R.id.ll_publishdf);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_publishclose);
        // The caller tells the three targets apart by view id, because they share one listener.
        liveLayout.setOnClickListener(listener);
        publishDfLayout.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        this.setContentView(contentView);
        this.setOutsideTouchable(true);
        this.setClippingEnabled(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(0x4d000000));
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes can still arrive after the window has closed, and those are ignored.
        if(!isShowing()){
            LogUtils.logError("PublishPopWin", "onGlobalLayout return");
            return;
        }
        LogUtils.logError("PublishPopWin", "onGlobalLayout isShow " + StatusBarUtils.isNavigationBarHidden(AppUtils.getActivity(context))+"/"+Build.BRAND);
        // Moves the window to the current navigation-bar height; -1 for width and height leaves
        // the size unchanged.
        update(0, StatusBarUtils.getNavigationBarExtraHeight(AppUtils.getActivity(context)), -1, -1);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // This value replaces the caller's y argument in the super call below.
        int y2 = StatusBarUtils.getNavigationBarExtraHeight(AppUtils.getActivity(context));
        LogUtils.logError("PublishPopWin", "showAtLocation y "+y2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removing first keeps a repeated show from adding this listener twice.
            closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            closeButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        super.showAtLocation(parent, gravity, x, y2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Matches the API check used when adding, so only a registered listener is removed.
            closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void update() {
        // On API 24 the no-argument update is skipped, so only the four-argument update from
        // onGlobalLayout repositions the window there.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            super.update();
        }
    }
}
