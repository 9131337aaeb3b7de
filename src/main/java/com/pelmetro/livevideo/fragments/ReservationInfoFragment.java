/*
 * Collects the scheduling details of a live-video reservation, validates them and sends a
 * create-channel request, sharing one reservation record with its host activity. onCreateView
 * finds the views, fills defaults from the current time and the host's data, attaches listeners,
 * then fetches the category list. One option picker serves the project, category, content-type and
 * screen-type rows, and one time picker serves the start and end times; pickerTarget records which
 * row opened a picker so the shared callback knows which field to update. Picked values land in
 * the text views and in the host's reservationData, and submitReservation reads both. It then
 * posts them and finishes the activity, or stays open, depending on the result code.
 */
package com.pelmetro.livevideo.fragments;

import com.zalnelia.app.base.view.CommonDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.activity.BindProjActivity;
import com.pelmetro.livevideo.activity.ReservationActivity;
import com.pelmetro.livevideo.activity.SelectCategoryAndTagActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.PassportResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.model.TagInfo;
import com.pelmetro.livevideo.model.TagListResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.view.PickerView.OptionPicker;
import com.pelmetro.livevideo.view.PickerView.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Requires a ReservationActivity host and reads its reservationData, projNames, projCodes and
 * hostInfo, so the host must fill those before this view is created.
 */
public class ReservationInfoFragment extends BaseFragment {
    ReservationActivity activity;
    View rootView7;
    ScrollView scrollView;
    OptionPicker optionsPicker;
    /**
     * Set each time a picker opens and read by the picker callbacks; the date picker does not set
     * it, because it has its own listener.
     */
    String pickerTarget; //columnid, categoryid, multitype, screentype, starttime, endtime;
    /**
     * Holds category ids as strings, in the same order as categoryNames, so a picker index selects
     * both a name and its id.
     */
    ArrayList<String> columnIds = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<String> multiTypeNames = new ArrayList<>();
    ArrayList<String> screenTypeNames = new ArrayList<>();
    /**
     * startCalendar and endCalendar always carry selectedDate's year, month and day, so a start or
     * end check only compares times within the chosen day.
     */
    private GregorianCalendar startCalendar, endCalendar, selectedDate;
    /**
     * When checked, submission sends a fixed city id and name instead of the reservation's own
     * city.
     */
    boolean cityChecked = false;//默认取消城市切换
    /**
     * Enforced in the assistant name watcher, which cuts longer input back to this many
     * characters.
     */
    private int maxAssistantNameLength = 25;

    RelativeLayout columnLayout, categoryLayout, tagsLayout, dateLayout, multiTypeLayout, screenTypeLayout;
    TextView columnText, categoryText, tag1Text, tag2Text, tag3Text, dateText, startTimeText, endTimeText, multiTypeText, screenTypeText, verifyText;
    EditText assistantEdit;
    Button commitButton;
    ToggleButton ifImCheckToggle, cityToggle;
    TimePickerView timePicker;
    TimePickerView datePicker;
    /**
     * Only the latest progress dialog is kept; each request dismisses any earlier one before it
     * shows a new one.
     */
    private Dialog progressDialog = null;

    /**
     * Replaced in initData by the year of the default start time, so the date picker's two-year
     * range begins there.
     */
    private int currentYear = 2017;//设置默认日期选择从今年开始

