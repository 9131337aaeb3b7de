/*
 * Builds and places a context-menu popup of text options. The constructor caches the screen size
 * and inflates an empty skinned container, setOptionsItem or setMessageOptions append one row per
 * option, and showCenterHorizental or showMessageOptions compute offsets from an anchor view
 * before show creates the PopupWindow. The window lives in a static field shared by all instances,
 * so at most one menu is tracked at a time and dismiss or show acts on whichever is current.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMOptionsPopupWindow {
    LayoutInflater inflate;
    View optionsView;
    LinearLayout ll_options;
    static PopupWindow optionsPop;
    public int screenWidth;
    public int screenHeight;

    public IMOptionsPopupWindow(Context context) {
        inflate = LayoutInflater.from(context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        // Full display size in pixels, used by showCenterHorizental to centre the menu and to
        // measure the space below the anchor.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        optionsView = LayoutInflater.from(context).inflate(R.layout.im_options_popupwin, null);
        optionsView.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messagePopupWinBgResId());

        ll_options = optionsView.findViewById(R.id.ll_options);
    }

    /**
     * 设置选项
     */
    public IMOptionsPopupWindow setOptionsItem( ArrayList<OptionsWinItems> array) {
        // Rows are appended and never cleared, so two calls yield both sets; returning this allows
        // chaining into a show call. Each click closes the menu first, then runs the item's
        // action.
        if (array != null) {
            for (final OptionsWinItems items : array) {
                View optionsView = inflate.inflate(R.layout.im_options_item, null);
                TextView tv_option = optionsView.findViewById(R.id.tv_option);
                tv_option.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messagePopupItemPressedBgResId());
                tv_option.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messagePopupWinTextColor()));
                tv_option.setText(items.itemText());
                optionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        items.onItemClick();
                    }
                });
                ll_options.addView(optionsView);
            }
        }
        return this;
    }

    /**
     * 设置消息的选项，跳过不可见的项
     */
    public IMOptionsPopupWindow setMessageOptions( ArrayList<BasePopupItem> items) {
        if (items != null) {
            for (final BasePopupItem item : items) {
                // Items reporting not visible get no row, so the menu holds only visible entries,
                // in list order.
                if (!item.isVisable()) {
                    continue;
                }
                View optionsView = inflate.inflate(R.layout.im_options_item, null);
                TextView tv_option = optionsView.findViewById(R.id.tv_option);
                tv_option.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messagePopupItemPressedBgResId());
                tv_option.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messagePopupWinTextColor()));
                tv_option.setText(item.getTitle());
                optionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        item.getListener().onClicked();
                    }
                });
                ll_options.addView(optionsView);
            }
        }
        return this;
    }


    public interface OptionsWinItems {
         String itemText();

        void onItemClick();
    }

    public void showCenterHorizental(View anchor) {
        // Measuring with 0 specs (UNSPECIFIED) gives the container's natural size before it is
        // attached to any window.
        ll_options.measure(0,0);
        // showAsDropDown offsets are relative to the anchor's left edge, so the anchor's screen x
        // is subtracted: screen 1080, menu 400 and anchor at x 100 give 340 - 100 = 240.
        int xOff = (screenWidth - ll_options.getMeasuredWidth()) / 2;
        int[] caLocation = new int[2];
        anchor.getLocationOnScreen(caLocation);
        xOff -= caLocation[0];
        int off = 150;
        // Space from the anchor's top to the screen bottom. If the menu fits there after 150 px it
        // drops at -150; otherwise it is raised by its own height plus 150, as with screen 2000
        // and anchor at y 1900, which leaves 100.
        int yOff = screenHeight - caLocation[1];
        if (yOff - off >= ll_options.getMeasuredHeight()) {
            off = -off;
        } else {
            off = -ll_options.getMeasuredHeight() - off;
        }
        show(anchor, xOff, off);
    }

    /**
     * 显示
     *
     * @param mRootView      消息列表的根视图
     * @param isOtherMessage 是否为对方的消息
     * @param anchor         锚点视图
     */
    public void showMessageOptions(View mRootView, boolean isOtherMessage, View anchor) {
        int[] ckLocation = new int[2];
        mRootView.getLocationOnScreen(ckLocation);
        int rootHeight = mRootView.getMeasuredHeight();
        ll_options.measure(0,0);

        int[] caLocation = new int[2];
        anchor.getLocationOnScreen(caLocation);
        // For the other party's message the menu shifts right by half the anchor's screen x; for
        // one's own message its right edge lines up with the anchor's horizontal centre.
        int xOff = isOtherMessage ? caLocation[0] / 2 : -ll_options.getMeasuredWidth() + anchor
                .getMeasuredWidth() / 2;
        int off = 50;
        int yOff = rootHeight + ckLocation[1] - caLocation[1] - anchor.getMeasuredHeight();
        if (yOff > ll_options.getMeasuredHeight()) {
            off = -off;
        } else if (caLocation[1] - ckLocation[1] > ll_options.getMeasuredHeight()) {
            // Not enough room below the anchor inside the root but enough above: the menu's bottom
            // ends 50 px below the anchor's top.
            off = -anchor.getMeasuredHeight() - ll_options.getMeasuredHeight() + off;
        } else {
            // Neither side fits, so the menu's top lands at rootTop + mc, centring it in the root.
            // Root top 200, height 1600, menu 400, anchor top 600, height 1200 give mc 600 and off
            // -1000, so the top is 600 + 1200 - 1000 = 800.
            int mc = rootHeight / 2 - ll_options.getMeasuredHeight() / 2;
            off = ckLocation[1] - caLocation[1] + mc - anchor.getMeasuredHeight();
        }
        show(anchor, xOff, off);
    }

    /**
     * 显示并设置偏移；已显示时则关闭
     */
    public void show(View anchor, int xOff, int yoff) {
        // Calling show while the menu is showing closes it instead, so repeated calls toggle; a
        // window left hidden, as after an outside touch, is discarded and rebuilt around the same
        // content view.
        if (optionsPop == null) {
            // Focusable, with a transparent background and outside touches enabled, so tapping
            // elsewhere closes it.
            optionsPop = new PopupWindow(optionsView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            optionsPop.setBackgroundDrawable(new ColorDrawable(0x000000));
            optionsPop.setOutsideTouchable(true);
            optionsPop.showAsDropDown(anchor, xOff, yoff);
            optionsPop.update();
        } else if (optionsPop.isShowing()) {
            optionsPop.dismiss();
            optionsPop = null;
        } else {
            optionsPop = null;
            optionsPop = new PopupWindow(optionsView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            optionsPop.setBackgroundDrawable(new ColorDrawable(0x000000));
            optionsPop.setOutsideTouchable(true);
            optionsPop.showAsDropDown(anchor, xOff, yoff);
            optionsPop.update();
        }

    }

    public void dismiss() {
        if(optionsPop != null){
            optionsPop.dismiss();
            optionsPop = null;
        }
    }
}
