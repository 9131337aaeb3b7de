/*
 * Shows a recording-status popup built from an inflated layout with a left icon, a right image and
 * a hint line. The caller sets its size, and it has a transparent background and a bottom slide
 * animation. Each changeImg method switches the popup to one status by changing the left
 * background, showing or hiding the right image and setting the hint text. changVoice reads the
 * right image's drawable into a static field that every instance shares.
 */
package com.im.kernel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.R;

public class PopWindow extends PopupWindow {

	public ImageView im_left;
	/**
	 * Static, so it is shared by all instances and holds whatever drawable the last changVoice
	 * call read; the cast there fails with ClassCastException unless the right image holds an
	 * AnimationDrawable.
	 */
	public static AnimationDrawable animationDrawable;
	public ImageView im_right;
	public TextView tv_tishi;
	private View mMenuView;

	public PopWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop, null);
		im_left = (ImageView) mMenuView.findViewById(R.id.im_left);
		im_right = (ImageView) mMenuView.findViewById(R.id.im_right);
		im_right.setImageResource(R.drawable.zxchat_switchimage);
		tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// Not focusable, so input focus stays with the window underneath while the popup is shown.
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.zxchat_AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void changVoice(int i) {
		animationDrawable = (AnimationDrawable) im_right.getDrawable();
	}

	/**
	 * Status for a recording that is too short: error icon, right image hidden, hint "recording
	 * too short".
	 */
	public void changeImg() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间过短");
	}

	/**
	 * Status while recording: the right image is shown again and the hint says to slide the finger
	 * up to cancel sending.
	 */
	public void changeImg1() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_pop_say);
		im_right.setVisibility(View.VISIBLE);
		tv_tishi.setText("手指上滑 取消发送");
	}

	/**
	 * Status when the finger has moved up: cancel icon, and the hint says releasing will cancel
	 * sending.
	 */
	public void changeImg2() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_say_cancle);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("松开手指 取消发送");
	}

	/**
	 * Status for a recording that ran past its time limit; it uses the same error icon as
	 * changeImg, with timeout text.
	 */
	public void changeImg3() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间超时");
	}
}
