/*
 * Lets the user pick a date plus a start and an end time for a scheduled broadcast, and returns
 * them to the caller as millisecond timestamps. Times come from the startTime/endTime extras when
 * startTime is non-zero; otherwise a default start three minutes from now is used. One date picker
 * and one shared hour-minute picker edit three calendars. dateCalendar holds the day, while
 * startCalendar and endCalendar hold full date-times that the date picker moves onto that day.
 * Each pick is checked when made, and commitTime checks again before setResult, since a later pick
 * can undo an earlier check.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.view.PickerView.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppointmentStep2Activity extends BaseActivity {
    private RelativeLayout dateLayout, startTimeLayout, endTimeLayout;
    private TextView dateText, startTimeText, endTimeText;
    private Button commitButton;
    /**
     * After any accepted date pick, startCalendar and endCalendar share dateCalendar's day; only
     * their hour and minute differ.
     */
    private GregorianCalendar dateCalendar, startCalendar, endCalendar;
    private String houseJson, recommendJson;
    private String warmImage;
    private String mediaId;
    /**
     * Epoch milliseconds from the caller; a startTime of 0 means no earlier choice.
     */
    private long startTime, endTime;
    /**
     * Lower bound of the date picker's range, replaced in initTimes by the year of the initial
     * start time. The range runs to the following year.
     */
    private int year = 2019;
    private Dialog dialog = null;
    boolean isTestLive = false;
    public ApiResponse.UserProfile hostInfo;
    public LiveRoomInfo createLiveInfo;
    public HostPrivilege hostRankType;

    TimePickerView datePicker, timePicker;
    /**
     * Set to "starttime" or "endtime" by the click that opens timePicker, so the shared picker's
     * listener knows which time it is editing.
     */
    String pickerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_appoint_step2, 1);
        readIntentExtras();
        initViews();
        initTimes();
        bindListeners();
    }

    private void readIntentExtras() {
        createLiveInfo = (LiveRoomInfo) getIntent().getSerializableExtra("createLiveInfo");
        hostInfo = (ApiResponse.UserProfile) getIntent().getSerializableExtra("hostinfo");
        hostRankType = (HostPrivilege) getIntent().getSerializableExtra("hostRankType");
        isTestLive = getIntent().getBooleanExtra("isTestLive", false);
        recommendJson = getIntent().getStringExtra("recommendJson");
        houseJson = getIntent().getStringExtra("houseJson");
        warmImage = getIntent().getStringExtra("warmimg");
        mediaId = getIntent().getStringExtra("mediaid");
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
    }

    private void initViews() {
        setTitleText("直播时间");

        dateLayout = findViewById(R.id.rl_date);
        startTimeLayout = findViewById(R.id.rl_start_time);
        endTimeLayout = findViewById(R.id.rl_end_time);

        dateText = findViewById(R.id.tv_date);
        startTimeText = findViewById(R.id.tv_starttime);
        endTimeText = findViewById(R.id.tv_endtime);

        commitButton = findViewById(R.id.btn_commit);
    }

    private void initTimes() {
        // Restore path. splitDateTime's array is used as year, 1-based month, day, hour, minute,
        // hence the month - 1 for GregorianCalendar.
        if (startTime != 0) {//已有时间，初始化赋值
            int[] list = CommonUtils.splitDateTime(new Date(startTime));
            year = list[0];
            dateText.setText(list[0] + "-" + String.format("%02d", list[1]) + "-" + String.format("%02d", list[2]));
            datePicker = new TimePickerView(activityContext, TimePickerView.Type.YEAR_MONTH_DAY);
            dateCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2]);//月份从0开始

            startTimeText.setText(String.format("%02d", list[3]) + ":" + String.format("%02d", list[4]));
            startCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2], list[3], list[4]);

            // The end time takes its own date from endTime rather than from the start's day.
            list = CommonUtils.splitDateTime(new Date(endTime));
            endTimeText.setText(String.format("%02d", list[3]) + ":" + String.format("%02d", list[4]));
            endCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2], list[3], list[4]);

            timePicker = new TimePickerView(activityContext, TimePickerView.Type.HOURS_MINS);
        } else {
            // The default start is now plus 180000 ms (3 minutes), so it already passes the "later
            // than now" check.
            int[] list = CommonUtils.splitDateTime(new Date(System.currentTimeMillis() + 3 * 60 * 1000));
            year = list[0];
            dateText.setText(list[0] + "-" + String.format("%02d", list[1]) + "-" + String.format("%02d", list[2]));
            datePicker = new TimePickerView(activityContext, TimePickerView.Type.YEAR_MONTH_DAY);
            dateCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2]);//月份从0开始

            startTimeText.setText(String.format("%02d", list[3]) + ":" + String.format("%02d", list[4]));
            startCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2], list[3], list[4]);

            // The default end is one hour after start on the same day, capped at 23:59. For
            // example, a start of 14:23 gives 15:23, while a start of 23:13 would give hour 24, so
            // 23:59 is used instead.
            if (list[3] >= 23) {
                endTimeText.setText("23:59");
                endCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2], 23, 59);
            } else {
                endCalendar = new GregorianCalendar(list[0], list[1] - 1, list[2], list[3] + 1, list[4]);
                endTimeText.setText(String.format("%02d", list[3] + 1) + ":" + String.format("%02d", list[4]));
            }

            timePicker = new TimePickerView(activityContext, TimePickerView.Type.HOURS_MINS);
        }
    }

    private void bindListeners() {
        dateLayout.setOnClickListener(clickListener);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);

        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, GregorianCalendar calendar, int y, int m, int d, int hour, int min) {
                // The picked day is combined with the current start time of day before comparing,
                // so a date is refused when that start would not be after now. For example, at
                // 15:00 with a start of 14:23, today is refused and tomorrow passes.
                calendar.set(GregorianCalendar.HOUR_OF_DAY, startCalendar.get(GregorianCalendar.HOUR_OF_DAY));
                calendar.set(GregorianCalendar.MINUTE, startCalendar.get(GregorianCalendar.MINUTE));
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                // compareTo here gives 1 only when calendar is strictly later, so an equal or
                // earlier time is refused.
                if (calendar.compareTo(now) != 1) {
                    DialogUtils.showToast(activityContext, "预约开始时间必须晚于当前时间！");
                } else {
                    // On acceptance the picked day is copied into both start and end, keeping
                    // their hours and minutes. End is not re-checked against start here.
                    dateCalendar = calendar;
                    dateText.setText(y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d));
                    startCalendar.set(GregorianCalendar.YEAR, dateCalendar.get(GregorianCalendar.YEAR));
                    startCalendar.set(GregorianCalendar.MONTH, dateCalendar.get(GregorianCalendar.MONTH));
                    startCalendar.set(GregorianCalendar.DAY_OF_MONTH, dateCalendar.get(GregorianCalendar.DAY_OF_MONTH));

                    endCalendar.set(GregorianCalendar.YEAR, dateCalendar.get(GregorianCalendar.YEAR));
                    endCalendar.set(GregorianCalendar.MONTH, dateCalendar.get(GregorianCalendar.MONTH));
                    endCalendar.set(GregorianCalendar.DAY_OF_MONTH, dateCalendar.get(GregorianCalendar.DAY_OF_MONTH));
                }
            }
        });
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, GregorianCalendar calendar, int y, int m, int d, int hour, int min) {
                // The hour-minute pick is moved onto the chosen day, so both comparisons below use
                // the full date-time.
                calendar.set(GregorianCalendar.YEAR, dateCalendar.get(GregorianCalendar.YEAR));
                calendar.set(GregorianCalendar.MONTH, dateCalendar.get(GregorianCalendar.MONTH));
                calendar.set(GregorianCalendar.DAY_OF_MONTH, dateCalendar.get(GregorianCalendar.DAY_OF_MONTH));
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                if ("starttime".equals(pickerType)) {
                    if (calendar.compareTo(now) != 1) {
                        DialogUtils.showToast(activityContext, "预约开始时间必须晚于当前时间！");
                    } else {
                        startTimeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", min));
                        startCalendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
                        startCalendar.set(GregorianCalendar.MINUTE, min);
                    }
                }
                if ("endtime".equals(pickerType)) {
                    // End must be strictly after the current start. Changing start afterwards does
                    // not re-check end; commitTime covers that.
                    if (calendar.compareTo(startCalendar) != 1) {
                        DialogUtils.showToast(activityContext, "结束时间要晚于开始时间！");
                    } else {
                        endTimeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", min));
                        endCalendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
                        endCalendar.set(GregorianCalendar.MINUTE, min);
                    }
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_date) {//预约开播日期
                // The date picker is limited to year and the year after, and opens on the
                // currently chosen day.
                datePicker.setRange(year, year + 1);
                datePicker.setDate(dateCalendar);//选中的时间
                datePicker.setCyclic(false);
                datePicker.setCancelable(true);
                datePicker.show();
            } else if (id == R.id.rl_start_time) {//预约开始时间
                timePicker.setTitle("开始时间");
                timePicker.setDate(startCalendar);//选中的时间
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.show();
                pickerType = "starttime";
            } else if (id == R.id.rl_end_time) {//预约结束时间
                timePicker.setTitle("结束时间");
                timePicker.setDate(endCalendar);//选中的时间
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.show();
                pickerType = "endtime";
            } else if (id == R.id.btn_commit) {//提交预约时间
                commitTime();
            }
        }
    };

    private void commitTime() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // Final check of both rules, because start can pass its check and then fall behind the
        // clock, or be moved past an already accepted end.
        if (startCalendar.compareTo(now) != 1) {
            DialogUtils.showToast(activityContext, "预约开始时间必须晚于当前时间！");
            return;
        }
        if (endCalendar.compareTo(startCalendar) != 1) {
            DialogUtils.showToast(activityContext, "结束时间要晚于开始时间！");
            return;
        }
        // The results use the same startTime and endTime keys that readIntentExtras reads.
        Intent intent = new Intent();
        intent.putExtra("startTime", startCalendar.getTimeInMillis());
        intent.putExtra("endTime", endCalendar.getTimeInMillis());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
