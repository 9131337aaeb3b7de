/*
 * Full-screen share sheet built from the detail_share layout, with one horizontal row of share
 * targets and one of extra functions, over a black background at alpha 0x4D (about 30%). Each row
 * appears only when its list is non-empty, and the divider only when both are. Taps on either row
 * pass the matching ShareItem to the single ItemClickListener. Tapping the background root or
 * cancel dismisses the window, and cancel also logs an analytics event.
 */
package com.pelmetro.share.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.share.callback.ItemClickListener;
import com.pelmetro.share.model.ShareItem;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.ArrayList;

/**
 * 底部菜单
 */
public class SharePopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;
    private HorizontalListView shareList;
    private HorizontalListView funList;
    private TextView cancelButton;
    private View divider;
    private ShareAdapter shareAdapter;
    private ShareAdapter funAdapter;
    LinearLayout shareContainer;
    RelativeLayout rootLayout;

    public SharePopupWindow(Activity activity, final ItemClickListener listener, final ArrayList<ShareItem> shareItems, final ArrayList<ShareItem> funItems) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.detail_share, null);
        shareList = (HorizontalListView) contentView.findViewById(R.id.hlv_share);
        funList = (HorizontalListView) contentView.findViewById(R.id.hlv_fun);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        divider = (View) contentView.findViewById(R.id.share_divider);
        shareContainer = (LinearLayout) contentView.findViewById(R.id.ll_share);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_sharetop);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A row gets its own adapter and click listener only when it has items; otherwise it is
        // hidden with GONE, so it takes no space.
        if (shareItems != null && shareItems.size() > 0) {
            shareAdapter = new ShareAdapter(this.activity, shareItems);
            shareList.setAdapter(shareAdapter);
            shareList.setOnListItemClickListener(new HorizontalListView.ItemClickListener() {
                @Override
                public void onClick(View view, int index) {
                    // The index from HorizontalListView is the adapter position, and the adapter
                    // wraps this same list, so it picks the tapped item.
                    ShareItem shareItem = shareItems.get(index);
                    if (listener != null) {
                        listener.onItemClick(shareItem);
                    }
                }
            });
            shareList.setVisibility(View.VISIBLE);
        } else {
            shareList.setVisibility(View.GONE);
        }
        if (funItems != null && funItems.size() > 0) {
            funAdapter = new ShareAdapter(this.activity, funItems);
            funList.setAdapter(funAdapter);
            funList.setOnListItemClickListener(new HorizontalListView.ItemClickListener() {
                @Override
                public void onClick(View view, int index) {
                    ShareItem shareItem = funItems.get(index);
                    if (listener != null) {
                        listener.onItemClick(shareItem);
                    }
                }
            });
            funList.setVisibility(View.VISIBLE);
        } else {
            funList.setVisibility(View.GONE);
        }

        // The divider shows only when both rows are visible.
        if (shareItems != null && funItems != null && shareItems.size() > 0 && funItems.size() > 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FUTAnalytics.trackEvent("分享-取消-", null);
                dismiss();
            }
        });

        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // Outside touches are off and the window already fills the screen, so dismissal on a
        // background tap comes from the root layout's click listener.
        this.setOutsideTouchable(false);
        // 实例化一个ColorDrawable颜色为半透明黑色
        ColorDrawable dw = new ColorDrawable(0x4D000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public void update() {
        // On API 24 (Android 7.0) update is skipped entirely; other versions pass the call to
        // PopupWindow.update.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            super.update();
        }
    }

}
