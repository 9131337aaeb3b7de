/*
 * Shows a bottom sheet with two file-source choices over a dimmed backdrop, using a window height
 * and bottom padding supplied by the caller. Both choices report to the same click listener, and a
 * release above the panel dismisses the window. isMeiZu computes a padding into pxHeight and
 * reports the brand match, while the constructor takes its padding only from the padding argument.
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
 * 
 * 类名: BottomPopWindowFile</br>
 * 描述: 底部选择文件来源 </br>
 */
public class BottomPopWindowFile extends PopupWindow
{
	private View mMenuView;
	private TextView tv_chatfile;// 聊天文件
	private TextView tv_localfile;// 本地文件

	private View pop_layout;

	private int pxHeight = 0;

	public BottomPopWindowFile(Context context, View.OnClickListener itemsOnClick, int height, int padding)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.im_chat_file_bottom_pop, null);
		pop_layout = (View) mMenuView.findViewById(R.id.ll_pop_layout);
		pop_layout.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
		// padding is in pixels and adds space below the panel at the bottom of the window.
		mMenuView.setPadding(0, 0, 0, padding);
		tv_chatfile = (TextView) mMenuView.findViewById(R.id.tv_chatfile);
		tv_localfile = (TextView) mMenuView.findViewById(R.id.tv_localfile);

		// 设置按钮监听
		tv_chatfile.setOnClickListener(itemsOnClick);
		// One listener serves both choices, so callers tell them apart by the view id.
		tv_localfile.setOnClickListener(itemsOnClick);

		// 设置弹出框的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(height);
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
				// A release above the panel's top closes the window; touches inside are consumed
				// without closing it.
				int height = mMenuView.findViewById(R.id.ll_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});

	}

	public boolean isMeiZu(Context ctx)
	{
		if (Build.BRAND.equals("Meizu"))
		{
			// 魅族手机底部留出48dp的间距，0.5f用于四舍五入
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Converts 48dp to pixels, rounding to nearest: density 1.5 gives 72.5, stored as 72.
			pxHeight = (int) (48 * dm.density + 0.5f);
			return true;
		}
		return false;
	}
}
