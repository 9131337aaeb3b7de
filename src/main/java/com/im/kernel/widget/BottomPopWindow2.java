/*
 * Shows a bottom sheet that lists the given strings as tappable rows under a title, with a cancel
 * button and a dimmed backdrop, colored from the chat skin. The constructor copies the varargs
 * into list, binds that list to the ListView through the inner adapter, and hands row taps to the
 * caller's item listener. Cancel closes the window, and so does any release above the panel. The
 * adapter reads list through the outer instance, so the rows show exactly what the constructor
 * stored.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.kernel.adapter.BaseListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类名: BottomPopWindow2</br>
 * 描述: 地址选取 bottompopwindow </br>
 */
public class BottomPopWindow2 extends PopupWindow
{
	private ListView listview;
	private Button button;

	private View pop_layout;
	private TextView tv_choose;

	private LinearLayout popLL;

	/**
	 * Backing rows for the adapter, filled once in the constructor in argument order.
	 */
	private List<String> list = new ArrayList<>();

	private int pxHeight = 0;

	public BottomPopWindow2(Context context, AdapterView.OnItemClickListener onItemClickListener, String... strings)
	{
		super(context);

		View view = LayoutInflater.from(context).inflate(R.layout.zxchat_map_bottom_pop, null);
		pop_layout = view.findViewById(R.id.pop_layout);
		pop_layout.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
		tv_choose = (TextView) view.findViewById(R.id.tv_choose);
		tv_choose.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogTitleTextColor()));
		listview = (ListView) view.findViewById(R.id.bottom_pop_lv);
		button = (Button) view.findViewById(R.id.btn_cancel);
		button.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().dialogCancelTextColor()));

		// isMeiZu must be called first, because it sets the pxHeight used as the bottom padding.
		if (isMeiZu(context))
		{
			view.setPadding(0, 0, 0, pxHeight);
		}

		// 添加数据源
		for (int i = 0; i < strings.length; i++)
		{
			list.add(strings[i]);
		}

		// 设置适配器
		listview.setAdapter(new mAdapter(context, list));
		// The listener receives the row position, which indexes the strings in the order they were
		// passed. The window stays open unless the listener dismisses it.
		listview.setOnItemClickListener(onItemClickListener);

		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// 设置弹出框的View
		this.setContentView(view);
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
		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The panel's top is looked up on each touch. A release above it, such as y=50
				// against a top of 200, closes the window.
				int height = v.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, whether or not it
				// dismisses.
				return true;
			}
		});
	}

	public void setTitle(String title)
	{
		tv_choose.setText(title);
	}

	class mAdapter extends BaseListAdapter<String>
	{

		public mAdapter(Context context, List<String> datalist)
		{
			super(context, datalist);

		}

		@Override
		protected View getItemView(View convertView, int position)
		{
			ViewHolder holder;
			// Row views are reused. A new row is inflated and colored only when no recycled view
			// is offered, and its TextView is cached in a ViewHolder tag so later binds skip the
			// lookup.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_bottom_item, null);
				holder = new ViewHolder();
				holder.bt = (TextView) convertView.findViewById(R.id.bottom_pop_bt);
				holder.bt.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Text always comes from the outer list by position, so a recycled row shows the label
			// for its new position.
			holder.bt.setText(BottomPopWindow2.this.list.get(position));
			return convertView;
		}
	}

	class ViewHolder
	{
		TextView bt;
	}

	public boolean isMeiZu(Context ctx)
	{
		if (Build.BRAND.equals("Meizu"))
		{
			// 魅族手机底部留出48dp的间距，0.5f用于四舍五入
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Converts 48dp to pixels, rounding to nearest: density 2.0 gives 96.5, stored as 96.
			pxHeight = (int) (48 * dm.density + 0.5f);
			return true;
		}
		return false;
	}
}
