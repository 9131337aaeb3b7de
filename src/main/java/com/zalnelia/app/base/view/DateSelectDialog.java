/*
 * Shows a bottom date picker made of year, month and day wheels and hands the chosen values to a
 * DateConfirmCallback. The constructor only stores settings; onCreate builds the wheels, drawing
 * their ranges either from minDate and maxDate ({year, month, day} arrays) or from the fixed years
 * 2001 to 2100. Change listeners rebuild the month adapter when the year moves (bounded mode only)
 * and the day adapter when the year or month moves, so each wheel only offers days that exist and
 * fall within the bounds. On confirm the three adapters' current strings are passed on; the dialog
 * then closes and, unless dialogMode is 1, opens a TimeSelectDialog whose chosen time goes to the
 * same OnDateSelectListener.
 */
package com.zalnelia.app.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.base.R;
import com.zalnelia.app.base.adapter.NumericWheelAdapter;
import com.zalnelia.app.base.listener.OnWheelChangedListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateSelectDialog extends Dialog implements View.OnClickListener {
	private static int dialogTheme = R.style.myDialog;
	private LinearLayout dateLayout;
	private TextView titleView;
	/**
	 * Both wheel listeners check this flag and skip their update while it is true.
	 */
	private boolean suppressListener = false;
	private Context context = null;

	public Button firstButton = null;
	public Button secondButton = null;
	private NumericWheelAdapter yearAdapter = null;
	private NumericWheelAdapter monthAdapter = null;
	private NumericWheelAdapter dayAdapter = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	/**
	 * A year or month of 0 makes onCreate replace all three values with today's date.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	// 年、月、日控件
	private WheelView monthWheel = null;
	private WheelView yearWheel = null;
	private WheelView dayWheel = null;
	// 选择结果回调接口
	private OnDateSelectListener callback;
	private DateConfirmCallback listener;
	/**
	 * Mode 1 ends after the date is confirmed; any other value makes confirm open the time picker.
	 */
	private int dialogMode = 0;
	private int width;
	private int height;
	private String title;
	// 最小日期
	private int[] minDate = new int[0];
	// 最大日期
	private int[] maxDate = new int[0];
	/**
	 * The year wheel position that matches year, counted from the top of the year adapter.
	 */
	private int yearIndex = 0;
	/**
	 * Zero-based month number (0 is January) that updateDayAdapter works out from the month wheel
	 * position.
	 */
	private int monthIndex = 0;
	// 当前日期模式：SHOW_NOW_DATE：显示当天日期；其他值：显示第一项
	private String initialMode = null;
	// 是否逆序显示年份(详见NumericWheelAdapter)
	private boolean reverseOrder = false;

	public DateSelectDialog(Context context, DateConfirmCallback listener,
			OnDateSelectListener func, int y, int m, int d, int width,
			int height, String title, int dialogMode, int[] minDate,
			int[] maxDate, String initialMode, boolean reverseOrder) {
		super(context, dialogTheme);
		this.context = context;
		this.listener = listener;
		this.callback = func;
		this.year = y;
		this.month = m;
		this.day = d;
		this.width = width;
		this.title = title;
		this.height = height;
		this.dialogMode = dialogMode;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.initialMode = initialMode;
		this.reverseOrder = reverseOrder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.date_select_wheel);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		dateLayout = (LinearLayout) findViewById(R.id.date_selelct_layout);
		// The date area spans the given width and a third of the given height plus 10; for example
		// a height of 1920 gives 650.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				width, height / 3 + 10);
		dateLayout.setLayoutParams(layoutparams);
		titleView = (TextView) findViewById(R.id.diaolog_title_tv);
		titleView.setText(title);
		// 设置底部选择日期的弹出框
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);

		if (dialogMode != 1) {
			confirmButton.setText("下一步");
		} else {
			confirmButton.setText("完成");
		}

		// 添加change事件
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!suppressListener) {
					updateDayAdapter(yearWheel, monthWheel, dayWheel);
				}
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!suppressListener) {
					updateMonthAdapter(yearWheel, monthWheel);
				}
			}
		};
		// The day listener is attached to both the month wheel and the year wheel, because
		// February's length depends on the year and bounded ranges depend on both.
		monthWheel.addChangingListener(wheelListener_day);
		yearWheel.addChangingListener(wheelListener_day);

		// 未指定日期时使用当天日期
		Calendar calendar = Calendar.getInstance();
		// If either year or month is missing, the day is taken from today as well, so a caller's
		// day is ignored.
		if (year == 0 || month == 0) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DATE);
		}

		if (minDate.length != 0 && maxDate.length != 0) {// 有最小日期与最大日期

			// Only in bounded mode does a year change also rebuild the month range, since only the
			// first and last years have partial months.
			yearWheel.addChangingListener(wheelListener_month);
			yearAdapter = new NumericWheelAdapter(minDate[0], maxDate[0],
					reverseOrder ? true : false);
			// Example: min year 2020, max year 2025, year 2022 gives index 2 ascending, or 3 when
			// reversed.
			yearIndex = reverseOrder ? maxDate[0] - year : year - minDate[0];
			this.updateMonthAdapter(yearWheel, monthWheel);
			yearWheel.setCyclic(false);

		} else {// 没有最小日期与最大日期
			yearAdapter = new NumericWheelAdapter(2001, 2100,
					reverseOrder ? true : false);// 默认显示2001-2100年
			// Example: 2024 gives index 23, or 76 reversed.
			yearIndex = reverseOrder ? 2100 - year : year - 2001;
			monthAdapter = new NumericWheelAdapter(1, 12,
					reverseOrder ? null : "%02d");// 默认显示1-12月
			monthWheel.setAdapter(monthAdapter);
			// In unbounded mode every year has months 1 to 12, so the position is simply month
			// minus 1.
			monthWheel.setCurrentItem(this.month - 1);
		}
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearIndex);
		yearWheel.setVisibleItems(5);

		monthWheel.setCyclic(false);
		monthWheel.setVisibleItems(5);
		// The day adapter is built last because it reads the positions that have just been set on
		// the year and month wheels.
		this.updateDayAdapter(yearWheel, monthWheel, dayWheel);
		dayWheel.setCyclic(false);
		dayWheel.setVisibleItems(5);
	}

	/**
	 * Narrows the month range when the current year is the min year or the max year, in either
	 * order. Example (ascending): min {2020,5,…}, max {2022,3,…}. Item 0 gives 5 to 12, item 2 gives
	 * 1 to 3, item 1 gives 1 to 12. Needs both arrays to hold at least two entries.
	 */
	private void updateMonthAdapter(WheelView yearWheel, WheelView monthWheel) {
		int yearItem = reverseOrder ? maxDate[0] - minDate[0] - yearWheel.getCurrentItem()
				: yearWheel.getCurrentItem();
		if (yearItem == 0
				&& yearItem == maxDate[0] - minDate[0]) {// 最小的年份与最大的年份是当前的同一年
			monthAdapter = new NumericWheelAdapter(minDate[1], maxDate[1],
					reverseOrder ? null : "%02d");
		} else if (yearItem == 0) {// 当前的是最小的年份
			monthAdapter = new NumericWheelAdapter(minDate[1], 12,
					reverseOrder ? null : "%02d");
		} else if (yearItem == maxDate[0] - minDate[0]) {// 当前的是最大的年份
			monthAdapter = new NumericWheelAdapter(1, maxDate[1],
					reverseOrder ? null : "%02d");
		} else {
			monthAdapter = new NumericWheelAdapter(1, 12,
					reverseOrder ? null : "%02d");
		}

		monthWheel.setAdapter(monthAdapter);
		// The wheel position is the month minus the adapter's first month.
		if ("SHOW_NOW_DATE".equals(initialMode)) {
			monthWheel.setCurrentItem(this.month - (yearItem == 0 ? minDate[1] : 1));
		} else {
			monthWheel.setCurrentItem(0);
		}

	}

	/**
	 * 根据每个月所含的天数固定每月中天在wheel中的数量
	 * 
	 * @param yearWheel
	 * @param monthWheel
	 * @param dayWheel
	 */
	private void updateDayAdapter(WheelView yearWheel, WheelView monthWheel,
			WheelView dayWheel) {
		String[] Month_On_31 = new String[] { "1", "3", "5", "7", "8", "10",
				"12" };
		String[] Month_On_30 = new String[] { "4", "6", "9", "11" };
		List<String> month_31_list = Arrays.asList(Month_On_31);
		List<String> month_30_list = Arrays.asList(Month_On_30);

		if (minDate.length != 0 && maxDate.length != 0) {
			// 选中年份
			int year_item = reverseOrder ? maxDate[0] - yearWheel.getCurrentItem()
					: yearWheel.getCurrentItem() + minDate[0];
			if (year_item == minDate[0]) {// 选中的是最小的年份
				// In the min year the month wheel starts at minDate[1], so position 0 there is
				// month minDate[1]. Example: minDate {2020, 5, 10}, position 0 gives monthIndex 4,
				// which is May.
				monthIndex = monthWheel.getCurrentItem() + minDate[1] - 1;
			} else {
				monthIndex = monthWheel.getCurrentItem();
			}
			// Months are looked up as strings of monthIndex + 1 in the two lists; any month from 1
			// to 12 that is in neither list is 2, which falls to the leap-year check.
			if (month_31_list.contains(String.valueOf(monthIndex + 1))) {// 在31天中
				// Within each month length the same four cases apply in order: a range that is a
				// single month runs from min day to max day, the max month runs from 1 to max day,
				// the min month runs from min day to the end of the month, and any other month is
				// full.
				if (year_item == minDate[0] && year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]
						&& monthIndex + 1 == minDate[1]) {// 最小年份与最大年份为同一个年份，并且为同一个月份，即为只有一个月
					dayAdapter = new NumericWheelAdapter(minDate[2], maxDate[2],
							reverseOrder ? null : "%02d");

				} else if (year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]) {// 选中的时最大的月份
					dayAdapter = new NumericWheelAdapter(1, maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == minDate[0]
						&& monthIndex + 1 == minDate[1]) {// 选中的时最小的月份
					dayAdapter = new NumericWheelAdapter(minDate[2], 31,
							reverseOrder ? null : "%02d");
				} else {
					dayAdapter = new NumericWheelAdapter(1, 31,
							reverseOrder ? null : "%02d");
				}

			} else if (month_30_list.contains(String.valueOf(monthIndex + 1))) {// 在30天内
				if (year_item == minDate[0] && year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]) {
					dayAdapter = new NumericWheelAdapter(1, maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == minDate[0]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], 30,
							reverseOrder ? null : "%02d");
				} else {
					dayAdapter = new NumericWheelAdapter(1, 30,
							reverseOrder ? null : "%02d");
				}
			} else if ((year_item % 4 == 0 && year_item % 100 != 0)
					|| year_item % 400 == 0) {// 闰年
				if (year_item == minDate[0] && year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]) {
					dayAdapter = new NumericWheelAdapter(1, maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == minDate[0]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], 29,
							reverseOrder ? null : "%02d");
				} else {
					dayAdapter = new NumericWheelAdapter(1, 29,
							reverseOrder ? null : "%02d");
				}

			} else {// 2月
				if (year_item == minDate[0] && year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == maxDate[0]
						&& monthIndex + 1 == maxDate[1]) {
					dayAdapter = new NumericWheelAdapter(1, maxDate[2],
							reverseOrder ? null : "%02d");
				} else if (year_item == minDate[0]
						&& monthIndex + 1 == minDate[1]) {
					dayAdapter = new NumericWheelAdapter(minDate[2], 28,
							reverseOrder ? null : "%02d");
				} else {
					dayAdapter = new NumericWheelAdapter(1, 28,
							reverseOrder ? null : "%02d");
				}

			}
			if ("SHOW_NOW_DATE".equals(initialMode)) {
				// The position is the day minus the adapter's first day. Example: day 15 in the
				// min month with minDate[2] 10 gives position 5, and in any other month it gives
				// 14.
				dayWheel.setCurrentItem(this.day - (year_item == minDate[0]
						&& monthIndex + 1 == minDate[1] ? minDate[2] : 1));
			} else {
				dayWheel.setCurrentItem(0);
			}

		} else {
			// 默认年份从2001年开始
			int year_imte = reverseOrder ? 2100 - yearWheel.getCurrentItem()
					: yearWheel.getCurrentItem() + 2001;
			if (month_31_list.contains(String.valueOf(monthWheel
					.getCurrentItem() + 1))) {// 在31天中
				dayAdapter = new NumericWheelAdapter(1, 31,
						reverseOrder ? null : "%02d");

			} else if (month_30_list.contains(String.valueOf(monthWheel
					.getCurrentItem() + 1))) {// 在30天内
				dayAdapter = new NumericWheelAdapter(1, 30,
						reverseOrder ? null : "%02d");
			} else if ((year_imte % 4 == 0 && year_imte % 100 != 0)
					|| year_imte % 400 == 0) {// 闰年
				dayAdapter = new NumericWheelAdapter(1, 29,
						reverseOrder ? null : "%02d");
			} else {// 2月
				dayAdapter = new NumericWheelAdapter(1, 28,
						reverseOrder ? null : "%02d");
			}
			// In unbounded mode the day position is always day minus 1, whatever initialMode says.
			dayWheel.setCurrentItem(this.day - 1);
		}
		dayWheel.setAdapter(dayAdapter);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_btn) {
			// Both branches of onCreate have built all three adapters, so their current values are
			// read as the chosen year, month and day strings.
			listener.onDateConfirmed(yearAdapter.getCurrentValue(),
					monthAdapter.getCurrentValue(),
					dayAdapter.getCurrentValue(), callback);
			this.dismiss();
			// The time picker opens after this dialog is dismissed and reports through the same
			// callback that was handed to onDateConfirmed.
			if (dialogMode != 1) {
				showTimePicker();
			}

		} else if (v.getId() == R.id.cancel_btn) {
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

	/**
	 * The context is cast to Activity to read the screen size, so the dialog must have been built
	 * with an Activity context before this is called.
	 */
	public void showTimePicker() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;// 手机屏幕的宽度
		int height = dm.heightPixels;// 手机屏幕的高度

		TimeSelectDialog dialog = new TimeSelectDialog(context,
				new TimeSelectDialog.OnTimeSelectListener() {
					@Override
					public void onSelected(String time) {
						callback.onSelected(time);
					}
				}, width, height, "选择时间");
		// The time dialog is placed at the bottom of the screen and uses the dialogstyle window
		// animation.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle); // 设置窗口弹出动画
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 
	 *是显示取消按钮
	 * @param b
	 */
	public void setCancelVisible(boolean b) {
		// cancelButton is assigned in onCreate, so this works only after the dialog has been
		// created. INVISIBLE keeps the button's space, and disabling it stops taps as well.
		if (b) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setEnabled(true);
		} else {
			cancelButton.setVisibility(View.INVISIBLE);
			cancelButton.setEnabled(false);
		}
	}

	/**
	 * @param b is显示标题
	 */
	public void setTitleVisible(boolean b) {
		// titleView is assigned in onCreate, so call this only after the dialog has been created;
		// INVISIBLE keeps the title's space in the layout.
		if (b) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 是显示确定按钮
	 * @param b
	 */
	public void setConfirmVisible(boolean b) {
		// confirmButton is assigned in onCreate, so call this only after creation; a hidden,
		// disabled confirm button leaves the user no way to submit a date.
		if (b) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(false);
		}
	}

	public interface OnDateSelectListener {
		public void onSelected(String date);
	}

	/**
	 * Gets the date strings together with the OnDateSelectListener, so the receiver can also
	 * deliver a combined result through it.
	 */
	public interface DateConfirmCallback {
		public void onDateConfirmed(String year, String month, String day,
				OnDateSelectListener callback);
	}
}
