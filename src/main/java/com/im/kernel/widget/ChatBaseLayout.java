/*
 * Builds a vertical screen frame entirely in code: a 48dp title bar, with the screen's own layout
 * inflated below it. The bar holds a left group (arrow icon and text), a centred single-line
 * title, and a right group that stays hidden until an action is set. When a skin is present, the
 * colours and the back arrow are read from it once, in the constructor. The setters change only
 * the bar's texts, icons and visibility, so a screen can call them in any order after
 * construction.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.im.skin.SkinGlobal;
import com.zalnelia.app.R;

/**
 * The frame of the chat's plain screens: a title bar (back on the left, title in the middle, an
 * optional text or icon button on the right) above the screen's own layout.
 */
public class ChatBaseLayout extends LinearLayout {
    /**
     * These fields are public so screens can attach click handlers or change the bar directly; the
     * ids set below also let the views be found by id.
     */
    public RelativeLayout header_bar;
    public LinearLayout ll_header_left;
    public LinearLayout ll_header_right;
    private final ImageView iv_header_left;
    private final TextView tv_header_left;
    private final TextView tv_head;
    private final TextView tv_header_right;
    private final ImageView iv_header_right;

    public ChatBaseLayout(Context context, int layoutId) {
        super(context);
        setOrientation(VERTICAL);
        // The bar height is 48dp in pixels, and a quarter of it is the side padding of both button
        // groups.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // This is null when the chat manager has no skin loaded, and then the platform default
        // colours stay.
        SkinGlobal skin = ChatManager.getInstance().getSkin() == null ? null : ChatManager.getInstance().getSkin().getSkinGlobal();

        header_bar = new RelativeLayout(context);
        header_bar.setId(R.id.header_bar);
        addView(header_bar, new LayoutParams(LayoutParams.MATCH_PARENT, h));

        ll_header_left = new LinearLayout(context);
        ll_header_left.setId(R.id.ll_header_left);
        ll_header_left.setGravity(Gravity.CENTER_VERTICAL);
        ll_header_left.setPadding(h / 4, 0, h / 4, 0);
        iv_header_left = new ImageView(context);
        tv_header_left = new TextView(context);
        tv_header_left.setId(R.id.tv_header_left);
        ll_header_left.addView(iv_header_left);
        ll_header_left.addView(tv_header_left);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        header_bar.addView(ll_header_left, lp);

        tv_head = new TextView(context);
        tv_head.setId(R.id.tv_head);
        tv_head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_head.setSingleLine(true);
        tv_head.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(RelativeLayout.CENTER_IN_PARENT);
        header_bar.addView(tv_head, tp);

        ll_header_right = new LinearLayout(context);
        ll_header_right.setId(R.id.ll_header_right);
        ll_header_right.setGravity(Gravity.CENTER_VERTICAL);
        ll_header_right.setPadding(h / 4, 0, h / 4, 0);
        tv_header_right = new TextView(context);
        tv_header_right.setId(R.id.tv_header_right);
        iv_header_right = new ImageView(context);
        ll_header_right.addView(tv_header_right);
        ll_header_right.addView(iv_header_right);
        // The right group stays hidden until setRight1 or setRight1Drawable gives it content, so
        // screens without a right action show nothing there.
        ll_header_right.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header_bar.addView(ll_header_right, rp);

        if (skin != null) {
            // All skin values are applied in one try block. A colour string that fails to parse
            // therefore skips that value and every one after it, but keeps the values already set.
            try {
                header_bar.setBackgroundColor(Color.parseColor(skin.getCommonTitleBackgroundColor()));
                tv_head.setTextColor(Color.parseColor(skin.getCommonTitleMidTextColor()));
                tv_header_left.setTextColor(Color.parseColor(skin.getCommonTitleLeftTextColor()));
                tv_header_right.setTextColor(Color.parseColor(skin.getCommonTitleRightTextColor()));
                iv_header_left.setImageResource(skin.getCommonTitleLeftReturnButtonResId());
            } catch (RuntimeException ignored) {
                // a skin value that does not parse leaves the default look
            }
        }
        // A layoutId of 0 gives just the title bar, with no content view below it.
        if (layoutId != 0) {
            // The layout is inflated with this as parent only to get its layout params; it is not
            // attached here and is added explicitly on the next line.
            View content = LayoutInflater.from(context).inflate(layoutId, this, false);
            // A height of 0 with weight 1 makes the content fill all the space left under the
            // fixed-height bar.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setTitle(String title) {
        tv_head.setText(title);
    }

    public void setLeft(String text) {
        tv_header_left.setText(text);
    }

    /**
     * Hides only the arrow; the left text and the left group's click area remain.
     */
    public void setArrowGone() {
        iv_header_left.setVisibility(View.GONE);
    }

    /** Shows the right action; screens that start it empty set tv_header_right's text later. */
    public void setRight1(String text) {
        ll_header_right.setVisibility(View.VISIBLE);
        tv_header_right.setText(text);
    }

    /**
     * The image sits in the same right group as the text, so setting both shows the text followed
     * by the icon.
     */
    public void setRight1Drawable(int resId) {
        iv_header_right.setImageResource(resId);
        ll_header_right.setVisibility(View.VISIBLE);
    }

    public void setRight1TextColor(int color) {
        tv_header_right.setTextColor(color);
    }
}
