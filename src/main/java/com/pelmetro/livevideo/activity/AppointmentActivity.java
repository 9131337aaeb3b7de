/*
 * Drives the first screen for booking, or immediately starting, a live broadcast: it loads the
 * host's profile, lets the user fill in a LiveRoomInfo through child screens, pickers and toggles,
 * then validates the form and posts a channel-creation request. Most of the form depends on
 * loadHostDetail succeeding, because its callback stores hostData and calls initData, which
 * creates roomInfo and builds the column choices. Each child screen reports back through
 * onActivityResult, which copies the returned extras into roomInfo and into the matching label;
 * images and a short landscape video are uploaded as soon as they are picked, leaving URLs and a
 * media ID in fields. submitAppointment runs validateInput, which also finalizes several roomInfo
 * values, then assembles the parameters, optionally checks the title, and hands off to
 * postAppointment, whose success dialog closes the screen.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.http.HttpClient2.HttpCallback;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.ColumnQuery;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.PassportResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.utils.VideoUploadTask;
import com.pelmetro.livevideo.view.MyLayerView;
import com.pelmetro.livevideo.view.PickerView.OptionPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 预约直播步骤1
 */
public class AppointmentActivity extends BaseActivity {

    /**
     * Both of these request codes are routed to handleVideoUri in onActivityResult, whatever the
     * result code is.
     */
    private static final int REQ_SELECT_LOCAL_PROGRAM2 = 10002;
    private static final int REQ_SELECT_LOCAL_PROGRAM3 = 10003;

    private static final int REQ_SELECT_TEMPLATE = 100;
    private static final int REQ_SELECT_PROJECT = 10;
    private static final int REQ_SELECT_RECOMMEND = 11;
    /**
     * Passed as the permission request code when the video row is tapped; when a result with this
     * code reaches onActivityResult, the system video picker is opened under
     * REQ_SELECT_LOCAL_PROGRAM2, the same way the click handler opens it.
     */
    private static final int REQ_SELECT_VIDEO = 302;

    /**
     * After an image is picked under REQ_SELECT_COVER or REQ_SELECT_WIRELESS, the cropper is
     * started with REQ_CLIP_COVER or REQ_CLIP_WIRELESS. uploadImage later uses the same code to
     * decide whether the uploaded URL becomes coverimgurl or wirelessimg.
     */
    private static final int REQ_CLIP_COVER = 200;
    private static final int REQ_CLIP_WIRELESS = 201;
    /**
     * REQ_CLIP_DETAIL and REQ_CLIP_TITLE both open CreateChannelNameActivity. setChannelInfo
     * treats REQ_CLIP_DETAIL as the description and any other code as the title.
     */
    private static final int REQ_CLIP_DETAIL = 400;
    private static final int REQ_CLIP_TITLE = 401;
    private static final int REQ_SELECT_COVER = 300;
    private static final int REQ_SELECT_WIRELESS = 301;

    /**
     * Used for the time-range screen, which returns startTime and endTime as longs that are later
     * wrapped in Date objects.
     */
    private static final int REQ_SELECT_LIVETIME = 701;

    private static final int REQ_SELECT_CATEGORY = 500;

    private static final String TAG = "ll2222";

    /**
     * Despite its name, this code is used for the resolution screen; its result sets both the
     * quality label and roomInfo.outputrate.
     */
    private static final int REQUEST_CODE_PICK = 600;
    /**
     * Despite its name, this code is used for SelectPromotionActivity, whose result fills
     * activityIds and activityNames.
     */
    private static final int REQ_SELECT_CITY = 601;

    /**
     * A RESULT_OK that arrives under request code 0 finishes this screen.
     */
    private static final int REQ_CREATE_LIVE_SUCCESS = 0;

    /**
     * Stays null until initData runs inside the host-detail success callback; the back handlers
     * test it for null before reading it.
     */
    public LiveRoomInfo roomInfo;
    /**
     * Set from the GetHostDetail response. Supplies the group, city and column privileges used
     * when opening child screens and when building the request.
     */
    public ApiResponse.UserProfile hostData;
    public HostPrivilege livePrivilege;
    /**
     * A fresh temp path is created just before the cropper is launched. The cropper writes its
     * output there, and uploadImage both uploads and decodes that same path, so it must stay
     * unchanged from the cropper launch until the upload finishes.
     */
    public String clipOutputPath = "";

    TextView titleText;
    TextView liveTimeText;
    TextView desText;
    TextView categoryText;
    TextView typeText;
    TextView columnText;
    TextView activityText;
    TextView screenTypeText;
    TextView screenTypeTip;
    TextView zbBgUrlText;
    TextView verifyText;
    Button startButton;
    TextView videoQualityText;
    ImageView wirelessImage, coverImage;
    ImageView columnArrow, typeArrow;
    private ImageView screenTypeArrow;
    RelativeLayout coverLayout, wirelessLayout, channelNameLayout, liveTimeLayout, desLayout,
            categoryLayout, typeLayout,
            columnLayout, activityLayout, screenTypeLayout, zbBgLayout, coverTipsView, wirelessTipsView, videoQualityLayout;
    View columnDivider, zbBgDivider, bottomDivider;

    TextView serviceSupportText;

    String imageMimeTypes = "image/jpeg,image/png,image/jpg";

    /**
     * assistantIdWatcher cuts the assistant ID input down to this many characters.
     */
    private int maxInputLength = 20;
    /**
     * validateInput rejects shorter titles: an 11-character title fails, and a 12-character one
     * passes this check.
     */
    private int minTitleLength = 12;

    /**
     * 默认视频显示布局端
     */
    private RelativeLayout defaultVideoLayout;
    /**
     * 视频封面显示端
     */
    private RelativeLayout videoLayout;
    /**
     * 视频封面显示内容端
     */
    private ImageView videoCoverView;

    /**
     * 视频添加按钮
     */
    private ImageView videoAddView;
    /**
     * 视频上传内容显示端（封面中间）
     */
    private MyLayerView videoProgressView;
    /**
     * 视频上传线程
     */
    private VideoUploadTask uploadTask;

    /**
     * Parallel lists: columnIds.get(n) is the ID for columnNames.get(n). buildColumnList fills
     * both only from privileges with a positive columnid, and the column picker handlers read them
     * by the same index.
     */
    public ArrayList<String> columnNames = new ArrayList<>();
    public ArrayList<String> columnIds = new ArrayList<>();
    /**
     * initData fills this with the two orientation labels. validateInput maps "横屏" to screentype
     * "0" and any other label to "1".
     */
    ArrayList<String> screenTypeNames = new ArrayList<>();
    ArrayList<String> pendingList = new ArrayList<>();

    /**
     * recommendJson and projJson are JSON strings returned by the recommendation and project
     * screens. They are passed back into those screens and sent in the request only when
     * non-empty. The two background fields come from SelectBGActivity.
     */
    private String recommendJson, projJson, backgroundImgUrl, backgroundImgTitle;
    /**
     * Records which list was last loaded into the shared optionPicker, either "columnid" or
     * "screentype", so pickerListener knows which list the chosen index refers to.
     */
    String pickerTarget;

    /**
     * Holds the names of columnItemsList in the same order. It is built only when there are at
     * least two items; otherwise it stays null and screenTypePicker is never created.
     */
    private ArrayList<String> columnNameList;

    ToggleButton testToggle;
    ToggleButton mirrorToggle;
    EditText assistantIdInput;
    private EditText meetingCodeInput;

    private ToggleButton meetingCodeToggle;

    private OptionPicker screenTypePicker; // 创建选择器
    private OptionPicker optionPicker; // 创建选择器
    /**
     * Follows testToggle. When true, the request uses a fixed city ID with the name "未来", the
     * recommendation and project screens receive "未来" as their city, and the title check is
     * skipped.
     */
    boolean isFutureLive = false;

    private RelativeLayout loupanLayout;
    private LinearLayout recommendLayout;
    private ImageView loupanTagView, recommendTagView;

