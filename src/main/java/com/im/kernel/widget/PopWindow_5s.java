/*
 * Shows a popup of the given size, built from the five-second layout, with a transparent
 * background and the bottom slide animation. Only the remaining-time text view is kept, so callers
 * can write the countdown into it.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.R;

public class PopWindow_5s extends PopupWindow {

	public static ImageView im_left;
	public static ImageView im_right;
	public TextView tv_last_time;
	private View mMenuView;

	public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick,
			int width, int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop_5s,
				null);
		// The only view looked up from the layout, so it is the only one callers can update.
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		this.setAnimationStyle(R.style.zxchat_AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}
}