    /**
     * Routes every clickable row by view id; the pickers it opens report back through the
     * listeners set in bindListeners.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every tap first hides the soft keyboard and takes focus off the assistant name
            // field.
            CommonUtils.hideKeyboard(activity);
            assistantEdit.clearFocus();
            int id = view.getId();
            if (id == R.id.rl_columnid) {
                optionsPicker.setPicker(activity.projNames);
                // Preselects the entry that matches the shown text, or the first entry when
                // nothing matches.
                optionsPicker.setSelectOptions(indexOfValue(activity.projNames, columnText.getText().toString()));
                optionsPicker.setCyclic(false);
                optionsPicker.setCancelable(true);
                optionsPicker.show();
                pickerTarget = "columnid";
            } else if (id == R.id.rl_categoryid) {
                // An empty list means the category load has not succeeded yet, so a tap retries
                // the load instead of opening an empty picker.
                if (categoryNames.size() > 0) {
                    optionsPicker.setPicker(categoryNames);
                    optionsPicker.setSelectOptions(indexOfValue(categoryNames, categoryText.getText().toString()));
                    optionsPicker.setCyclic(false);
                    optionsPicker.setCancelable(true);
                    optionsPicker.show();
                    pickerTarget = "categoryid";
                } else {
                    loadCategories();
                }
            } else if (id == R.id.rl_tagids) {
                // Makes sure the tag screen always receives a string, even when no tags have been
                // picked.
                if (CommonUtils.isEmpty(activity.reservationData.tagids)) {
                    activity.reservationData.tagids = "";
                }
                // Tags are chosen within the current category, so its id goes along as the parent;
                // the result comes back to the host under request code 7.
                if (!CommonUtils.isEmpty(activity.reservationData.categoryid)){
                    activity.startActivityForResult(new Intent(activity, SelectCategoryAndTagActivity.class).putExtra("parentid", activity.reservationData.categoryid).putExtra("initialID", activity.reservationData.tagids), 7);
                } else {
                    showToast("请先选择分类哦～");
                }
            } else if (id == R.id.rl_date) {
                // Allows dates only in the default start year and the year after it.
                datePicker.setRange(currentYear, currentYear + 1);
                datePicker.setDate(selectedDate);
                datePicker.setCyclic(false);
                datePicker.setCancelable(true);
                datePicker.show();
            } else if (id == R.id.tv_starttime) {
                // The start and end rows share one picker, so the title, the starting value and
                // pickerTarget must all be set before it is shown.
                timePicker.setTitle("开始时间");
                timePicker.setDate(startCalendar);
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.show();
                pickerTarget = "starttime";
            } else if (id == R.id.tv_endtime) {
                timePicker.setTitle("结束时间");
                timePicker.setDate(endCalendar);
                timePicker.setCyclic(false);
                timePicker.setCancelable(true);
                timePicker.show();
                pickerTarget = "endtime";
            } else if (id == R.id.rl_multitype) {
                optionsPicker.setPicker(multiTypeNames);
                optionsPicker.setSelectOptions(indexOfValue(multiTypeNames, multiTypeText.getText().toString()));
                optionsPicker.setCyclic(false);
                optionsPicker.setCancelable(true);
                optionsPicker.show();
                pickerTarget = "multitype";
            } else if (id == R.id.rl_screentype) {
                optionsPicker.setPicker(screenTypeNames);
                optionsPicker.setSelectOptions(indexOfValue(screenTypeNames, screenTypeText.getText().toString()));
                optionsPicker.setCyclic(false);
                optionsPicker.setCancelable(true);
                optionsPicker.show();
                pickerTarget = "screentype";
            } else if (id == R.id.tv_verify) {
                // The label text doubles as the verification state: "验证成功" means verified and
                // "验证主播" means a check is still needed; a tap on a verified label does nothing.
                if (!verifyText.getText().toString().equals("验证成功")) {
                    if (verifyText.getText().toString().equals("验证主播")&&!CommonUtils.isEmpty(assistantEdit.getText().toString())) {
                        verifyAssistant();
                    } else {
                        showToast("请填写有效的助理主播名！");
                    }
                }
            } else if (id == R.id.btn_commit) {
                submitReservation();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity.
        this.activity = (ReservationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData writes into the views found by findViews, bindListeners
        // attaches to the pickers that initData creates, and loadCategories may overwrite the
        // category defaults.
        rootView7 = inflater.inflate(R.layout.zb_fragment_reservationinfo, null);
        findViews();
        initData();
        bindListeners();
        loadCategories();
        return rootView7;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.error("InfoFragment", "onDestroyView");
        // initData appends to these lists. Clearing them here stops a recreated
        // view from listing every entry twice.
        columnIds.clear();
        categoryNames.clear();
        multiTypeNames.clear();
        screenTypeNames.clear();
        activity.reservationData.tagids = "";
        activity.reservationData.tagnames = "";
    }

    /**
     * Creates the pickers and sets the defaults for project, date, start and end time, and the
     * content-type and screen-type lists; it runs on every view creation, which is why
     * onDestroyView clears the lists.
     */
    private void initData() {
        optionsPicker = new OptionPicker<>(activity);
        // These column ids hide the project row and keep their value; any other id is replaced by
        // the first project's code.
        if (activity.reservationData.columnid.equals("0") || activity.reservationData.columnid.equals("-2") || activity.reservationData.columnid.equals("-3")) {
            columnLayout.setVisibility(View.GONE);
        } else {
            // projNames and projCodes are parallel lists; a single project is shown greyed with no
            // click listener, so it cannot be changed.
            columnText.setText(activity.projNames.get(0));
            activity.reservationData.columnid = activity.projCodes.get(0);
            if (activity.projNames.size() == 1) {
                columnText.setTextColor(activity.getResources().getColor(R.color.zb_gray_99));
            } else {
                columnLayout.setOnClickListener(clickListener);
            }
        }

        // The default start is three minutes ahead, which lets it pass the "later than now"
        // checks; at 14:20 this gives a 14:23 start, and at 23:58 it rolls over to 00:01 on the
        // next day.
        Date currentDate = new Date(System.currentTimeMillis() + 3 * 60 * 1000);
        // The code treats the result as year, 1-based month, day, hour and minute, and so
        // subtracts one from the month for GregorianCalendar.
        int[] date = CommonUtils.splitDateTime(currentDate);
        currentYear = date[0];
        dateText.setText(date[0] + "-" + String.format("%02d", date[1]) + "-" + String.format("%02d", date[2]));
        datePicker = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        selectedDate = new GregorianCalendar(date[0], date[1] - 1, date[2]);

        startTimeText.setText(String.format("%02d", date[3]) + ":" + String.format("%02d", date[4]));
        // The end defaults to one hour after the start within the same day; from hour 23 on, where
        // that would pass midnight, it is held at 23:59 (a 23:13 start ends at 23:59, a 14:23
        // start at 15:23).
        if (date[3] >= 23) {
            endTimeText.setText("23:59");
            endCalendar = new GregorianCalendar(date[0], date[1] - 1, date[2], 23, 59);
        } else {
            endCalendar = new GregorianCalendar(date[0], date[1] - 1, date[2], date[3] + 1, date[4]);
            endTimeText.setText(String.format("%02d", date[3] + 1) + ":" + String.format("%02d", date[4]));
        }
        timePicker = new TimePickerView(activity, TimePickerView.Type.HOURS_MINS);
        startCalendar = new GregorianCalendar(date[0], date[1] - 1, date[2], date[3], date[4]);
        multiTypeNames.add("图文视频");
        // Reservations of type "1" offer only the first content type.
        if (!activity.reservationData.type.equals("1")) {
            multiTypeNames.add("纯图文");
        }
        screenTypeNames.add("竖屏");
        screenTypeNames.add("横屏");
    }