    private LinearLayout meetingCodeLayout;
    /**
     * meetPwdEnabled follows the meeting-code toggle. pwdInputChanged marks an edit or a focus
     * gain since the last focus-loss check. pwdLength is the current password length, kept up to
     * date by the text watcher and read by both password checks.
     */
    private boolean meetPwdEnabled = false;
    private boolean pwdInputChanged = false;
    private int pwdLength;

    private TextView assistantIdLabel;

    /**
     * Zero in either one means no range has been chosen. In that case the request asks to go live
     * immediately instead of sending a start and end time.
     */
    private long startTime, endTime; // 直播开始时间戳，结束时间戳

    /**
     * 视频上传后返回的媒体ID
     */
    private String mediaId;

    /**
     * File path read from the DATA column of the picked video, then handed to VideoUploadTask.
     */
    private String videoPath;

    /**
     * 视频封面图片地址
     */
    private String warmImgUrl;

    /**
     * Read from the intent, defaulting to true; it decides whether the orientation tip is shown.
     */
    private boolean showScreenTypeTip; // 是否显示屏幕方向提示

    /**
     * Read from the intent, defaulting to 1000. A value of 1000 shows the plain broadcast title;
     * any other value shows the meeting fields. Only 1001 sets isMeeting to "1" in roomInfo and
     * the request.
     */
    private int liveType;

    /**
     * Order matters: readIntentExtras sets liveType and the tip flag that initViews reads, and
     * bindListeners needs the views that initViews found. loadHostDetail then starts the
     * asynchronous profile load that eventually creates roomInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_appintment_step1, 3);
        readIntentExtras();
        initViews();
        bindListeners();
        loadHostDetail();
    }

    /**
     * When a cover, a wireless image or a title is already set, a confirmation dialog is shown
     * instead of leaving; otherwise, including before roomInfo exists, the base class handles the
     * back action. The keyboard is hidden after either branch.
     */
    @Override
    protected void onBackClick() {
        if (roomInfo != null) {
            if (!CommonUtils.isEmpty(roomInfo.coverimgurl) || !CommonUtils.isEmpty(roomInfo.wirelessimg) || !CommonUtils.isEmpty(roomInfo.channelname)) {
                DialogUtils.showConfirmDialog(this, "提示", "您填写的信息还未保存，确认退出预约？", "确定", "取消");
            } else {
                super.onBackClick();
            }
        } else {
            super.onBackClick();
        }
        CommonUtils.hideKeyboard(this);
    }

