/*
 * Builds a popup in code with a centred title, a scrolling column with one row per template text,
 * and a cancel row. Tapping a row passes that row's template text to the callback and then
 * dismisses the popup; the cancel row only dismisses. The popup spans the full screen width and
 * half the screen height. The constructor does not display it, so the caller still has to show it.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.im.core.entity.PopDataEntity;
import com.zalnelia.app.R;

import java.util.List;

/**
 * A bottom sheet listing text templates under a title; picking one hands its text to the caller
 * and closes the sheet.
 */
public class ChatWelcomeViewChoosePopWindow extends android.widget.PopupWindow {

    /**
     * Receives the chosen template's text exactly as it is shown in its row.
     */
    public interface Callback {
        void settemplate(String value);
    }

    public ChatWelcomeViewChoosePopWindow(Activity context, List<PopDataEntity.DataBean> templates, String title, final Callback callback) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        // A null list gives a popup with only the title and the cancel row.
        if (templates != null) {
            for (final PopDataEntity.DataBean bean : templates) {
                TextView item = new TextView(context);
                item.setText(bean.template);
                item.setPadding(pad, pad, pad, pad);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // A null callback is allowed; tapping the row then just closes the
                            // popup.
                            callback.settemplate(bean.template);
                        }
                        dismiss();
                    }
                });
                items.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(items);
        // A height of 0 with weight 1 lets the list take the space between the title and the
        // cancel row, and it scrolls when the templates overflow that space.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height is half the display height in pixels, for example 960 on a 1920-pixel-high
        // screen.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.5f));
        // Making the popup focusable lets it receive key events, such as the back key, while it is
        // shown.
        setFocusable(true);
        setAnimationStyle(R.style.zxchat_AnimBottom);
        // A transparent background is set here; the visible white comes from the root view.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
