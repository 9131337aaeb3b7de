/*
 * Floating overlay whose own layout is inflated into itself, and which opens a PopupWindow menu
 * when tapped. setPopupWindow must run before the view is tapped or dismissPopup is called. When a
 * touch outside the open popup closes it, the time is recorded. A tap released within 80 ms of
 * that is ignored, so the touch that closed the menu does not reopen it. dismissPopup removes the
 * overlay (if it was shown), closes the popup and detaches the item click listeners.
 */
package com.pelmetro.livevideo.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PopupFloatingView extends BaseFloatingView{

    private PopupWindow popupWindow;
    /**
     * Milliseconds from System.currentTimeMillis at the last outside-touch dismissal; 0 until one
     * happens.
     */
    private long lastDismissTime;
    /**
     * True between showViewWithSize and dismissPopup; it tells dismissPopup whether there is an
     * overlay to remove.
     */
    private boolean shown = false;

    public PopupFloatingView(Context context, int layoutId) {
        super(context);
        // Passing this as the root attaches the inflated layout as a child of this FrameLayout.
        inflate(context, layoutId, this);
    }
    public void setPopupWindow(int popupId){
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // An empty drawable gives the popup a background, which older Android releases need before
        // outside touches can close a PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // popupWindow视图的设置
        View view = LayoutInflater.from(getContext()).inflate(popupId, null);
        popupWindow.setContentView(view);
        // popupWindow点击外部，关闭自己
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    // 响应过外部的点击之后，需要记录这个点击发生的时间，
                    // 由于popupWindow监听到了触摸事件导致了popupWindow自己关闭了自己，但是目前场景下，点击按钮不应该导致再次弹出，所以需要做一次针对点击事件的拦截
                    lastDismissTime = System.currentTimeMillis();
                    return true;
                }
                return false;
            }
        });
    }
    public View getPopupView(){
        return popupWindow.getContentView();
    }
    public void setOnPopupItemClickListener(View.OnClickListener l) {
        if (popupWindow == null) {
            return;
        }
        // 给popupWindow设置点击事件监听
        ViewGroup view = (ViewGroup) popupWindow.getContentView();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = view.getChildAt(i);
            childAt.setOnClickListener(l);
        }
    }

    // showView comes here too, so dismissPopup knows the view is in the window
    @Override
    protected void showViewWithSize(View view, int width, int height) {
        super.showViewWithSize(view, width, height);
        shown = true;
    }

    public void dismissPopup() {
        // hideView runs only if this class added the overlay; the popup is closed and its
        // listeners cleared either way.
        if(shown) {
            super.hideView();
        }
        shown = false;
        popupWindow.dismiss();
        // 清除popupWindow子项的点击事件监听
        ViewGroup view = (ViewGroup) popupWindow.getContentView();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = view.getChildAt(i);
            childAt.setOnClickListener(null);
        }
    }

    // 点击悬浮窗的展开popupWindow
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // 当悬浮窗点击后应该要显示ppw
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 由于popupWindow监听到了触摸事件导致了popupWindow自己关闭了自己，但是目前场景下，点击按钮不应该导致再次弹出，所以需要做一次针对点击事件的拦截
        if (System.currentTimeMillis() - lastDismissTime < 80) {
            return false;
        }
        // The anchor supplies the window token; with NO_GRAVITY, the popup goes 200 px right of
        // the screen's left edge, at the top.
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 200, 0);
        return false;
    }
}
