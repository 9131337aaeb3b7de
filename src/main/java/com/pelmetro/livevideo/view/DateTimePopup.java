/*
 * Inflates zb_popup_datetime into a full-screen focusable popup over a half-transparent black
 * backdrop, animated with zb_AnimBottom. It sets no listeners on the inflated views.
 */
package com.pelmetro.livevideo.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalnelia.app.R;

/** Bottom popup with the date and time wheels (zb_popup_datetime: dp_pick, tp_pick, tv_ok, tv_cancel). */
public class DateTimePopup extends PopupWindow {
    public DateTimePopup(Activity activity) {
        // Passing true makes the popup focusable, so it receives key events such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.zb_popup_datetime, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setAnimationStyle(R.style.zb_AnimBottom);
    }
}
