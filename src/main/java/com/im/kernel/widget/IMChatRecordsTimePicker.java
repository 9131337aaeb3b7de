/*
 * A full-screen popup with two single-date calendars, one for the start and one for the end of a
 * chat-records range. The result goes to a callback on confirm. The calendars bound each other:
 * the start calendar's maximum is the current end date, and the end calendar's minimum is the
 * current start date. Each selection updates the other calendar's bound, which keeps start no
 * later than end. The start and end labels switch which calendar container is visible. Cancel, or
 * a tap above the dialog panel, dismisses without a result.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.kernel.comment.manage.ChatManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.zalnelia.app.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class IMChatRecordsTimePicker extends PopupWindow implements View.OnClickListener {


	private final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

	Callback callback;
	LocalDate startLocalDate;
	LocalDate endLocalDate;

	public IMChatRecordsTimePicker(@NonNull Context context, @NonNull Callback callback,
		@NonNull LocalDate startLocalDate, @NonNull LocalDate endLocalDate) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.im_dialog_records_timepicker, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.zxchat_AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.callback = callback;
		this.startLocalDate = startLocalDate;
		this.endLocalDate = endLocalDate;
		// Field initializers, including both selection listeners, run after super returns and
		// before this call, so the listeners registered in initDialog are non-null.
		initDialog(view);
	}

	TextView tv_cancel;
	TextView tv_confirm;
	TextView tv_start;
	TextView tv_end;
	MaterialCalendarView calendarViewStart;
	MaterialCalendarView calendarViewEnd;
	View rl_startCalendar;
	View rl_endCalendar;

	public void initDialog(View view) {
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_start = (TextView) view.findViewById(R.id.tv_start);
		tv_end = (TextView) view.findViewById(R.id.tv_end);
		final View ll_dialog = view.findViewById(R.id.ll_dialog);
		calendarViewStart = (MaterialCalendarView) view.findViewById(R.id.calendarViewStart);
		calendarViewEnd = (MaterialCalendarView) view.findViewById(R.id.calendarViewEnd);
		rl_startCalendar = view.findViewById(R.id.rl_startCalendar);
		rl_endCalendar = view.findViewById(R.id.rl_endCalendar);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		// Color.parseColor throws IllegalArgumentException if the skin's colour string cannot be
		// parsed.
		tv_confirm.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		calendarViewStart.setOnDateChangedListener(onStartDateSelectedListener);
		calendarViewStart.setSelectedDate(startLocalDate);
		calendarViewStart.setCurrentDate(startLocalDate);
		calendarViewStart.setShowOtherDates(2);
		calendarViewStart.setSelectionColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		// Each calendar starts bounded by the other's initial value. For example, with a start of
		// the 10th and an end of the 20th, start days run up to the 20th and end days from the
		// 10th.
		calendarViewStart.state().edit().setMaximumDate(endLocalDate).commit();
		tv_start.setText("开始日期 " + FORMATTER.format(startLocalDate));
		calendarViewEnd.setOnDateChangedListener(onEndSelectedListener);
		calendarViewEnd.setSelectedDate(endLocalDate);
		calendarViewEnd.setShowOtherDates(2);

		calendarViewEnd.setSelectionColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		calendarViewEnd.state().edit().setMinimumDate(startLocalDate).commit();
		calendarViewEnd.setCurrentDate(endLocalDate);
		tv_end.setText("截止日期 " + FORMATTER.format(endLocalDate));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch lifted above the panel's top edge dismisses the popup. Returning
				// true consumes every touch on the root.
				int height = ll_dialog.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	OnDateSelectedListener onStartDateSelectedListener = new OnDateSelectedListener() {
		@Override
		public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
			// Raising the end calendar's minimum keeps the order. For example, after the start
			// moves to the 15th, end days before the 15th can no longer be picked. Deselection is
			// ignored.
			if (selected) {
				startLocalDate = date.getDate();
				tv_start.setText("开始日期 " + FORMATTER.format(startLocalDate));
				calendarViewEnd.state().edit().setMinimumDate(startLocalDate).commit();
			}
		}
	};
	OnDateSelectedListener onEndSelectedListener = new OnDateSelectedListener() {
		@Override
		public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
			// This mirrors the start listener: a new end date lowers the start calendar's maximum
			// to that day.
			if (selected) {
				endLocalDate = date.getDate();
				tv_end.setText("截止日期 " + FORMATTER.format(endLocalDate));
				calendarViewStart.state().edit().setMaximumDate(endLocalDate).commit();
			}
		}
	};


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			dismiss();
		} else if (v.getId() == R.id.tv_confirm) {
			// The callback receives whatever the two fields hold at confirm time, either the
			// initial bounds or the last selections.
			callback.onSucceed(startLocalDate, endLocalDate);
			dismiss();
		} else if (v.getId() == R.id.tv_start) {
			// Only one calendar is shown at a time. Tapping a label shows its calendar and hides
			// the other.
			rl_startCalendar.setVisibility(View.VISIBLE);
			rl_endCalendar.setVisibility(View.GONE);
		} else if (v.getId() == R.id.tv_end) {
			rl_startCalendar.setVisibility(View.GONE);
			rl_endCalendar.setVisibility(View.VISIBLE);
		}
	}


	public interface Callback {
		public void onSucceed(LocalDate start, LocalDate end);
	}


}
