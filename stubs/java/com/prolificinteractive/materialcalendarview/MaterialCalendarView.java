// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), the month calendar
// widget, whose 2.x line no registry serves (only 1.x, on java.util dates, is served). A plain View that
// draws one month (a header with "<" and ">" to change month, then 6 weeks from Sunday), labels the days
// with the library's day formatter that the tree carries (com.prolificinteractive.materialcalendarview.a.DayFormatter),
// and selects days by tap within the minimum/maximum dates: one day, or in SELECTION_MODE_RANGE a first
// tap and a second one that closes the range.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prolificinteractive.materialcalendarview.a.DayFormatter;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class MaterialCalendarView extends View {
    /**
     * Any mode other than SELECTION_MODE_RANGE behaves as single selection in this stub, whereas
     * in the library SELECTION_MODE_NONE disables selection and SELECTION_MODE_MULTIPLE lets taps
     * toggle several days.
     */
    private static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_RANGE = 3;
    private static final int SHOW_OTHER_MONTHS = 1;
    private static final int SHOW_OUT_OF_RANGE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<CalendarDay> selected = new ArrayList<>();
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private LocalDate minimum;
    private LocalDate maximum;
    private LocalDate rangeStart;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int showOtherDates;
    private int selectionColor = Color.GRAY;
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        selected.clear();
        rangeStart = null;
        invalidate();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        invalidate();
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        invalidate();
    }

    /** Shows the month of the given day. */
    public void setCurrentDate(@Nullable LocalDate date) {
        if (date != null) {
            month = date.withDayOfMonth(1);
            invalidate();
        }
    }

    public void setSelectedDate(@Nullable LocalDate date) {
        selected.clear();
        rangeStart = null;
        if (date != null) {
            selected.add(CalendarDay.from(date));
        }
        invalidate();
    }

    /** Selects every day from first to last (either order). */
    public void selectRange(CalendarDay first, CalendarDay last) {
        selected.clear();
        rangeStart = null;
        selected.addAll(range(first.getDate(), last.getDate()));
        invalidate();
    }

    public State state() {
        return new State(minimum, maximum);
    }

    /** The minimum and maximum selectable dates. */
    public class State {
        private final LocalDate min;
        private final LocalDate max;

        State(LocalDate min, LocalDate max) {
            this.min = min;
            this.max = max;
        }

        public StateBuilder edit() {
            return new StateBuilder(min, max);
        }
    }

    public class StateBuilder {
        private LocalDate min;
        private LocalDate max;

        StateBuilder(LocalDate min, LocalDate max) {
            this.min = min;
            this.max = max;
        }

        public StateBuilder setMinimumDate(@Nullable LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(@Nullable LocalDate date) {
            max = date;
            return this;
        }

        public void commit() {
            minimum = min;
            maximum = max;
            invalidate();
        }
    }

    private static List<CalendarDay> range(LocalDate a, LocalDate b) {
        if (a.isAfter(b)) {
            LocalDate t = a;
            a = b;
            b = t;
        }
        List<CalendarDay> days = new ArrayList<>();
        for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
            days.add(CalendarDay.from(d));
        }
        return days;
    }

    private boolean inRange(LocalDate date) {
        return (minimum == null || !date.isBefore(minimum)) && (maximum == null || !date.isAfter(maximum));
    }

    /** The day shown in the cell at column col (Sunday first) and week row (0..5). */
    private LocalDate dayAt(int row, int col) {
        // Weeks always start on Sunday in this stub, whereas the library takes the first day of
        // the week from the locale unless one is set.
        int lead = month.getDayOfWeek().getValue() % 7;
        return month.minusDays(lead).plusDays(row * 7 + col);
    }

    private boolean shown(LocalDate day) {
        if (day.getMonthValue() != month.getMonthValue() && (showOtherDates & SHOW_OTHER_MONTHS) == 0) {
            return false;
        }
        return inRange(day) || (showOtherDates & SHOW_OUT_OF_RANGE) != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / 7f;
        float base = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.DKGRAY);
        canvas.drawText("<", cw / 2, ch / 2 - base, paint);
        // The header shows a bare year-month number pair and no row of weekday names follows,
        // unlike the library, which draws a formatted month title and weekday labels.
        canvas.drawText(month.getYear() + "-" + month.getMonthValue(), getWidth() / 2f, ch / 2 - base, paint);
        canvas.drawText(">", getWidth() - cw / 2, ch / 2 - base, paint);
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                LocalDate day = dayAt(row, col);
                if (!shown(day)) {
                    continue;
                }
                float x = cw * col + cw / 2;
                float y = ch * (row + 1) + ch / 2;
                boolean isSelected = selected.contains(CalendarDay.from(day));
                if (isSelected) {
                    paint.setColor(selectionColor);
                    canvas.drawCircle(x, y, Math.min(cw, ch) / 2 - 2, paint);
                }
                paint.setColor(isSelected ? Color.WHITE
                        : inRange(day) && day.getMonthValue() == month.getMonthValue() ? Color.BLACK : Color.LTGRAY);
                canvas.drawText(DayFormatter.DEFAULT.format(CalendarDay.from(day)), x, y - base, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = Math.min(6, (int) (event.getX() * 7 / getWidth()));
        int row = (int) (event.getY() * 7 / getHeight());
        if (row == 0) {
            if (col == 0 || col == 6) {
                // Months change only through the arrow cells in this stub, whereas the library
                // also lets the user swipe between months.
                month = month.plusMonths(col == 0 ? -1 : 1);
                invalidate();
            }
        } else if (row <= 6) {
            LocalDate day = dayAt(row - 1, col);
            if (shown(day) && inRange(day)) {
                tap(day);
            }
        }
        return true;
    }

    private void tap(@NonNull LocalDate day) {
        CalendarDay calendarDay = CalendarDay.from(day);
        if (selectionMode == SELECTION_MODE_RANGE && rangeStart != null && !rangeStart.equals(day)) {
            selected.clear();
            selected.addAll(range(rangeStart, day));
            rangeStart = null;
            invalidate();
            if (rangeListener != null) {
                rangeListener.onRangeSelected(this, new ArrayList<>(selected));
            }
            return;
        }
        selected.clear();
        selected.add(calendarDay);
        rangeStart = selectionMode == SELECTION_MODE_RANGE ? day : null;
        invalidate();
        if (dateListener != null) {
            dateListener.onDateSelected(this, calendarDay, true);
        }
    }
}
