/*
 * Builds a bottom-sheet popup with up to three text buttons, a title and a dimmed backdrop, all
 * colored from the skin that ChatManager returns. The constructor inflates the layout and applies
 * the optional bottom padding from isMeiZu. It then labels the buttons from the varargs and wires
 * the clicks: the first two buttons go to the caller's listener and cancel dismisses. A touch
 * listener on the root view dismisses the window when a release lands above the visible panel, and
 * hideViewById and setTitle adjust the inflated view afterward.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

/**
 * 类名: BottomPopWindow</br>
 * 描述: 从底部进入的弹出框 </br>
 */
public class BottomPopWindow extends PopupWindow
{
	private View mMenuView;

	private TextView btn_take_photo;
	private TextView btn_pick_photo;
	private TextView btn_cancel;// 取消

	private TextView tv_choose;

	private View pop_layout;
	/**
	 * Bottom padding in pixels; it stays 0 unless isMeiZu matches the brand and writes it.
	 */
	private int pxHeight = 0;

	public BottomPopWindow(Context context, View.OnClickListener itemsOnClick, String... buttons)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_chat_video_bottom_pop, null);

		// isMeiZu must run before setPadding because it is what fills pxHeight.
		if (isMeiZu(context))
		{
			mMenuView.setPadding(0, 0, 0, pxHeight);
		}

		btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_take_video);
		btn_take_photo.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_video);
		btn_pick_photo.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
		tv_choose = (TextView) mMenuView.findViewById(R.id.tv_choose);
		tv_choose.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogTitleTextColor()));
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().dialogCancelTextColor()));
		pop_layout = (View) mMenuView.findViewById(R.id.pop_layout);
		pop_layout.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
		// 按传入个数依次设置按钮文字（有意贯穿）
		switch (buttons.length)
		{
			case 3:
				btn_cancel.setText(buttons[2]);
			case 2:
				btn_pick_photo.setText(buttons[1]);
			case 1:
				btn_take_photo.setText(buttons[0]);

				break;

			default:
				break;
		}

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 销毁弹出框
				dismiss();
			}
		});

		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);

		// 设置弹出框的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.zxchat_AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// The y coordinate is measured from the top of the root view. With the panel top
				// at 300, a release at y=120 dismisses, while one at y=400 falls inside the panel
				// and keeps the window open.
				int height = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Every event on the root view is consumed, including those that do not dismiss.
				return true;
			}
		});
	}

	public void hideViewById(int childId)
	{
		// The result of findViewById is used directly, so childId must name a view inside the
		// inflated layout.
		mMenuView.findViewById(childId).setVisibility(View.GONE);
	}

	public void setTitle(String title)
	{
		tv_choose.setText(title);
	}

	public boolean isMeiZu(Context ctx)
	{
		if (Build.BRAND.equals("Meizu"))
		{
			// 魅族手机底部留出48dp的间距，0.5f用于四舍五入
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Converts 48dp to pixels, rounding to nearest: density 3.0 gives 144.5, which
			// truncates to 144.
			pxHeight = (int) (48 * dm.density + 0.5f);
			return true;
		}
		return false;
	}

}
