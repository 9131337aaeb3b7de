/*
 * A full-screen popup that lets the user pick a date range for chat records on one calendar and
 * hands the range to a callback. The constructor stores the initial bounds and then builds the
 * calendar. It preselects that range and caps it at the initial end date. Tapping a single day or
 * dragging a range updates the shared start and end fields and the label. Confirm reports the
 * current bounds; cancel, or a tap above the dialog panel, only dismisses.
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
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.zalnelia.app.R;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class IMChatRecordsDatePicker extends PopupWindow implements View.OnClickListener {

	/**
	 * Formats dates as a zero-padded year, month and day with Chinese unit characters.
	 */
	private final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

	Callback callback;
	LocalDate startLocalDate;
	LocalDate endLocalDate;

	public IMChatRecordsDatePicker(@NonNull Context context, @NonNull Callback callback,
		@NonNull LocalDate startLocalDate, @NonNull LocalDate endLocalDate) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.im_dialog_records_datepicker, null);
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
		// before this call, so initDialog registers non-null listeners.
		initDialog(view);
	}

	TextView tv_confirm;
	TextView tv_cancel;
	TextView tv_date;
	MaterialCalendarView calendarView;

	public void initDialog(View view) {
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		final View ll_dialog = view.findViewById(R.id.ll_dialog);
		calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
		// Color.parseColor throws IllegalArgumentException if the skin's colour string cannot be
		// parsed.
		tv_confirm.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		calendarView.setOnDateChangedListener(onDateSelectedListener);
		calendarView.setOnRangeSelectedListener(onRangeSelectedListener);
		calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
		calendarView.selectRange(CalendarDay.from(startLocalDate), CalendarDay.from(endLocalDate));
		calendarView.setCurrentDate(startLocalDate);
		calendarView.setShowOtherDates(2);
		calendarView.setSelectionColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		// The initial end date becomes the latest selectable day, so the range can be moved or
		// shortened but never pushed past it.
		calendarView.state().edit().setMaximumDate(endLocalDate).commit();
		tv_date.setText(FORMATTER.format(startLocalDate) + " - " + FORMATTER.format(endLocalDate));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The handler compares against the panel's top edge, so only taps on the dimmed
				// area above the panel dismiss the popup. Returning true consumes every touch on
				// the root.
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

	OnDateSelectedListener onDateSelectedListener = new OnDateSelectedListener() {
		@Override
		public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
			// A single tap makes a one-day range: start and end become the same day. Deselection
			// is ignored, so the fields keep their last values.
			if (selected) {
				startLocalDate = date.getDate();
				endLocalDate = date.getDate();
				tv_date.setText(FORMATTER.format(startLocalDate) + " - " + FORMATTER.format(endLocalDate));
			}
		}
	};
	OnRangeSelectedListener onRangeSelectedListener = new OnRangeSelectedListener() {

		@Override
		public void onRangeSelected(
			@NonNull MaterialCalendarView widget,
			@NonNull List<CalendarDay> dates) {

			// The bounds are the list's first and last entries. For example, a drag from the 3rd
			// to the 7th gives start 3rd and end 7th. The list must not be empty.
			startLocalDate = dates.get(0).getDate();
			endLocalDate = dates.get(dates.size() - 1).getDate();
			tv_date.setText(FORMATTER.format(startLocalDate) + " - " + FORMATTER.format(endLocalDate));
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			dismiss();
		} else if (v.getId() == R.id.tv_confirm) {
			// Only confirm delivers a result. Cancel and outside taps dismiss without calling the
			// callback.
			callback.onSucceed(startLocalDate, endLocalDate);
			dismiss();
		}
	}

	public interface Callback {
		public void onSucceed(LocalDate start, LocalDate end);
	}
}