    private void findViews() {
        scrollView = (ScrollView) rootView7.findViewById(R.id.sl_root);
        columnLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_columnid);
        columnText = (TextView) rootView7.findViewById(R.id.tv_columnid);
        categoryLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_categoryid);
        categoryText = (TextView) rootView7.findViewById(R.id.tv_categoryid);
        tagsLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_tagids);
        tag1Text = (TextView) rootView7.findViewById(R.id.tv_tag1);
        tag2Text = (TextView) rootView7.findViewById(R.id.tv_tag2);
        tag3Text = (TextView) rootView7.findViewById(R.id.tv_tag3);
        commitButton = (Button) rootView7.findViewById(R.id.btn_commit);
        dateLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_date);
        dateText = (TextView) rootView7.findViewById(R.id.tv_date);
        multiTypeLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_multitype);
        multiTypeText = (TextView) rootView7.findViewById(R.id.tv_multitype);
        screenTypeLayout = (RelativeLayout) rootView7.findViewById(R.id.rl_screentype);
        screenTypeText = (TextView) rootView7.findViewById(R.id.tv_screentype);
        startTimeText = (TextView) rootView7.findViewById(R.id.tv_starttime);
        endTimeText = (TextView) rootView7.findViewById(R.id.tv_endtime);
        ifImCheckToggle = (ToggleButton) rootView7.findViewById(R.id.tb_ifimcheck);
        cityToggle = (ToggleButton) rootView7.findViewById(R.id.tb_city);
        assistantEdit = (EditText) rootView7.findViewById(R.id.et_assistantuserid1);
        verifyText = (TextView) rootView7.findViewById(R.id.tv_verify);
    }

    /**
     * Attaches the shared click listener and the picker, toggle and text listeners; the project
     * row is absent here because initData attaches it only when there is more than one project.
     */
    private void bindListeners() {
        categoryLayout.setOnClickListener(clickListener);
        tagsLayout.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        startTimeText.setOnClickListener(clickListener);
        endTimeText.setOnClickListener(clickListener);
        multiTypeLayout.setOnClickListener(clickListener);
        screenTypeLayout.setOnClickListener(clickListener);
        verifyText.setOnClickListener(clickListener);

        // Any layout change, such as a tag row showing or hiding, scrolls the view to the bottom
        // of its content.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        });

        optionsPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option1, int option2, int option3) {
                // option1 indexes whichever list the picker was last given, which matches
                // pickerTarget because both are set together in the click handler.
                if ("columnid".equals(pickerTarget)) {
                    columnText.setText(activity.projNames.get(option1));
                    activity.reservationData.columnid = activity.projCodes.get(option1);
                } else if ("categoryid".equals(pickerTarget)) {
                    // Switching from one shown category to a different one clears the chosen tags,
                    // because tags belong to a category; the first pick, made while the text is
                    // empty, leaves them alone.
                    if (!CommonUtils.isEmpty(categoryText.getText().toString()) && !categoryText.getText().toString().equals(categoryNames.get(option1))) {
                        tag3Text.setVisibility(View.GONE);
                        tag2Text.setVisibility(View.GONE);
                        tag1Text.setVisibility(View.GONE);
                        activity.reservationData.tagids = "";
                        activity.reservationData.tagnames = "";
                    }
                    categoryText.setText(categoryNames.get(option1));
                    activity.reservationData.categoryid = columnIds.get(option1);
                } else if ("multitype".equals(pickerTarget)) {
                    multiTypeText.setText(multiTypeNames.get(option1));
                    // Choosing "纯图文" locks the screen type to "横屏", greyed and unclickable; any
                    // other choice re-enables the row and resets it to "竖屏".
                    if (multiTypeNames.get(option1).equals("纯图文")) {
                        screenTypeLayout.setOnClickListener(null);
                        screenTypeLayout.setBackgroundColor(activity.getResources().getColor(R.color.zb_white));
                        screenTypeText.setText("横屏");
                        screenTypeText.setTextColor(activity.getResources().getColor(R.color.zb_gray_99));
                    } else {
                        screenTypeLayout.setBackgroundResource(R.drawable.zb_clickdrawable);
                        screenTypeText.setText("竖屏");
                        screenTypeLayout.setOnClickListener(clickListener);
                        screenTypeText.setTextColor(activity.getResources().getColor(R.color.zb_black));
                    }
                } else if ("screentype".equals(pickerTarget)) {
                    screenTypeText.setText(screenTypeNames.get(option1));
                }
            }
        });

        // Picking a day keeps the current start hour and minute, so the check below tests the
        // actual start time on the new day.
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, GregorianCalendar c, int year, int month, int day, int hour, int minute) {
                c.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(System.currentTimeMillis());
                // Only a result of 1, meaning strictly later than now, is accepted; on rejection
                // the day and both calendars stay as they were.
                if (c.compareTo(nowCalendar) != 1) {
                    DialogUtils.showToast(activity, "预约开始时间必须晚于当前时间！");
                } else {
                    selectedDate = c;
                    dateText.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                    // Copies the new day into both calendars so the start and end times keep their
                    // hours and move together.
                    startCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                    startCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                    startCalendar.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                    endCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                    endCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                    endCalendar.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                }
            }
        });

        // The picker supplies only an hour and minute, so the chosen day is copied in first to
        // make the comparisons below complete.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, GregorianCalendar c, int year, int month, int day, int hour, int minute) {
                c.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                c.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(System.currentTimeMillis());
                if ("starttime".equals(pickerTarget)) {
                    // A start must be later than now and strictly earlier than the current end;
                    // for example, with the end at 15:23, a start of 15:23 is rejected.
                    if (c.compareTo(nowCalendar) != 1) {
                        DialogUtils.showToast(activity, "预约开始时间必须晚于当前时间！");
                    } else if (c.compareTo(endCalendar) != -1) {
                        DialogUtils.showToast(activity, "结束时间要晚于开始时间！");
                    } else {
                        startTimeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        startCalendar.set(Calendar.MINUTE, minute);
                    }
                }
                if ("endtime".equals(pickerTarget)) {
                    // An end must be strictly later than the start; the end is not checked against
                    // now, since the start already is.
                    if (c.compareTo(startCalendar) != 1) {
                        DialogUtils.showToast(activity, "结束时间要晚于开始时间！");
                    } else {
                        endTimeText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        endCalendar.set(Calendar.MINUTE, minute);
                    }
                }
            }
        });

        // Reset to "0" each time the view is created; the toggle then stores "1" for checked and
        // "0" for unchecked.
        activity.reservationData.ifimcheck = "0";
        ifImCheckToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activity.reservationData.ifimcheck = "1";
                } else {
                    activity.reservationData.ifimcheck = "0";
                }
            }
        });

        cityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    cityChecked = true;
                } else {
                    cityChecked = false;
                }
            }
        });

        assistantEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the name after a successful check puts the label back to "验证主播" and
                // forces a new check. Only text equal to the verified name keeps the verified
                // state.
                if (verifyText.getText().toString().equals("验证成功") && !assistantEdit.getText().toString().equals(activity.reservationData.assistantusername1)) {
                    verifyText.setText("验证主播");
                    verifyText.setTextColor(Color.parseColor("#de3031"));
                    verifyText.setBackgroundResource(R.drawable.zb_bg_rect_transparent_main_color_5dp);
                }
                // Truncating calls setText, which runs this watcher again with exactly the maximum
                // length, so the check fails the second time and no loop occurs.
                if (s.length() > maxAssistantNameLength) {
                    showToast("已超出最大字数限制！");
                    assistantEdit.setText(assistantEdit.getText().toString().substring(0, maxAssistantNameLength));
                    assistantEdit.setSelection(maxAssistantNameLength);
                }
            }
        });
    }

    /**
     * Null checks are needed because the pickers exist only after initData, and this method is
     * public and can be called earlier.
     */
    public void dismissPickers() {
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        if (optionsPicker != null && optionsPicker.isShowing()) {
            optionsPicker.dismiss();
        }
    }

    /**
     * Both arguments must be non-empty; otherwise every tag view is hidden and the stored tags are
     * cleared.
     */
    public void showTags(String tagnames, String tagids) {
        if (!CommonUtils.isEmpty(tagnames) && !CommonUtils.isEmpty(tagids))
        {
            activity.reservationData.tagids = tagids;
            activity.reservationData.tagnames = tagnames;
            String[] tagnameArray = tagnames.split(",");
            // Names fill the views from tag3 down to tag1 by count: "a" puts a in tag1, "a,b" puts
            // a in tag2 and b in tag1, and "a,b,c" puts a, b and c in tag3, tag2 and tag1.
            if (tagnameArray.length == 1) {
                tag3Text.setVisibility(View.GONE);
                tag2Text.setVisibility(View.GONE);
                tag1Text.setVisibility(View.VISIBLE);
                tag1Text.setText(tagnameArray[0]);
            } else if (tagnameArray.length == 2) {
                tag3Text.setVisibility(View.GONE);
                tag2Text.setVisibility(View.VISIBLE);
                tag1Text.setVisibility(View.VISIBLE);
                tag2Text.setText(tagnameArray[0]);
                tag1Text.setText(tagnameArray[1]);
            } else {
                tag3Text.setVisibility(View.VISIBLE);
                tag2Text.setVisibility(View.VISIBLE);
                tag1Text.setVisibility(View.VISIBLE);
                tag3Text.setText(tagnameArray[0]);
                tag2Text.setText(tagnameArray[1]);
                tag1Text.setText(tagnameArray[2]);
            }
        } else {
            tag3Text.setVisibility(View.GONE);
            tag2Text.setVisibility(View.GONE);
            tag1Text.setVisibility(View.GONE);
            activity.reservationData.tagids = "";
            activity.reservationData.tagnames = "";
        }
    }

    /**
     * Returns the index of the first exact match, or 0 when there is none or the list is empty, so
     * the pickers then preselect the first entry.
     */
    public int indexOfValue(List<String> array, String value) {
        int index = 0;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Checks run in a fixed order: category, tags, start later than now, then assistant
     * verification; the first failure shows a message and stops the request.
     */
    private void submitReservation() {
        if (CommonUtils.isEmpty(activity.reservationData.categoryid)) {
            showToast("请选择分类！");
            return;
        }
        if (CommonUtils.isEmpty(activity.reservationData.tagids)) {
            showToast("请选择标签！");
            return;
        }
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        // The start is checked again here because time may have passed since it was picked.
        if (startCalendar.compareTo(nowCalendar) != 1) {
            DialogUtils.showToast(activity, "预约开始时间必须晚于当前时间！");
            return;
        }

        // A typed but unverified assistant name blocks submission; an empty name skips the check.
        if (!CommonUtils.isEmpty(assistantEdit.getText().toString()) && verifyText.getText().toString().equals("验证主播")) {
            showToast("请验证助理主播!");
            return;
        }

        // Maps the shown content-type text to a code: "纯视频" gives "0", "图文视频" gives "1", and any
        // other text gives "2".
        if (multiTypeText.getText().toString().equals("纯视频")) {
            activity.reservationData.multitype = "0";
        } else if (multiTypeText.getText().toString().equals("图文视频")) {
            activity.reservationData.multitype = "1";
        } else {
            activity.reservationData.multitype = "2";
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "CreateLVBChannel");
        param.put("service", "CompAppAndroid");
        param.put("categoryid", activity.reservationData.categoryid);
        param.put("channelname", activity.reservationData.channelname);
        param.put("channeldescribe", activity.reservationData.channelname);
        param.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        // The start and end are built from the shown texts: "YYYY-MM-DD" and "HH:mm" become
        // "YYYYMMDDHHmm00", so a time of "09:30" adds "093000".
        param.put("starttime", dateText.getText().toString().replace("-", "") + startTimeText.getText().toString().replace(":", "") + "00");
        param.put("endtime", dateText.getText().toString().replace("-", "") + endTimeText.getText().toString().replace(":", "") + "00");
        param.put("multitype", activity.reservationData.multitype);
        param.put("coverimgurl", activity.reservationData.coverimgurl);
        param.put("createuserid", LiveManager.getInstance().getUserInfo().userid);
        param.put("createIp", "127.0.0.1");
        param.put("hostusername", LiveManager.getInstance().getUserInfo().username);
        param.put("wirelessimg", activity.reservationData.wirelessimg);
        param.put("wirelesstitle", activity.reservationData.wirelesstitle);
        param.put("type", activity.reservationData.type);
        param.put("columnid", activity.reservationData.columnid);
        param.put("tagids", activity.reservationData.tagids);
        param.put("tagnames", activity.reservationData.tagnames);
        param.put("ifimcheck", activity.reservationData.ifimcheck);
        param.put("groupid", activity.hostInfo.groupid);
        param.put("groupname", activity.hostInfo.groupname);
        param.put("hostrealname", activity.hostInfo.realname);
        // The recommendation fields are sent only when Constants2.userToken is non-empty; "kfy"
        // adds recommend type "1" and the bind flag, and "jjy" adds type "4".
        if (!CommonUtils.isEmpty(Constants2.userToken)) {
            param.put("housecity", Constants2.cityName);
            param.put("houseid", Constants2.cityCode);
            param.put("isrecommend", activity.reservationData.isrecommend);
            if ("kfy".equals(Constants2.userToken)) {
                param.put("recommendtype", "1");
                param.put("isbangpan", activity.reservationData.isbangpan);
            } else if ("jjy".equals(Constants2.userToken)) {
                param.put("recommendtype", "4");
            }
        }
        // Sends a fixed city id and name when the city toggle is on, and otherwise the
        // reservation's city.
        if (cityChecked) {
            param.put("cityid", "636");
            param.put("cityname", "未来");
        } else {
            param.put("cityid", activity.reservationData.cityid);
            param.put("cityname", activity.reservationData.cityname);
        }
        // "横屏" is sent as "0"; any other text is sent as "1".
        if (screenTypeText.getText().toString().equals("横屏")) {
            param.put("screentype", "0");
        } else {
            param.put("screentype", "1");
        }
        // The assistant ids are sent only in the verified state, so an edited but unchecked name
        // is never sent.
        if (verifyText.getText().toString().equals("验证成功")) {
            param.put("assistantuserid1", activity.reservationData.assistantuserid1);
            param.put("assistantusername1", activity.reservationData.assistantusername1);
        }
        // Clears any earlier progress dialog before showing a new one; both callbacks dismiss it
        // before handling the result.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activity);
        HttpClient2.getInstance().getWithClass("txylive", param, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                RecommendResponse bindResult = (RecommendResponse) response;
                if (bindResult != null) {
                    // On "000000" the screen closes, unless the bind flag is "1", in which case a
                    // dialog offers to bind projects first.
                    if ("000000".equals(bindResult.code)) {
                        if ("1".equals(activity.reservationData.isbangpan)) {
                            showSuccessDialog(bindResult.message);
                        } else {
                            showToast("预约成功");
                            activity.finish();
                        }
                    } else if ("900017".equals(bindResult.code)) {
                        if ("1".equals(activity.reservationData.isbangpan) && "1".equals(activity.reservationData.isrecommend)) {
                            showToast("预约直播成功，推荐楼盘信息获取异常，如有需要请前往pc端添加推荐/绑定楼盘");
                        } else if ("1".equals(activity.reservationData.isrecommend)) {
                            showToast("预约直播成功，推荐楼盘信息获取异常无法正常展示推荐楼盘，如有需要请前往pc端添加推荐楼盘");
                        } else if ("1".equals(activity.reservationData.isbangpan)) {
                            showToast("预约直播成功，绑盘楼盘信息获取异常无法正常展示绑定楼盘，如有需要请前往“我的直播” 选择本直播 “绑定楼盘”中操作");
                        }
                        activity.finish();
                    } else if ("900043".equals(bindResult.code)) {
                        showToast("预约直播成功，推荐楼盘失败，如有需要请前往pc端添加推荐楼盘");
                        activity.finish();
                    } else if ("900044".equals(bindResult.code)) {
                        showToast("预约直播成功，绑定楼盘失败，如有需要请前往“我的直播” 选择本直播 “绑定楼盘”中操作");
                        activity.finish();
                    } else if ("900045".equals(bindResult.code)) {
                        showToast("预约直播成功，推荐、绑定楼盘失败，如有需要请前往pc端添加推荐/绑定楼盘");
                        activity.finish();
                    } else if ("900029".equals(bindResult.code)) {
                        showToast("您已预约该时间段的直播，不可再预约！");
                    } else {
                        showToast("预约失败，请重试");
                    }
                } else {
                    showToast("预约失败，请重试");
                }
            }

            @Override
            public void onFailure2() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("预约失败，请重试！");
            }
        });
    }

    /**
     * The id is the response message of a successful reservation; it is passed to the bind screen
     * only when non-empty.
     */
    public void showSuccessDialog(final String id) {
        CommonDialog dialog = new CommonDialog.Builder(activity).setTitle("预约成功").setMessage("如需要添加或者修改绑定楼盘请前往“我的直播” 选择本直播 “绑定楼盘”中操作")
                .setPositiveButton("添加绑盘", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!CommonUtils.isEmpty(id)) {
                            activity.startActivity(new Intent(activity, BindProjActivity.class).putExtra("zhiboid", id));
                        }
                        dialog.dismiss();
                        activity.finish();
                    }
                }).setNegativeButton("不添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).create();
        // The dialog cannot be cancelled, so the user must choose a button, and both buttons close
        // the reservation screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Looks up the typed name; only a "100" result stores the returned id and name and switches
     * the label to the verified state.
     */
    private void verifyAssistant() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetPassportInfo");
        params.put("service", "CompAppAndroid");
        // Trims the name before the lookup; the afterTextChanged watcher compares the untrimmed
        // text with the returned name.
        params.put("username", assistantEdit.getText().toString().trim());
        HttpClient2.getInstance().getWithClass("txycommon", params, PassportResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                PassportResponse responseData = (PassportResponse) response;
                if (responseData != null && responseData.passportCommonBean != null) {
                    if ("100".equals(responseData.passportCommonBean.returnResult)) {
                        verifyText.setText("验证成功");
                        verifyText.setTextColor(activity.getResources().getColor(R.color.zb_white));
                        verifyText.setBackgroundResource(R.drawable.zb_solid_red);
                        // These stored values are what submitReservation sends, and the text
                        // watcher compares against this name to detect later edits.
                        activity.reservationData.assistantuserid1 = responseData.passportCommonBean.userId;
                        activity.reservationData.assistantusername1 = responseData.passportCommonBean.userName;
                    } else {
                        showToast("请填写有效的助理主播名！");
                    }
                } else {
                    showToast("验证失败，请重试");
                }
            }

            @Override
            public void onFailure2() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("验证失败,请重试");
            }
        });
    }

    /**
     * Results replace the lists' contents and the first category becomes the default. A single
     * category is only greyed. A failed load changes nothing and is retried by tapping the
     * category row.
     */
    private void loadCategories() {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "GetAllCategory");
        param.put("service", "CompAppAndroid");
        param.put("groupid", activity.hostInfo.groupid);
        HttpClient2.getInstance().getWithClass("txycommon", param, TagListResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                TagListResponse tagListResponse = (TagListResponse) result;
                // A null, missing or empty list changes nothing, leaving the category row empty so
                // a tap retries.
                if (tagListResponse != null && tagListResponse.dataList != null && tagListResponse.dataList.size() > 0) {
                    if (tagListResponse.dataList.size() == 1) {
                        categoryText.setTextColor(activity.getResources().getColor(R.color.zb_gray_99));
                    } else {
                        categoryLayout.setOnClickListener(clickListener);
                    }
                    // Clearing before filling keeps a repeated load from adding the same entries
                    // twice.
                    columnIds.clear();
                    categoryNames.clear();
                    for (TagInfo line : tagListResponse.dataList) {
                        columnIds.add(line.id + "");
                        categoryNames.add(line.name);
                    }
                    // The first category becomes the default selection, so the category check in
                    // submitReservation passes without a pick.
                    categoryText.setText(categoryNames.get(0));
                    activity.reservationData.categoryid = columnIds.get(0);
                }
            }

            // A failed request is ignored here; the empty category list makes the next tap on the
            // row try again.
            @Override
            public void onFailure2() {

            }
        });
    }

}
