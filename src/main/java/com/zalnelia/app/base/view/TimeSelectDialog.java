/*
 * Shows a bottom dialog with a single cyclic wheel of fixed time strings and passes the chosen
 * string to an OnTimeSelectListener when the user confirms. onCreate sizes the layout, fills the
 * wheel and attaches a change listener that stores the wheel's new position in selectedIndex;
 * confirm reads the adapter item at that position. Cancel only dismisses.
 */
package com.zalnelia.app.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.base.R;
import com.zalnelia.app.base.adapter.ArrayWheelAdapter;
import com.zalnelia.app.base.listener.OnWheelChangedListener;

public class TimeSelectDialog extends Dialog implements View.OnClickListener {
	private static int dialogTheme = R.style.myDialog;
	private LinearLayout layout;
	private TextView titleView;
	private boolean suppressListener = false;
	public Button firstButton = null;
	public Button secondButton = null;
	private Context context = null;

	private ArrayWheelAdapter<String> timeAdapter = null;
	private Button confirmButton = null;
	private Button cancelButton = null;

	// 时间控件
	private WheelView timeWheel = null;
	
	private OnTimeSelectListener callback;
	private int width;
	private int height;
	private String title;
	/**
	 * Starts at 0 and changes only in the wheel listener, so confirming without scrolling returns
	 * the first entry, "9:00".
	 */
	private int selectedIndex;

	public TimeSelectDialog(Context context, OnTimeSelectListener func,
			int width, int height, String title) {
		super(context, dialogTheme);
		this.context = context;
		this.callback = func;
		this.width = width;
		this.title = title;
		this.height = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_select_wheel);
		confirmButton = (Button) findViewById(R.id.time_confirm_btn);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.time_cancel_btn);
		cancelButton.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.time_selelct_layout);

		// The wheel area spans the given width and a third of the given height plus 10; a height
		// of 1920 gives 650.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				width, height / 3 + 10);
		layout.setLayoutParams(layoutparams);
		titleView = (TextView) findViewById(R.id.time_diaolog_title_tv);
		titleView.setText(title);
		// 底部弹出框
		timeWheel = (WheelView) findViewById(R.id.time);

		// 添加change事件
		final String[] times = { "9:00", "9:30", "10:00", "10:30", "11:00",
				"11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30",
				"15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00",
				"8:00", "8:30" };
		OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!suppressListener) {
					// Every change rebuilds the adapter from the same array and sets the wheel to
					// cyclic again; the listed times themselves stay the same.
					updateTimeAdapter(timeWheel, times);
					// The stored value is the wheel's new position, which onClick uses to pick the
					// confirmed time.
					selectedIndex = newValue;
				}
			}
		};
		timeWheel.addChangingListener(wheelListener_minute);

		updateTimeAdapter(timeWheel, times);
		timeWheel.setVisibleItems(5);
	}

	private void updateTimeAdapter(WheelView timeWheel, String[] times) {

		timeAdapter = new ArrayWheelAdapter<String>(times);
		timeWheel.setAdapter(timeAdapter);
		// Being cyclic, the wheel wraps from the last entry, "8:30", back to the first, "9:00".
		timeWheel.setCyclic(true);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_confirm_btn) {
			// The adapter is built in onCreate, so a confirm click always finds it set; the
			// listener receives the time string.
			callback.onSelected(timeAdapter.getItem(selectedIndex));
			this.dismiss();
		} else if (v.getId() == R.id.time_cancel_btn) {
			this.dismiss();
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public interface OnTimeSelectListener {
		public void onSelected(String time);
	}
}