    /**
     * Open pickers are dismissed first. The same unsaved-data test as onBackClick then decides
     * between the confirmation dialog and the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (screenTypePicker != null && screenTypePicker.isShowing()) {
            screenTypePicker.dismiss();
        }
        if (optionPicker != null && optionPicker.isShowing()) {
            optionPicker.dismiss();
        }

        if (roomInfo != null) {
            if (!CommonUtils.isEmpty(roomInfo.coverimgurl) || !CommonUtils.isEmpty(roomInfo.wirelessimg) || !CommonUtils.isEmpty(roomInfo.channelname)) {
                DialogUtils.showConfirmDialog(this, "提示", "您填写的信息还未保存，确认退出预约？", "确定", "取消");
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One listener serves every tappable row. It dispatches on the view ID across two separate if
     * chains, and the Intent created up front is used only by the branches that start a screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent i = new Intent();

            // Passes the host's group and city plus the current activity IDs, so the promotion
            // screen can start from the existing choice.
            if (id == R.id.rl_activitys) {
                i.setClass(activityContext, SelectPromotionActivity.class);
                i.putExtra("group", hostData.groupname);
                i.putExtra("city", hostData.cityname);
                i.putExtra("activityId", roomInfo.activityIds);

                startActivityForResultWithAnim(i, REQ_SELECT_CITY);

            } else if (id == R.id.rl_video_quality) {
                i.setClass(activityContext, ResolutionSettingActivity.class);
                i.putExtra("resolutiontag", roomInfo.outputrate);

                startActivityForResultWithAnim(i, REQUEST_CODE_PICK);

            } else if (id == R.id.rl_zbbg) {
                i.setClass(activityContext, SelectBGActivity.class);
                i.putExtra("selectImgtitle", backgroundImgTitle);
                i.putExtra("selectImgUrl", backgroundImgUrl);

                startActivityForResultWithAnim(i, REQ_SELECT_TEMPLATE);
            } else if (id == R.id.ll_recommend) {
                // In future mode the city sent is the fixed label "未来" instead of the host's city.
                // The previous JSON is passed back so the earlier picks can be shown.
                i.setClass(activityContext, RecommendActivity.class);
                i.putExtra("from", "appointment");
                if (isFutureLive)
                    i.putExtra("recommendCity", "未来");
                else
                    i.putExtra("recommendCity", hostData.cityname);

                i.putExtra("zhiboId", "");
                i.putExtra("recommendList", recommendJson);

                startActivityForResult(i, REQ_SELECT_RECOMMEND);
            } else if (id == R.id.rl_loupan) {
                // Mirrors the recommendation branch: the city depends on isFutureLive, the zhiboid
                // is empty, and the earlier project JSON is passed back in.
                i.setClass(activityContext, BindProjActivity.class);
                i.putExtra("fromTag", "appointment");
                i.putExtra("zhiboid", "");
                if (isFutureLive)
                    i.putExtra("zhibocity", "未来");
                else
                    i.putExtra("zhibocity", hostData.cityname);

                i.putExtra("projList", projJson);
                startActivityForResult(i, REQ_SELECT_PROJECT);

            } else if (id == R.id.rl_cover) { // 换封面
                // The gallery opens right away only when requestPermissions3 returns true;
                // REQ_SELECT_COVER is used both as the permission request code and as the picker
                // request code.
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",}, REQ_SELECT_COVER)) {
                    openImagePicker(REQ_SELECT_COVER);
                }

            } else if (id == R.id.rl_wireless) { // 更换无线图
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",}, REQ_SELECT_WIRELESS)) {
                    openImagePicker(REQ_SELECT_WIRELESS);
                }

            } else if (id == R.id.rl_des) { // 直播描述
                // The current description is passed as "data" only when it is non-empty. Flag 1
                // here and flag 2 for the title tell CreateChannelNameActivity which field it is
                // editing.
                i.setClass(activityContext, CreateChannelNameActivity.class);
                String desP = desText.getText().toString();
                if (!CommonUtils.isEmpty(desP)) {
                    i.putExtra("data", desText.getText().toString());
                }
                i.putExtra("flag", 1);
                startActivityForResult(i, REQ_CLIP_DETAIL);

            } else if (id == R.id.rl_channelname) { // 直播标题
                i.setClass(activityContext, CreateChannelNameActivity.class);
                String namep = titleText.getText().toString();
                if (!CommonUtils.isEmpty(namep)) {
                    i.putExtra("data", titleText.getText().toString());
                }
                i.putExtra("flag", 2);
                startActivityForResult(i, REQ_CLIP_TITLE);

            } else if (id == R.id.rl_live_time) {
                // The previous start and end timestamps are passed in, and both are 0 before the
                // first choice.
                i.setClass(activityContext, AppointmentStep2Activity.class);
                i.putExtra("startTime", startTime); // 直播开始时间戳
                i.putExtra("endTime", endTime); // 直播结束时间戳
                startActivityForResult(i, REQ_SELECT_LIVETIME);

            } else if (id == R.id.rl_type) {
                // Reachable only once typeLayout has this listener; setupColumnPicker adds it only
                // in the branch that also builds screenTypePicker over the column items.
                screenTypePicker.show();

            }

            if (id == R.id.rl_column_type) {
                // The shared optionPicker is reloaded with column names and preselects the index
                // of the current label (0 when the label is not found). pickerTarget is set so the
                // eventual selection is applied to columnid.
                optionPicker.setPicker(columnNames);
                optionPicker.setSelectOptions(indexOfText(columnNames, columnText.getText().toString()));
                optionPicker.setCyclic(false);
                optionPicker.setCancelable(true);
                optionPicker.show();
                pickerTarget = "columnid";

            } else if (id == R.id.rl_categoryid) {
                // Extras are added only when hostData is loaded. The category screen returns
                // categoryid, categoryname, tagid and tagname.
                i.setClass(activityContext, SelectCategoryAndTagActivity.class);
                if (hostData != null) {
                    i.putExtra("groupid", hostData.groupid);
                    i.putExtra("cid", roomInfo.categoryid);
                    i.putExtra("tid", roomInfo.tagids);
                    i.putExtra("type", roomInfo.type);
                }
                startActivityForResult(i, REQ_SELECT_CATEGORY);

            } else if (id == R.id.rl_screentype) {
                // Same reuse of optionPicker as for columns, but loaded with the orientation
                // labels and tagged "screentype".
                optionPicker.setPicker(screenTypeNames);
                optionPicker.setSelectOptions(indexOfText(screenTypeNames, screenTypeText.getText().toString()));
                optionPicker.setCyclic(false);
                optionPicker.setCancelable(true);
                optionPicker.show();
                pickerTarget = "screentype";
            } else if (id == R.id.tv_verify) {
                // 验证助理主播
                if (verifyText.getText().toString().equals("验证成功")) {
                    return;
                }
                // A verification request is sent only while the label reads "验证主播" and the input
                // is non-empty. A label already reading "验证成功" returned above, so a verified name
                // is not re-sent.
                if (!verifyText.getText().toString().equals("验证主播") || CommonUtils.isEmpty(assistantIdInput.getText().toString())) {
                    showToast("请填写有效的助理主播名!");
                } else {
                    verifyAssistant();
                }
            } else if (id == R.id.btn_start) {
                submitAppointment();
            } else if (id == R.id.rl_video) {
                // Once permissions allow, the video picker opens under REQ_SELECT_LOCAL_PROGRAM2,
                // and onActivityResult passes the result to handleVideoUri.
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",}, REQ_SELECT_VIDEO)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(intent, REQ_SELECT_LOCAL_PROGRAM2);
                }

            }
        }
    };



    /**
     * Ties the verified state to the exact text that was verified, and caps the input length.
     */
    private TextWatcher assistantIdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once the input no longer equals the verified user name, the label and style revert
            // to "验证主播", which makes validateInput require a new verification before submitting.
            if (verifyText.getText().toString().equals("验证成功")) {
                if (!assistantIdInput.getText().toString().equals(roomInfo.assistantusername1)) {
                    verifyText.setText("验证主播");
                    verifyText.setTextColor(activityContext.getResources().getColor(R.color.zb_main_color));
                    verifyText.setBackgroundResource(R.drawable.zb_bg_rect_transparent_main_color_5dp);
                }
            }
            // Example: pasting 25 characters leaves the first 20, with the cursor at the end.
            // setText re-enters this watcher, but the second pass sees a length of 20, which is
            // not over the limit, so it stops there.
            if (s.length() > maxInputLength) {
                showToast("已超出最大字数限制！");
                assistantIdInput.setText(assistantIdInput.getText().toString().substring(0, maxInputLength));
                assistantIdInput.setSelection(maxInputLength);
            }
        }
    };

    /**
     * Independent checks keyed on the request code. An early return for a null intent ends
     * processing of that result. Some blocks (category, activity, resolution, title and
     * description) ignore resultCode and treat only a missing intent as cancellation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);


        // Handled before all other blocks and whatever the result code is; a result without data
        // is dropped.
        if (requestCode == REQ_SELECT_LOCAL_PROGRAM2 || requestCode == REQ_SELECT_LOCAL_PROGRAM3) {
            if (i == null || i.getData() == null) {
                return;
            } else {
                Uri uri = i.getData();
                handleVideoUri(uri);
            }
            return;
        }

        // Stores both the background URL and the title. The title label is what validateInput
        // later compares against "无背景".
        if (requestCode == REQ_SELECT_TEMPLATE && resultCode == RESULT_OK) {
            if (i == null) {
                return;
            }
            backgroundImgUrl = i.getStringExtra("zhiboBackgroundImg");
            backgroundImgTitle = i.getStringExtra("zhiboBackgroundImgTitle");
            zbBgUrlText.setText(backgroundImgTitle);
        }

        if (requestCode == REQ_SELECT_RECOMMEND && resultCode == RESULT_OK) {
            if (i == null) {
                return;
            }
            recommendJson = i.getStringExtra("jsonString");
            // The tag icon is visible exactly when recommendations have been chosen; the project
            // block below follows the same rule.
            if (!CommonUtils.isEmpty(recommendJson)) {
                recommendTagView.setVisibility(View.VISIBLE);
            } else {
                recommendTagView.setVisibility(View.GONE);
            }
        }

        if (requestCode == REQ_SELECT_PROJECT && resultCode == RESULT_OK) {
            if (i == null) {
                return;
            }
            projJson = i.getStringExtra("jsonStringTag");
            if (!CommonUtils.isEmpty(projJson)) {
                loupanTagView.setVisibility(View.VISIBLE);
            } else {
                loupanTagView.setVisibility(View.GONE);
            }
        } else if (requestCode == REQ_SELECT_VIDEO) {
            // Re-opens the video picker under REQ_SELECT_LOCAL_PROGRAM2, then returns so no later
            // block handles this code.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            startActivityForResult(intent, REQ_SELECT_LOCAL_PROGRAM2);
            return;
        }

        if (requestCode == REQ_SELECT_COVER || requestCode == REQ_SELECT_WIRELESS) { // 换封面
            if (i == null) {
                return;
            }
            // Only a RESULT_OK carrying data continues. A new temp output path is created for each
            // pick, and the cropper receives the source URI as a string, the output path, and a
            // "cover" or "WIRELESS" origin tag.
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri uri = i.getData();
            clipOutputPath = CommonUtils.createTempImagePath();

            Intent clipIntent = new Intent();
            clipIntent.setClass(activityContext, ClipPictureActivity.class);
            clipIntent.putExtra("IMGFILEPATH", uri.toString());
            clipIntent.putExtra("IMGCLIPOUTPATH", clipOutputPath);

            if (requestCode == REQ_SELECT_COVER) {
                clipIntent.putExtra("IMGCLIPFROM", "cover");
                startActivityForResult(clipIntent, REQ_CLIP_COVER);

            } else if (requestCode == REQ_SELECT_WIRELESS) {
                clipIntent.putExtra("IMGCLIPFROM", "WIRELESS");
                startActivityForResult(clipIntent, REQ_CLIP_WIRELESS);
            }
        }

        // 返回封面数据
        if (requestCode == REQ_CLIP_COVER || requestCode == REQ_CLIP_WIRELESS) {
            // The cropped file at clipOutputPath is uploaded only on RESULT_OK. The request code
            // is forwarded so the upload knows which image it is replacing.
            if (resultCode == RESULT_OK) {
                uploadImage(requestCode);
            }

        }

        if (requestCode == REQ_CLIP_DETAIL || requestCode == REQ_CLIP_TITLE) {
            if (i == null) {
                return;
            }
            // The returned "data" string replaces the label and the roomInfo field, even when it
            // is empty.
            setChannelInfo(requestCode, i.getStringExtra("data"));
        }

        if (requestCode == REQ_SELECT_LIVETIME && resultCode == RESULT_OK) {
            if (i == null) {
                return;
            }

            // Missing extras default to 0, which submitAppointment treats as "no time chosen".
            startTime = i.getLongExtra("startTime", 0);
            endTime = i.getLongExtra("endTime", 0);

            // Array indices 1 to 4 are padded to two digits. If they held 5, 3, 9 and 7, this part
            // would read "05/03 09:07", and the label joins the start and end parts with " - ".
            int[] startTimeField = CommonUtils.splitDateTime(new Date(startTime));
            String date1 = String.format("%02d", startTimeField[1]) + "/" + String.format("%02d", startTimeField[2]) + " " + String.format("%02d", startTimeField[3]) + ":" + String
                    .format("%02d", startTimeField[4]);
            int[] endTimeField = CommonUtils.splitDateTime(new Date(endTime));
            String date2 = String.format("%02d", endTimeField[1]) + "/" + String.format("%02d", endTimeField[2]) + " " + String.format("%02d", endTimeField[3]) + ":" + String
                    .format("%02d", endTimeField[4]);

            liveTimeText.setText(date1 + " - " + date2);

        }

        if (requestCode == REQ_SELECT_CATEGORY) {
            if (i == null) {
                return;
            }
            // roomInfo is overwritten from the extras whatever the result code is. The label is
            // refreshed only when both the category and the tag IDs are non-empty, and empty
            // formatted text clears it.
            roomInfo.categoryid = i.getStringExtra("categoryid");
            roomInfo.categoryname = i.getStringExtra("categoryname");
            roomInfo.tagids = i.getStringExtra("tagid");
            roomInfo.tagnames = i.getStringExtra("tagname");

            if (!CommonUtils.isEmpty(roomInfo.categoryid) && !CommonUtils.isEmpty(roomInfo.tagids)) {
                String text = LiveNodeHelper.formatTitleList(roomInfo.categoryname, roomInfo.tagnames);
                if (!CommonUtils.isEmpty(text)) {
                    categoryText.setText(text);
                } else {
                    categoryText.setText("");
                }
            }

        }

        if (requestCode == REQ_SELECT_CITY) {
            if (i == null) {
                return;
            }
            // Activity names are joined with slashes by LiveNodeHelper; the label is left
            // untouched when no names came back.
            roomInfo.activityIds = i.getStringExtra("activityId");
            roomInfo.activityNames = i.getStringExtra("activityName");
            if (roomInfo.activityNames != null) {
                String text = LiveNodeHelper.joinWithSlash(roomInfo.activityNames);
                if (!CommonUtils.isEmpty(text)) {
                    activityText.setText(text);
                } else {
                    activityText.setText("");
                }
            }
        }

        if (requestCode == REQUEST_CODE_PICK) {
            if (i == null) {
                return;
            }

            // resolutiontag is the display label, while resolution is stored as outputrate.
            // validateInput may still overwrite outputrate from the label when the label is 超清, 高清
            // or 标清.
            String resolutionTag = i.getStringExtra("resolutiontag");
            String resolution = i.getStringExtra("resolution");

            videoQualityText.setText(resolutionTag);
            roomInfo.outputrate = resolution;

        }

        if (requestCode == REQ_CREATE_LIVE_SUCCESS && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Defaults: liveType 1000 and showing the orientation tip.
     */
    private void readIntentExtras() {
        liveType = getIntent().getIntExtra("liveType", 1000);
        showScreenTypeTip = getIntent().getBooleanExtra("isShowScreenTypeTip", true);
    }

    private void initViews() {
        // 视频封面
        defaultVideoLayout = (RelativeLayout) findViewById(R.id.rl_default_video);
        videoCoverView = (ImageView) findViewById(R.id.iv_video_cover);
        videoAddView = (ImageView) findViewById(R.id.iv_video_add);
        videoProgressView = (MyLayerView) findViewById(R.id.iv_video_progress_layer_view);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);


        wirelessLayout = (RelativeLayout) findViewById(R.id.rl_wireless);
        wirelessTipsView = (RelativeLayout) findViewById(R.id.wireless_img_tips);
        wirelessImage = (ImageView) findViewById(R.id.iv_wireless);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        coverTipsView = (RelativeLayout) findViewById(R.id.cover_img_tips);
        coverImage = (ImageView) findViewById(R.id.iv_coverimg);
        // Both image rows get a 3 dp rounded outline.
        MediaHelper.setRoundedOutline(wirelessLayout, CommonUtils.dpToPx(activityContext, 3.0F));
        MediaHelper.setRoundedOutline(coverLayout, CommonUtils.dpToPx(activityContext, 3.0F));


        channelNameLayout = (RelativeLayout) findViewById(R.id.rl_channelname);
        desLayout = (RelativeLayout) findViewById(R.id.rl_des);
        desText = (TextView) findViewById(R.id.tv_des);
        titleText = (TextView) findViewById(R.id.tv_title);
        liveTimeLayout = (RelativeLayout) findViewById(R.id.rl_live_time);
        liveTimeText = (TextView) findViewById(R.id.tv_live_time);

        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeArrow = (ImageView) findViewById(R.id.triangle_type);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column_type);
        columnText = (TextView) findViewById(R.id.tv_column_type);
        columnArrow = (ImageView) findViewById(R.id.triangle_column);
        columnDivider = (View) findViewById(R.id.view_divider_column_type);
        categoryLayout = (RelativeLayout) findViewById(R.id.rl_categoryid);
        categoryText = (TextView) findViewById(R.id.tv_categoryid);

        activityLayout = (RelativeLayout) findViewById(R.id.rl_activitys);
        activityText = (TextView) findViewById(R.id.tv_activity);
        screenTypeLayout = (RelativeLayout) findViewById(R.id.rl_screentype);
        screenTypeText = (TextView) findViewById(R.id.tv_screentype);
        screenTypeTip = (TextView) findViewById(R.id.tv_screentype_tip);
        // The orientation tip follows the flag read in readIntentExtras.
        if (showScreenTypeTip) {
            screenTypeTip.setVisibility(View.VISIBLE);
        } else {
            screenTypeTip.setVisibility(View.GONE);
        }
        zbBgLayout = (RelativeLayout) findViewById(R.id.rl_zbbg);
        zbBgUrlText = (TextView) findViewById(R.id.tv_zb_bg_url);
        zbBgDivider = (View) findViewById(R.id.view_divider_zbbg);
        videoQualityLayout = (RelativeLayout) findViewById(R.id.rl_video_quality);
        videoQualityText = (TextView) findViewById(R.id.tv_video_quality);
        testToggle = (ToggleButton) findViewById(R.id.tb_ceshi);
        mirrorToggle = (ToggleButton) findViewById(R.id.tb_front_mirror);
        assistantIdInput = (EditText) findViewById(R.id.et_assistantuserid1);
        verifyText = (TextView) findViewById(R.id.tv_verify);
        startButton = (Button) findViewById(R.id.btn_start);

        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        loupanLayout = (RelativeLayout) findViewById(R.id.rl_loupan);
        recommendTagView = (ImageView) findViewById(R.id.iv_recommend_tag);
        loupanTagView = (ImageView) findViewById(R.id.iv_loupan_tag);

        meetingCodeLayout = (LinearLayout) findViewById(R.id.ll_meeting_code);
        meetingCodeInput = (EditText) findViewById(R.id.et_meeting_code);
        meetingCodeToggle = (ToggleButton) findViewById(R.id.tb_meeting_code);
        screenTypeArrow = (ImageView) findViewById(R.id.triangle_screentype);
        assistantIdLabel = (TextView) findViewById(R.id.tv_assistantuserid1);
        bottomDivider = (View) findViewById(R.id.v_bottom_divider);
        serviceSupportText = (TextView) findViewById(R.id.tv_service_support);

        // liveType 1000 keeps the plain broadcast title. Any other value switches to the meeting
        // layout: the meeting-code row is shown, the orientation row is disabled with its arrow
        // hidden, and the assistant label is shown.
        if (liveType == 1000) {
            setTitleText("开播");
        } else {
            setTitleText("发起会议直播");
            meetingCodeLayout.setVisibility(View.VISIBLE);
            screenTypeLayout.setEnabled(false);
            screenTypeArrow.setVisibility(View.GONE);
            assistantIdLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * optionPicker is created here and shared by the column and orientation rows. The type row's
     * listener is not set here but in setupColumnPicker, once the column items are known. The
     * toggle listeners write straight into roomInfo.
     */
    private void bindListeners() {
        videoLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        loupanLayout.setOnClickListener(clickListener);
        channelNameLayout.setOnClickListener(clickListener);
        desLayout.setOnClickListener(clickListener);
        liveTimeLayout.setOnClickListener(clickListener);
        coverLayout.setOnClickListener(clickListener);
        wirelessLayout.setOnClickListener(clickListener);
        categoryLayout.setOnClickListener(clickListener);
        optionPicker = new OptionPicker<>(activityContext);
        optionPicker.setOnOptionSelectedListener(pickerListener);
        activityLayout.setOnClickListener(clickListener);
        screenTypeLayout.setOnClickListener(clickListener);
        zbBgLayout.setOnClickListener(clickListener);
        videoQualityLayout.setOnClickListener(clickListener);

        verifyText.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        testToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching either way updates isFutureLive and isTest together. Chosen
                // recommendations and projects are discarded, because those screens were opened
                // with a city that depends on this toggle.
                if (isChecked) {
                    isFutureLive = true;
                    roomInfo.isTest = "1";
                } else {
                    isFutureLive = false;
                    roomInfo.isTest = "0";
                }

                recommendJson = "";
                projJson = "";
                recommendTagView.setVisibility(View.GONE);
                loupanTagView.setVisibility(View.GONE);

            }
        });

        mirrorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the mirror choice as the string "1" or "0", which is sent as
                // isMirrorMode.
                if (isChecked) {
                    roomInfo.isMirrorMode = "1";
                } else {
                    roomInfo.isMirrorMode = "0";
                }
            }
        });

        assistantIdInput.addTextChangedListener(assistantIdWatcher);

        meetingCodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the toggle on enables the input with a hint; turning it off clears the
                // text and disables the input. Both branches reset roomInfo.meetPwd, which
                // validateInput refills only while the toggle is on.
                if (isChecked) {
                    meetPwdEnabled = true;
                    meetingCodeInput.setEnabled(true);
                    meetingCodeInput.setHint("请输入4-6位数字密码");

                    roomInfo.meetPwd = "";

                } else {
                    meetPwdEnabled = false;
                    meetingCodeInput.setEnabled(false);
                    meetingCodeInput.setText("");
                    meetingCodeInput.setHint("");

                    roomInfo.meetPwd = "";

                }
            }
        });

        // All three callbacks store the current length. afterTextChanged also marks the field as
        // edited for the focus-loss check.
        meetingCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                pwdLength = charSequence.length();

                Logger.debug(TAG, charSequence.length() + "");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                pwdLength = charSequence.length();

                Logger.debug(TAG, charSequence.length() + "");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                pwdInputChanged = true;
                pwdLength = editable.length();

                Logger.debug(TAG, "结束输入 " + editable.length());
            }
        });

        meetingCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When focus leaves after an edit while the password is enabled, the user is
                // warned about an empty password or one shorter than 4 characters, and the flag is
                // cleared so the warning shows once. Gaining focus sets the flag, so focusing and
                // leaving without typing also runs the check.
                if (meetPwdEnabled && pwdInputChanged && !b) {
                    if (CommonUtils.isEmpty(meetingCodeInput.getText().toString().trim())) {
                        ToastUtils.showToast(activityContext, "请填写密码");
                    } else if (pwdLength < 4) {
                        ToastUtils.showToast(activityContext, "请输入4-6位数字密码");
                    }

                    pwdInputChanged = false;
                }

                if (b)
                    pwdInputChanged = true;

                Logger.debug(TAG, "isFocus = " + b);
            }
        });
    }

    /**
     * Runs only from the host-detail success path. It creates a fresh roomInfo with city data from
     * the host and defaults ifimcheck "0", isTest "0" and outputrate "20", then loads the
     * orientation labels and builds the column items and picker.
     */
    private void initData() {
        livePrivilege = new HostPrivilege();
        roomInfo = new LiveRoomInfo();
        roomInfo.cityid = hostData.cityid;
        roomInfo.cityname = hostData.cityname;
        roomInfo.ifimcheck = "0";
        roomInfo.isTest = "0";
        roomInfo.outputrate = "20";

        // 加载屏幕方向类型
        screenTypeNames.add("竖屏");
        screenTypeNames.add("横屏");

        buildColumnList();
        setupColumnPicker();

        if (liveType == 1001) {
            roomInfo.isMeeting = "1";
        }
    }

    /**
     * Example: three privileges with status "0" and columnids 5, 0 and 7 give, in order, a "栏目直播"
     * item (added for 5), then item 0, then nothing for 7. columnNames holds the names for 5 and
     * 7. After the insert at index 0, the list reads 个人直播, 栏目直播, item 0.
     */
    private void buildColumnList() {
        if (hostData.livehostprivpojo != null && hostData.livehostprivpojo.size() > 0) {
            columnItemsList.clear();
            for (HostPrivilege column : hostData.livehostprivpojo) {
                // Only privileges whose status is "0" are considered, and their columnid is parsed
                // as an integer to split positive IDs from the rest.
                if (column.status.equals("0")) {

                    if (Integer.parseInt(column.columnid) > 0) {
                        // One "栏目直播" entry with ordertype "2" stands for all positive-ID columns.
                        // It is added only while columnNames is still empty, which means for the
                        // first such column.
                        if (columnNames.size() == 0) {
                            ColumnQuery item = new ColumnQuery();
                            item.name = "栏目直播";
                            item.ordertype = "2";
                            columnItemsList.add(item);
                        }

                        columnNames.add(column.name);
                        columnIds.add(column.columnid);
                    } else {
                        ColumnQuery t = new ColumnQuery();
                        t.columnid = column.columnid;
                        t.name = column.name;
                        t.ordertype = column.ordertype;

                        columnItemsList.add(t);
                    }
                }
            }
        }

        // "个人直播" with columnid "0" and ordertype "2" is always inserted at index 0. The list is
        // therefore never empty, and item 0 is the default choice.
        ColumnQuery t = new ColumnQuery();
        t.columnid = "0";
        t.name = "个人直播";
        t.ordertype = "2";

        columnItemsList.add(0, t);
    }

    private void setupColumnPicker() {
        // With two or more items the type row becomes tappable. With a single item the arrow is
        // hidden, and the row itself is hidden when that item is the personal one.
        if (columnItemsList.size() > 1) {
            columnNameList = new ArrayList<>();
            for (ColumnQuery column : columnItemsList) {
                columnNameList.add(column.name);
            }
            typeLayout.setOnClickListener(clickListener);
        } else {
            if (columnItemsList.size() == 1 && columnItemsList.get(0) != null) {
                if ("个人直播".equals(columnItemsList.get(0).name))
                    typeLayout.setVisibility(View.GONE);
            }
            typeArrow.setVisibility(View.INVISIBLE);
        }
        // Item 0 is applied as the initial type and column, so roomInfo.type and columnid are set
        // before any user choice.
        typeText.setText(columnItemsList.get(0).name);
        roomInfo.type = columnItemsList.get(0).ordertype;
        roomInfo.columnid = columnItemsList.get(0).columnid;

        if (columnNameList == null) {
            return;
        }
        if (columnNameList.size() <= 0) {
            return;
        }
        // Despite the field name, this picker lists the column item names, not screen
        // orientations.
        screenTypePicker = new OptionPicker<>(activityContext);
        screenTypePicker.setPicker(columnNameList);
        screenTypePicker.setCyclic(false);
        screenTypePicker.setCancelable(true);
        screenTypePicker.setSelectOptions(0, 0, 0);


        screenTypePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option1, int option2, int option3) {
                // Applies the chosen item's ordertype and columnid. Picking "栏目直播" then shows the
                // column row and defaults to the first real column, replacing that item's own
                // columnid.
                typeText.setText(columnNameList.get(option1));
                roomInfo.type = columnItemsList.get(option1).ordertype;
                roomInfo.columnid = columnItemsList.get(option1).columnid;

                if ("栏目直播".equals(columnNameList.get(option1))) {
                    columnLayout.setVisibility(View.VISIBLE);
                    columnDivider.setVisibility(View.VISIBLE);

                    columnText.setText(columnNames.get(0));
                    roomInfo.columnid = columnIds.get(0);

                    // With a single column the text is greyed and no click listener is added, so
                    // it cannot be changed. With several columns the row opens the column picker.
                    if (columnNames.size() == 1) {
                        columnText.setTextColor(Color.parseColor("#ffc5c5c5"));
                    } else {
                        columnLayout.setOnClickListener(clickListener);
                        columnText.setTextColor(Color.parseColor("#ff696969"));
                    }

                } else {
                    columnLayout.setVisibility(View.GONE);
                    columnDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    private List<ColumnQuery> columnItemsList = new ArrayList<>();


    /**
     * Shared selection handler for optionPicker; option1 indexes whichever list pickerTarget
     * names.
     */
    OptionPicker.OnOptionSelectedListener pickerListener = new OptionPicker.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int option1, int option2, int option3) {
            if ("columnid".equals(pickerTarget)) {
                columnText.setText(columnNames.get(option1));
                roomInfo.columnid = columnIds.get(option1);
            }
            if ("screentype".equals(pickerTarget)) {
                screenTypeText.setText(screenTypeNames.get(option1));

                // Only landscape shows the background row and its divider; portrait hides them.
                if ("横屏".equals(screenTypeNames.get(option1))) {
                    zbBgLayout.setVisibility(View.VISIBLE);
                    zbBgDivider.setVisibility(View.VISIBLE);
                } else {
                    zbBgLayout.setVisibility(View.GONE);
                    zbBgDivider.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast. On success the method also
     * writes meetPwd, screentype, the background fields and outputrate into roomInfo, so
     * submitAppointment must call it before reading those values.
     */
    private boolean validateInput() {
        if (CommonUtils.isEmpty(roomInfo.channelname) || CommonUtils.isEmpty(roomInfo.coverimgurl) || CommonUtils.isEmpty(roomInfo.wirelessimg)) {
            showToast("请提供完整的标题和图片信息！");
            return false;
        }

        if (roomInfo.channelname.length() < minTitleLength) {
            showToast("直播标题至少12字！");
            return false;
        }

        if (CommonUtils.isEmpty(roomInfo.categoryid)) {
            showToast("请选择分类！");
            return false;
        }


        if (CommonUtils.isEmpty(roomInfo.tagids)) {
            showToast("请选择标签！");
            return false;
        }

        // With the password enabled, an empty or short input fails. A length of 4 or more copies
        // the trimmed text into roomInfo.meetPwd.
        if (meetPwdEnabled) {
            if (CommonUtils.isEmpty(meetingCodeInput.getText().toString().trim())) {
                ToastUtils.showToast(activityContext, "请填写密码");
                return false;
            } else {
                if (pwdLength < 4) {
                    ToastUtils.showToast(activityContext, "请输入4-6位数字密码");
                    return false;
                }

                if (pwdLength >= 4) {
                    roomInfo.meetPwd = meetingCodeInput.getText().toString().trim();
                }
            }
        }


        // The empty branch is the passing case: the input is empty, or the label shows something
        // other than "验证主播". The check fails only when a name is typed but not yet verified.
        if (CommonUtils.isEmpty(assistantIdInput.getText().toString()) || !verifyText.getText().toString().equals("验证主播")) {
        } else {
            showToast("请验证助理主播!");
            return false;
        }
        if (screenTypeText.getText().toString().equals("横屏")) {
            roomInfo.screentype = "0";
        } else {
            roomInfo.screentype = "1";
        }
        // Background data is set only in landscape. "无背景" sends an empty URL but keeps the title.
        if ("0".equals(roomInfo.screentype)) {
            if (!"无背景".equals(zbBgUrlText.getText().toString())) {
                roomInfo.backgroundImg = backgroundImgUrl;
                roomInfo.backgroundImgTitle = backgroundImgTitle;
            } else {
                roomInfo.backgroundImg = "";
                roomInfo.backgroundImgTitle = backgroundImgTitle;
            }
        }

        // Label-to-rate mapping: 超清 gives 30, 高清 gives 20, 标清 gives 10. Any other label leaves the
        // existing outputrate untouched.
        if (videoQualityText.getText().toString().equals("超清")) {
            roomInfo.outputrate = "30";
        } else if (videoQualityText.getText().toString().equals("高清")) {
            roomInfo.outputrate = "20";
        } else if (videoQualityText.getText().toString().equals("标清")) {
            roomInfo.outputrate = "10";
        }
        return true;
    }

    /**
     * One dialog reference shared by the image upload, assistant verification and submit flows.
     * Each flow dismisses the previous dialog before showing a new one.
     */
    private Dialog progressDialog = null;

    /**
     * Uploads the cropped file at clipOutputPath. Success needs both a decodable file and a
     * returned URL that starts with "http:"; for example, a URL beginning with "https:" is
     * reported as a failure and nothing is stored.
     */
    private void uploadImage(final int requestCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activityContext);
        HttpClient2.getInstance().uploadImage(clipOutputPath, new HttpCallback() {

            @Override
            public void onSuccess(final Object o) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String imagePath = (String) o;

                Bitmap bm = BitmapFactory.decodeFile(clipOutputPath);

                if (bm != null && !CommonUtils.isEmpty(imagePath) && imagePath.startsWith("http:")) {
                    showCoverImage(bm, requestCode);
                    // Whitespace and line breaks are removed before the URL is stored.
                    imagePath = imagePath.replaceAll("\\s", "").replace("\n", "");
                    Logger.error("upLoadBitmap", o + "LoadBitmap");
                    Logger.error("upLoadBitmapimagePath", imagePath + "LoadBitmap");

                    // REQ_CLIP_COVER stores the cover URL; any other code stores the wireless
                    // image URL.
                    if (requestCode == REQ_CLIP_COVER) {
                        roomInfo.coverimgurl = imagePath;
                    } else {
                        roomInfo.wirelessimg = imagePath;
                    }
                    showToast("图片上传成功！");
                } else {
                    showToast("图片上传失败！");
                }
            }

            @Override
            public void onFailure2() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("图片上传失败！");
            }
        });
    }

    /**
     * Shows the cropped bitmap in the matching slot and hides that slot's placeholder tips.
     */
    public void showCoverImage(Bitmap bitmap, int requestCode) {
        if (requestCode == REQ_CLIP_COVER) {
            coverImage.setImageBitmap(bitmap);
            coverTipsView.setVisibility(View.GONE);
        } else {
            wirelessImage.setImageBitmap(bitmap);
            wirelessTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Any code other than REQ_CLIP_DETAIL is treated as the title, which validateInput checks for
     * length.
     */
    public void setChannelInfo(int requestCode, String data) {
        if (requestCode == REQ_CLIP_DETAIL) {
            desText.setText(data);
            roomInfo.channeldescribe = data;
        } else {
            titleText.setText(data);
            roomInfo.channelname = data;
        }
    }

    // 调用系统选择器选择图片
    public void openImagePicker(int requestCode) {
        // ACTION_PICK over external images; the result comes back under the given request code.
        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(intent2, requestCode);
    }

    /**
     * Looks up the trimmed name through GetPassportInfo. A returnResult of "100" marks the label
     * as verified and stores the user ID and name; the stored name is what assistantIdWatcher
     * compares against later.
     */
    private void verifyAssistant() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "GetPassportInfo");
        param.put("service", "CompAppAndroid");
        param.put("username", assistantIdInput.getText().toString().trim());

        HttpClient2.getInstance().getWithClass("txycommon", param, PassportResponse.class, new HttpCallback() {

            @Override
            public void onSuccess(final Object object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (object == null) {
                    showToast("验证失败，请重试");
                    return;
                }
                PassportResponse response = (PassportResponse) object;
                if (response != null && response.passportCommonBean != null) {
                    if ("100".equals(response.passportCommonBean.returnResult)) {
                        verifyText.setText("验证成功");
                        verifyText.setTextColor(getResources().getColor(R.color.zb_white));
                        verifyText.setBackgroundResource(R.drawable.zb_solid_red);
                        roomInfo.assistantuserid1 = response.passportCommonBean.userId;
                        roomInfo.assistantusername1 = response.passportCommonBean.userName;
                    } else {
                        showToast("请填写有效的助理主播名!");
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
     * Loads the host profile. bid is sent only when LiveManager is initialized, and the callbacks
     * hide the progress shown here.
     */
    private void loadHostDetail() {
        showProgress();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "GetHostDetail");
        param.put("userid", LiveManager.getInstance().getUserInfo().userid);
        if (LiveManager.getInstance().initialized) {
            param.put("bid", LiveManager.getInstance().channel);
        }
        param.put("service", "CompAppAndroid");
        param.put("deleted", "0");

        HttpClient2.getInstance().getWithClass("txyhost", param, ApiResponse.class, new HttpCallback() {

            @Override
            public void onSuccess(final Object object) {
                hideProgress();
                if (object == null) {
                    showToast("用户信息获取失败，请稍后重试");
                    return;
                }
                ApiResponse response = (ApiResponse) object;
                // Only code "000000" with applystatus "1" continues. A missing or other status
                // shows the no-permission exit dialog, and any other response code shows the
                // network exit dialog.
                if (response != null && "000000".equals(response.code)) {
                    if (response.data == null || CommonUtils.isEmpty(response.data.applystatus) || !"1".equals(response.data.applystatus)) {
                        showExitDialog("您的账号尚未开通直播权限，请联系管理员开通！");
                    } else {
                        hostData = response.data;

                        // These Constants2 values are static and shared beyond this screen. A
                        // missing flag is stored as "-1".
                        if (!CommonUtils.isEmpty(hostData.iscanbindhouse)) {
                            Constants2.canBindHouse = hostData.iscanbindhouse;
                            // 是否可以绑房
                        } else {
                            Constants2.canBindHouse = "-1";
                        }
                        if (!CommonUtils.isEmpty(hostData.isCanRecommendHouse)) {
                            Constants2.canRecommendHouse = hostData.isCanRecommendHouse;
                            // 是否可以设置推荐楼盘
                        } else {
                            Constants2.canRecommendHouse = "-1";
                        }

                        // The recommendation row is hidden only for an explicit "0"; a missing
                        // value leaves it visible.
                        if ("0".equals(hostData.isCanRecommendHouse)) {
                            recommendLayout.setVisibility(View.GONE);
                        } else {
                            recommendLayout.setVisibility(View.VISIBLE);
                        }

                        if (!CommonUtils.isEmpty(hostData.iscityfresh)) {
                            Constants2.cityListVersion = hostData.iscityfresh;
                        }

                        // A non-numeric definition is caught here, leaving the previous
                        // Constants2.definition in place.
                        try {
                            if (!CommonUtils.isEmpty(hostData.definition)) {
                                Constants2.definition = Integer.parseInt(hostData.definition);
                                // 主播画质
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The project row is visible only when canBindHouse is exactly "1", which
                        // includes the "-1" default case being hidden.
                        if ("1".equals(Constants2.canBindHouse)) {
                            loupanLayout.setVisibility(View.VISIBLE);
                        } else {
                            loupanLayout.setVisibility(View.GONE);
                        }

                        if (!CommonUtils.isEmpty(hostData.hosttypeid) && "1".equals(hostData.hosttypeid)) {
                            Constants2.isSpecialHostType = true;
                        } else {
                            Constants2.isSpecialHostType = false;
                        }

                        if (!CommonUtils.isEmpty(hostData.isYy)) {
                            Constants2.isYy = hostData.isYy;
                        }


                        Constants2.serviceSupportText = hostData.servicesupporttxt;
                        // Either the support text or the bottom divider is shown, never both.
                        if (!CommonUtils.isEmpty(Constants2.serviceSupportText)) {
                            serviceSupportText.setVisibility(View.VISIBLE);
                            serviceSupportText.setText(Constants2.serviceSupportText);
                            bottomDivider.setVisibility(View.GONE);
                        } else {
                            bottomDivider.setVisibility(View.VISIBLE);
                            serviceSupportText.setVisibility(View.GONE);
                        }
                        // Called last, after all host flags are applied, so roomInfo and the
                        // column items exist only after a successful load.
                        initData();
                    }
                } else {
                    showExitDialog("网络不给力，请稍后再试！");
                }

            }

            @Override
            public void onFailure2() {
                // Network failure shows the same exit dialog, which finishes this screen.
                showExitDialog("网络不给力，请稍后再试！");
                hideProgress();
            }
        });
    }

    /**
     * Builds the CreateLVBChannel parameters from roomInfo, hostData and the current user after
     * validateInput has passed and finalized roomInfo.
     */
    private void submitAppointment() {
        if (!validateInput()) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "CreateLVBChannel");
        param.put("service", "CompAppAndroid");
        param.put("categoryid", roomInfo.categoryid);
        param.put("channelname", roomInfo.channelname);
        param.put("channeldescribe", roomInfo.channeldescribe);
        param.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        // Both timestamps must be non-zero. Each time is built from index 0 unpadded, followed by
        // indices 1 to 4 padded to two digits and a trailing "00". With indices 1 to 4 holding 5,
        // 3, 9 and 7, the value ends in "0503090700".
        if (startTime != 0 && endTime != 0) {
            int[] startTimeField = CommonUtils.splitDateTime(new Date(startTime));
            int[] endTimeField = CommonUtils.splitDateTime(new Date(endTime));
            String start = startTimeField[0] + String.format("%02d", startTimeField[1]) + String.format("%02d", startTimeField[2]) + String
                    .format("%02d", startTimeField[3]) + String.format("%02d", startTimeField[4]) + "00";
            String end = endTimeField[0] + String.format("%02d", endTimeField[1]) + String.format("%02d", endTimeField[2]) + String.format("%02d", endTimeField[3]) + String
                    .format("%02d", endTimeField[4]) + "00";
            param.put("starttime", start);
            param.put("endtime", end);
        } else {
            param.put("isliveimmediately", "1");
        }

        // multitype defaults to "1" when roomInfo has none.
        param.put("multitype", CommonUtils.isEmpty(roomInfo.multitype) ? "1" : roomInfo.multitype); // 直播类型
        param.put("coverimgurl", roomInfo.coverimgurl);

        param.put("createuserid", LiveManager.getInstance().getUserInfo().userid);
        param.put("createIp", "127.0.0.1");
        param.put("hostusername", LiveManager.getInstance().getUserInfo().username);
        param.put("wirelessimg", roomInfo.wirelessimg);
        param.put("type", roomInfo.type);
        // Negative column IDs are sent as "0".
        if (Integer.parseInt(roomInfo.columnid) >= 0)
            param.put("columnid", roomInfo.columnid);
        else
            param.put("columnid", "0");
        param.put("tagids", roomInfo.tagids);
        param.put("tagnames", roomInfo.tagnames);
        param.put("ifimcheck", CommonUtils.isEmpty(roomInfo.ifimcheck) ? "0" : roomInfo.ifimcheck);
        param.put("groupid", hostData.groupid);
        param.put("groupname", hostData.groupname);
        param.put("hostrealname", hostData.realname);
        param.put("screentype", roomInfo.screentype);
        if (!CommonUtils.isEmpty(recommendJson))
            param.put("recommendJson", recommendJson);
        if (!CommonUtils.isEmpty(projJson))
            param.put("houseJson", projJson);

        if (LiveManager.getInstance().initialized) {
            param.put("bid", LiveManager.getInstance().channel);
        }

        if ("0".equals(roomInfo.screentype)) {
            param.put("backgroundImg", CommonUtils.isEmpty(roomInfo.backgroundImg) ? "" : roomInfo.backgroundImg);
            param.put("backgroundImgTitle", roomInfo.backgroundImgTitle);
        }
        if (!CommonUtils.isEmpty(roomInfo.activityIds)) {
            param.put("activityIds", roomInfo.activityIds);
        }

        param.put("isTest", roomInfo.isTest);
        param.put("isMirrorMode", roomInfo.isMirrorMode);
        param.put("outputrate", roomInfo.outputrate);

        // Future mode replaces the host's city with a fixed city ID and the name "未来".
        if (isFutureLive) {
            param.put("cityid", "636");
            param.put("cityname", "未来");
        } else {
            param.put("cityid", roomInfo.cityid);
            param.put("cityname", roomInfo.cityname);
        }

        // Assistant IDs are sent only when the label shows a successful verification.
        if (verifyText.getText().toString().equals("验证成功")) {
            param.put("assistantuserid1", roomInfo.assistantuserid1);
            param.put("assistantusername1", roomInfo.assistantusername1);
        }

        // Only liveType 1001 marks a meeting; the password is added only while the toggle is on.
        if (liveType == 1001) {
            param.put("isMeeting", "1");

            if (meetPwdEnabled) {
                param.put("meetPwd", meetingCodeInput.getText().toString().trim());
            }
        } else {
            param.put("isMeeting", "0");
        }


        // The media ID and warm image are sent only if their uploads have already finished; an
        // upload still running at submit time is left out of the request.
        if (!CommonUtils.isEmpty(mediaId)) {
            param.put("mediaid", mediaId);
        }

        if (!CommonUtils.isEmpty(warmImgUrl)){
            param.put("warmimg", warmImgUrl);
        }

        if (isFutureLive) {
            postAppointment(param);
        } else {
            // The title check reports through an Observable. Non-Boolean values are ignored. False
            // switches testToggle on, whose listener sets isFutureLive and isTest "1" and clears
            // recommendations, and nothing is posted; a later submit then skips this check.
            Observable result = LiveNodeHelper.checkLiveTitle(this, roomInfo.channelname);
            result.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (!(arg instanceof Boolean)) {
                        return;
                    }
                    if (!((Boolean) arg)) {
                        testToggle.setChecked(true);
                        return;
                    }
                    postAppointment(param);
                }
            });
        }

    }

    /**
     * Sends the request to the txylive endpoint and shows one of two success dialogs, or a toast
     * with the server message when one is present.
     */
    private void postAppointment(HashMap<String, String> param) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activityContext);

        HttpClient2.getInstance().getWithClass("txylive", param, RecommendResponse.class, new HttpCallback() {
            @Override
            public void onSuccess(final Object object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (object == null) {
                    showToast("预约失败，请重试");
                    return;
                }
                RecommendResponse response = (RecommendResponse) object;
                if (response != null) {
                    if ("000000".equals(response.code)) {
                        // A startTime of 0 means an immediate broadcast. The response message is
                        // passed on as the live ID for LoadingActivity; a booked time shows the
                        // booking dialog instead.
                        if (startTime == 0) { // 创建成功提醒弹窗
                            showCreateSuccessDialog(response.message);
                        } else {
                            getStatusBarColor();
                        }
                    } else {
                        if (!CommonUtils.isEmpty(response.message)) {
                            showToast(response.message);
                        } else {
                            showToast("预约失败，请重试");
                        }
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
     * Non-cancelable dialog. Its button opens the login screen when LiveManager is not
     * initialized, then finishes this screen either way.
     */
    public void showExitDialog(String message) {
        CommonDialog dialog = new CommonDialog.Builder(activityContext).setMessage(message)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        if (!LiveManager.getInstance().initialized) {
                            startActivityWithAnim(new Intent(activityContext, LoginActivity.class));
                        }
                        finish();
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Stores the live ID in Constants2 before starting LoadingActivity, then closes this screen.
     */
    public void showCreateSuccessDialog(final String liveId) {
        CommonDialog dialog = new CommonDialog.Builder(activityContext).setTitle("创建成功").setMessage("如需要添加或者修改推荐请前往‘我的直播’在编辑直播中操作")
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Intent intent = new Intent();
                        intent.setClass(activityContext, LoadingActivity.class);
                        Constants2.liveId = liveId;
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Despite its name, this shows the booking-success dialog, whose button sets RESULT_OK and
     * finishes.
     */
    public void getStatusBarColor() {
        CommonDialog dialog = new CommonDialog.Builder(activityContext).setTitle("预约成功").setMessage("如需要添加或者修改推荐请前往‘我的直播’在编辑直播中操作")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Returns the first index whose text equals val, or 0 when none matches; an empty label
     * therefore preselects the first entry.
     */
    public int indexOfText(List<String> list, String val) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(val)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Validates the picked video, shows its thumbnail, uploads that thumbnail as the warm image,
     * and starts the video upload. The earlier media ID and warm image URL are cleared even when
     * the new video is then rejected.
     */
    private void handleVideoUri(Uri uri) {
        // 每次上传都是新的，需要清空发布需要的参数
        warmImgUrl = null;
        mediaId = null;
        Cursor cursor = null;
        try {
            // Columns are looked up by name with getColumnIndexOrThrow. A missing column throws
            // into the catch below, so no upload starts.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATA, MediaStore.Video.Media
                    .DURATION, MediaStore.Video.Media.RESOLUTION}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Logger.debug("videolog", " duration " + duration + " //" + (duration / 1000));
                // The limit is in milliseconds: 60000 passes and 60001 is rejected.
                if (duration > 60000L) {
                    ToastUtils.showToast(activityContext, "只能选择60s内的视频");
                    return;
                }
                videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                Logger.debug("videolog", "videoPath " + videoPath + " //" + uri.toString());

                // The full-screen thumbnail is made from the file path; without a thumbnail the
                // pick is rejected.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), MediaStore.Video.Thumbnails
                        .FULL_SCREEN_KIND);
                if (bitmap == null) {
                    ToastUtils.showToast(activityContext, "视频封面获取失败，请重新选择");
                    return;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float i = 0;
                // Width divided by height must exceed 1. For example, 1280 by 720 gives about 1.78
                // and passes, 720 by 1280 gives 0.5625, and a square gives 1.0; both of these are
                // rejected. A zero height skips the check.
                if (h > 0) {
                    i = w * 1.0f / h;

                    Logger.debug("videolog", "width " + w + " //" + h + " //" + i);
                    //若视频宽度小于等于高度，则提示请使用横屏
                    if (i <= 1) {
                        ToastUtils.showToast(activityContext, "请上传横屏的视频");
                        return;
                    }
                }

                videoCoverView.setImageBitmap(bitmap);

                // The thumbnail is cached to a file and uploaded in the background. warmImgUrl is
                // set on success, while a failure is only logged.
                File file = MediaFileUtils.saveBitmapToCache(this, bitmap);
                if (file != null && file.exists()) {
                    HttpClient2.getInstance().uploadImage(file.getPath(), new HttpCallback() {
                        @Override
                        public void onSuccess(final Object o) {
                            String imagePath = (String) o;
                            if (!CommonUtils.isEmpty(imagePath)) {
                                Logger.error("videolog", "uploadVideo a imagePath " + imagePath);
                                imagePath = imagePath.replaceAll("\\s", "").replace("\n", "");
                                Logger.error("videolog", "uploadVideo b imagePath " + imagePath);
                            }
                            warmImgUrl = imagePath;
                        }

                        @Override
                        public void onFailure2() {
                            Logger.error("videolog", "onReqFailed ");
                        }
                    });


                }


                // The placeholder is swapped for the progress layer before the upload starts.
                defaultVideoLayout.setVisibility(View.GONE);
                videoProgressView.setVisibility(View.VISIBLE);
                videoProgressView.setLayerViewType(2);

                // Progress callbacks make the video row non-clickable, and success or failure
                // makes it clickable again; only success stores the media ID.
                uploadTask = new VideoUploadTask(new VideoUploadTask.UploadCallback() {
                    @Override
                    public void onSuccess(String media) {
                        videoLayout.setClickable(true);
                        mediaId = media;

                    }

                    @Override
                    public void onFail(String msg) {
                        Logger.debug("videolog", "onUploadException " + msg);
                        videoLayout.setClickable(true);
                    }

                    @Override
                    public void onProgress(int progress) {
                        videoLayout.setClickable(false);
                        videoProgressView.setStatusText("视频上传中");
                        videoProgressView.setProgress(progress);
                        Logger.debug("videolog", "视频上传中 " + progress);

                    }
                });
                // Runs on the thread pool executor, so it does not queue behind other AsyncTasks.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPath);
            }
        } catch (Exception e) {
            Logger.debug("videolog", "ee " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including the early returns for the duration,
            // thumbnail and ratio checks.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
