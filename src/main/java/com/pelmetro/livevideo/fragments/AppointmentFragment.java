/*
 * Collects the settings for a scheduled or immediate live broadcast in one LiveRoomInfo and
 * submits them as a "CreateLVBChannel" request. setUserProfile must be called before onCreateView,
 * because refreshView returns early without a profile, and only refreshView (through initData)
 * creates liveInfo, which most listeners dereference. Each form row opens a picker or a
 * sub-activity from clickListener under its own request code, and onActivityResult writes the
 * result back into liveInfo or the JSON fields. The start button runs createChannel: checkParams
 * validates and normalises liveInfo, the parameter map is built, the title is optionally checked,
 * and submitLive sends the request.
 */
package com.pelmetro.livevideo.fragments;

import com.zalnelia.app.base.view.CommonDialog;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.http.GsonUtils;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.ColumnQuery;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.PassportResponse;
import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.activity.AppointmentStep2Activity;
import com.pelmetro.livevideo.activity.BindProjActivity;
import com.pelmetro.livevideo.activity.ClipPictureActivity;
import com.pelmetro.livevideo.activity.CreateChannelNameActivity;
import com.pelmetro.livevideo.activity.LoadingActivity;
import com.pelmetro.livevideo.activity.RecommendActivity;
import com.pelmetro.livevideo.activity.ResolutionSettingActivity;
import com.pelmetro.livevideo.activity.SJListActivity;
import com.pelmetro.livevideo.activity.SelectBGActivity;
import com.pelmetro.livevideo.activity.SelectCategoryAndTagActivity;
import com.pelmetro.livevideo.activity.SelectPromotionActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ImageLoadCallback;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.utils.VideoUploadTask;
import com.pelmetro.livevideo.view.MyLayerView;
import com.pelmetro.livevideo.view.PickerView.OptionPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 预约视频直播页面
 */
public class AppointmentFragment extends BaseFragment {

    /**
     * View references looked up from rootView in initViews; they are null until onCreateView has
     * run, so refreshView and the listeners depend on that order.
     */
    ImageView coverImage, wirelessImage;
    RelativeLayout coverLayout, coverTips, wirelessLayout, wirelessTips, channelNameLayout, liveTimeLayout, descLayout,
            typeLayout, columnTypeLayout, categoryLayout, activitysLayout, screenTypeLayout, videoQualityLayout,
            backgroundLayout, markLayout;
    TextView titleText, liveTimeText, descText, typeText, columnTypeText, categoryText, screenTypeText,
            screenTypeTipText, videoQualityText, backgroundText, markText;
    ImageView typeArrow, columnArrow;
    TextView activityText;
    View columnTypeDivider, backgroundDivider, typeDivider, bottomDivider;
    TextView serviceSupportText;

    ToggleButton testToggle, mirrorToggle;
    EditText assistantEdit;
    TextView verifyText;
    Button startButton;

    /**
     * Created by initData, so it stays null when refreshView returned early for a missing profile;
     * every picker result and toggle listener writes into it, and createChannel reads it to build
     * the request.
     */
    public LiveRoomInfo liveInfo;//直播间信息
    /**
     * Set through setUserProfile; refreshView needs it to seed the city, privileges, title and
     * images, and the click branches for activities, binding and recommending read its group and
     * city names.
     */
    public ApiResponse.UserProfile userProfile;//主播本身信息
    public HostPrivilege hostPrivilege;

    /**
     * Parallel to columnIds: index i in both lists refers to the same column privilege, filled by
     * initTypeOptions from privileges whose columnid is above 0, and both optionSelectedListener
     * and the type picker read the two lists with one index.
     */
    public ArrayList<String> columnNames = new ArrayList<>();//"栏目预约" POP窗口中的栏目名称列表
    public ArrayList<String> columnIds = new ArrayList<>();//"栏目预约" POP窗口中的栏目id列表

    /**
     * Filled by initData with "竖屏" at index 0 and "横屏" at index 1; only the text "横屏" is treated
     * as landscape, both by the option listener and by checkParams.
     */
    ArrayList<String> screenTypes = new ArrayList<>();//"屏幕类型" POP窗口中的屏幕类型列表
    ArrayList<String> extraItems = new ArrayList<>();

    String imageTypes = "image/jpeg,image/png,image/jpg";
    View rootView;
    Context context;
    /**
     * The one optionPicker serves both the column row and the screen-type row, so this value, set
     * when the picker opens, tells optionSelectedListener which list the chosen index belongs to.
     */
    String pickerTarget;//当前弹出窗口对应的选择项："columnid" 或 "screentype"
    /**
     * A fresh temp path is created for each picked image; ClipPictureActivity gets it as the
     * output path, and uploadImage later decodes and uploads the file found there.
     */
    String clipImagePath = "";//选择图片后剪切生成图片的路径;
    ImageButton closeButton;

    private ArrayList<String> typeNames;//直播类型名称列表
    /**
     * typePicker is only built when there is more than one live type, so it may be null;
     * optionPicker is created in initListeners and reused for columns and screen types.
     */
    private OptionPicker typePicker, optionPicker;//typePicker ——选择直播类型，optionPicker ——选择栏目和屏幕类型

    private RelativeLayout bindProjectLayout;//绑定楼盘条目
    private LinearLayout recommendLayout; //推荐楼盘条目
    private ImageView recommendTag, projectTag;//recommendTag->选择推荐楼盘是否有icon、 projectTag->绑定楼盘是否有icon
    /**
     * Comes back from BindProjActivity (request 10) and is passed to it again when that screen is
     * reopened; it is sent as "houseJson" only when non-empty, and the test toggle clears it.
     */
    private String houseJson;//直播使用到的相关楼盘的基本信息，作为参数值
    /**
     * Returned by RecommendActivity (request 11), passed back to it on reopen, and sent as
     * "recommendJson" when non-empty; an empty value fails checkParams when isFixed is "1".
     */
    private String recommendJson;//直播使用到的相关楼盘的推荐信息，作为参数值
    /**
     * JSON list of only those recommended items whose recommendType is "1" or "4"; SJListActivity
     * can only be opened while it is non-empty, and it is rebuilt from scratch on every request 11
     * result.
     */
    private String markableJson;
    /**
     * newcode of the project marked through SJListActivity; a new recommendation list that no
     * longer contains this code as a substring clears the mark.
     */
    private String markedNewcode;//标记楼盘code
    /**
     * Returned by SelectBGActivity (request 100); checkParams copies them into liveInfo only when
     * the screen type is landscape.
     */
    private String backgroundImgUrl, backgroundImgTitle;//直播背景图片地址和标题
    private LinearLayout meetingCodeLayout;
    private EditText meetingCodeEdit;
    private ToggleButton meetingCodeToggle;
    private ImageView screenTypeArrow;
    /**
     * Follows testToggle; when true, the binding and recommendation screens and the request use
     * the "未来" city instead of the profile city, and the title check is skipped.
     */
    boolean isTest = false;//是否测试直播
    /**
     * Live type options shown by typePicker; initTypeOptions always inserts "个人直播" at index 0, and
     * the indexes line up with typeNames.
     */
    private List<ColumnQuery> typeOptions = new ArrayList<>();//直播类型列表
    private TextView assistantLabel;
    /**
     * meetingCodeEnabled follows meetingCodeToggle and makes checkParams demand a password;
     * meetingCodeEdited limits the focus-loss warning to a field the user has entered since the
     * last check.
     */
    private boolean meetingCodeEnabled = false;
    private boolean meetingCodeEdited = false;//密码框是否编辑过
    /**
     * Latest text length recorded by the password watcher; the focus listener and checkParams
     * reject values shorter than 4.
     */
    private int meetingCodeLength;//内容长度
    /**
     * Set by VideoUploadTask on success and sent as "mediaid"; loadVideoFromUri resets it before
     * each new video, so an earlier upload is not reused.
     */
    private String mediaId;
    private String videoPath;
    /**
     * URL of the uploaded video thumbnail, sent as "warmimg"; reset together with mediaId when a
     * new video is picked.
     */
    private String warmImageUrl;
    private RelativeLayout defaultVideoLayout;
    private RelativeLayout videoLayout;
    private ImageView videoCover;
    private ImageView videoAdd;
    private MyLayerView videoProgressLayer;
    private VideoUploadTask videoUploadTask;
    /**
     * Milliseconds returned by AppointmentStep2Activity; 0 means no time was chosen, which makes
     * createChannel send "isliveimmediately", and a startTime of 0 makes submitLive show the
     * create dialog instead of the appointment dialog.
     */
    private long startTime;
    private long endTime;//选取的直播起止时间

    /**
     * 直播类型，1001为会议直播
     */
    private int liveType = 1000;
    /**
     * Read from the "isShowScreenTypeTip" argument by readArguments; initViews uses it to show or
     * hide the screen type tip, so it must be read before initViews.
     */
    private boolean showScreenTypeTip = true;//是否显示转屏提示
    /**
     * The assistant name is cut to this many characters by assistantWatcher.
     */
    private int maxAssistantLength = 20;
    private int defaultMaxLength = 12;

    /**
     * One listener for every clickable row, dispatching on view id; each branch that starts an
     * activity uses a request code that onActivityResult matches, so changing a code here means
     * changing it there too.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // A new Intent is built on every click; only the branches that launch an activity set
            // its class and extras.
            Intent intent = new Intent();
            if (id == R.id.btn_close) {
                confirmExit();
            } else if (id == R.id.rl_activitys)//选择活动
            {
                intent.setClass(context, SelectPromotionActivity.class);
                intent.putExtra("group", userProfile.groupname);
                intent.putExtra("city", userProfile.cityname);
                intent.putExtra("activityId", liveInfo.activityIds);
                startActivityForResult(intent, 601);
            } else if (id == R.id.rl_video_quality) {
                intent.setClass(context, ResolutionSettingActivity.class);
                intent.putExtra("resolutiontag", liveInfo.outputrate);
                startActivityForResult(intent, 600);
            }//选择直播背景
            else if (id == R.id.rl_zbbg) {
                intent.setClass(context, SelectBGActivity.class);
                intent.putExtra("selectImgtitle", backgroundImgTitle);
                intent.putExtra("selectImgUrl", backgroundImgUrl);
                startActivityForResult(intent, 100);
            }//绑定楼盘
            else if (id == R.id.rl_loupan) {
                intent.setClass(context, BindProjActivity.class);
                intent.putExtra("fromTag", "appointment");
                intent.putExtra("zhiboid", "");
                // In test mode the city passed is the literal "未来", matching the city
                // createChannel sends for test broadcasts; choices made earlier are cleared
                // whenever the toggle changes.
                if (isTest) {
                    intent.putExtra("zhibocity", "未来");
                } else {
                    intent.putExtra("zhibocity", userProfile.cityname);
                }

                intent.putExtra("projList", houseJson);
                startActivityForResult(intent, 10);
            }//直播封面
            else if (id == R.id.rl_cover) {
                // When the storage permissions are already held the picker opens at once;
                // otherwise onRequestPermissionsResult opens it for request 300 once they are
                // granted. The same pattern is used with 301 below and with 302 for video.
                if (PermissionUtils.checkAndRequestPermissions(AppointmentFragment.this, context, new String[]{Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                    pickImage(300);
                }
            }
            else if (id == R.id.rl_wireless) {
                if (PermissionUtils.checkAndRequestPermissions(AppointmentFragment.this, context, new String[]{Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 301, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                    pickImage(301);
                }
            }//直播描述
            else if (id == R.id.rl_des) {
                intent.setClass(context, CreateChannelNameActivity.class);
                // The current text is passed as "data" so the editor opens pre-filled; "flag" 1
                // marks the description and 2 the title, and the request codes 400 and 401 let
                // applyChannelText pick the field.
                if (!CommonUtils.isEmpty(descText.getText().toString())) {
                    intent.putExtra("data", descText.getText().toString());
                }

                intent.putExtra("flag", 1);
                startActivityForResult(intent, 400);
            }
            //直播标题
            else if (id == R.id.rl_channelname) {
                intent.setClass(context, CreateChannelNameActivity.class);
                if (!CommonUtils.isEmpty(titleText.getText().toString())) {
                    intent.putExtra("data", titleText.getText().toString());
                }

                intent.putExtra("flag", 2);
                startActivityForResult(intent, 401);
            }//直播时间
            else if (id == R.id.rl_live_time) {
                // The current times are passed along so the time screen can show them; both are 0
                // until a time has been chosen.
                intent.setClass(context, AppointmentStep2Activity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, 701);
            }//直播类型
            else if (id == R.id.rl_type) {
                typePicker.show();
            }
            // Opens the shared optionPicker on the column list; findIndex preselects the entry
            // matching the current label, or index 0 when the label is not in the list.
            // pickerTarget is only read when the user confirms, so setting it after show() is
            // enough.
            if (id == R.id.rl_column_type) {
                optionPicker.setPicker(columnNames);
                optionPicker.setSelectOptions(findIndex(columnNames, columnTypeText.getText().toString()));
                optionPicker.setCyclic(false);
                optionPicker.setCancelable(true);
                optionPicker.show();
                pickerTarget = "columnid";

            } else if (id == R.id.rl_categoryid) {
                intent.setClass(context, SelectCategoryAndTagActivity.class);
                // Without a profile the category screen opens with no current selection; the
                // result comes back under request 500.
                if (userProfile != null) {
                    intent.putExtra("groupid", userProfile.groupid);
                    intent.putExtra("cid", liveInfo.categoryid);
                    intent.putExtra("tid", liveInfo.tagids);
                    intent.putExtra("type", liveInfo.type);
                }

                startActivityForResult(intent, 500);
            } else if (id == R.id.rl_screentype)//选择屏幕类型
            {
                // Same shared picker, now on screenTypes; with the label "横屏" findIndex preselects
                // index 1.
                optionPicker.setPicker(screenTypes);
                optionPicker.setSelectOptions(findIndex(screenTypes, screenTypeText.getText().toString()));
                optionPicker.setCyclic(false);
                optionPicker.setCancelable(true);
                optionPicker.show();
                pickerTarget = "screentype";
            } else if (id == R.id.tv_verify)//验证助理主播
            {
                // The label text is the verification state: "验证主播" means unverified and "验证成功"
                // verified, so a click while verified does nothing.
                if (verifyText.getText().toString().equals("验证成功")) {
                    return;
                }
                // The request is only sent from the unverified state with a non-empty name; any
                // other case, such as an empty field, only shows the hint toast.
                if (verifyText.getText().toString().equals("验证主播") && !CommonUtils.isEmpty(assistantEdit.getText().toString())) {
                    verifyAssistant();
                } else {
                    showToast("请填写有效的助理主播名!");
                }
            } else if (id == R.id.btn_start)//开始直播
            {
                createChannel();
            }
            else if (id == R.id.rl_video)//上传视频
            {
                if (PermissionUtils.checkAndRequestPermissions(AppointmentFragment.this, context, new String[]{Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 302, "")) {
                    // The picked video comes back under request 10002 and is handled by
                    // loadVideoFromUri.
                    Intent intentVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // 设置影片类型 > 可以设置成 image/*  设置图片
                    intentVideo.setType("video/*");
                    startActivityForResult(intentVideo, 10002);
                }
            } else if (id == R.id.ll_recommend)//推荐楼盘
            {
                intent.setClass(context, RecommendActivity.class);
                //标记来用哪个推荐楼盘的Activity
                intent.putExtra("from", "appointment");
                //判断是往未来发布还是在当前频道发布
                if (isTest) {
                    intent.putExtra("recommendCity", "未来");
                } else {
                    intent.putExtra("recommendCity", userProfile.cityname);
                }

                intent.putExtra("zhiboId", "");
                intent.putExtra("recommendList", recommendJson);
                startActivityForResult(intent, 11);
            } else if (id == R.id.rl_sj)//绑定标记楼盘
            {
                // markableJson is only filled after a recommendation result containing items of
                // type "1" or "4", so a marked location can only be chosen among those items.
                if (!CommonUtils.isEmpty(markableJson)) {
                    intent.setClass(context, SJListActivity.class);
                    intent.putExtra("jsonString", markableJson);
                    startActivityForResult(intent, 12);
                } else {
                    ToastUtils.showToast(context, "请先添加推荐楼盘/小区");
                }
            }
        }
    };

    /**
     * Watches the assistant name so that a verified name which is changed must be verified again,
     * and caps its length.
     */
    private TextWatcher assistantWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a name different from the verified assistantusername1 resets the label, so
            // editing the text back to the verified name keeps it verified.
            if (verifyText.getText().toString().equals("验证成功") &&
                    !assistantEdit.getText().toString().equals(liveInfo.assistantusername1)) {
                verifyText.setText("验证主播");
                verifyText.setTextColor(context.getResources().getColor(R.color.zb_main_color));
                verifyText.setBackgroundResource(R.drawable.zb_bg_rect_transparent_main_color_5dp);
            }
            // Truncating calls setText, which fires this watcher again with exactly
            // maxAssistantLength characters, so the nested call does not truncate again; a pasted
            // 25-character name keeps its first 20 with the cursor at the end.
            if (editable.length() > maxAssistantLength) {
                showToast("已超出最大字数限制！");
                assistantEdit.setText(assistantEdit.getText().toString().substring(0, maxAssistantLength));
                assistantEdit.setSelection(maxAssistantLength);
            }
        }
    };

    /**
     * index1 indexes the list the shared picker was last given, and pickerTarget tells which list
     * that was.
     */
    OptionPicker.OnOptionSelectedListener optionSelectedListener = new OptionPicker.OnOptionSelectedListener() {
        public void onOptionSelected(int index1, int index2, int index3) {
            // Column choice: the label and liveInfo.columnid are taken from the parallel lists at
            // the same index.
            if ("columnid".equals(pickerTarget)) {
                columnTypeText.setText(columnNames.get(index1));
                liveInfo.columnid = columnIds.get(index1);
            }

            if ("screentype".equals(pickerTarget)) {
                screenTypeText.setText(screenTypes.get(index1));
                // Only landscape shows the background row; checkParams likewise applies the
                // background only for landscape.
                if ("横屏".equals(screenTypes.get(index1))) {
                    backgroundLayout.setVisibility(View.VISIBLE);
                    backgroundDivider.setVisibility(View.VISIBLE);
                } else {
                    backgroundLayout.setVisibility(View.GONE);
                    backgroundDivider.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The call order matters: readArguments sets liveType and showScreenTypeTip, which initViews
     * reads; initViews must find the views before refreshView fills them; initListeners creates
     * optionPicker, which the column and screen-type rows use.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.zb_fragment_appintment, null);
        readArguments();
        initViews();
        refreshView();
        initListeners();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored here, before onCreateView runs, and serves as the context
        // for pickers, dialogs and toasts throughout.
        this.context = getActivity();
    }

    public void confirmExit() {
        // Unsaved data is assumed as soon as a cover, a wireless image or a title is set in
        // liveInfo; only then is a confirmation dialog shown instead of finishing at once.
        if (liveInfo != null && (!CommonUtils.isEmpty(liveInfo.coverimgurl) || !CommonUtils.isEmpty(liveInfo.wirelessimg) || !CommonUtils
                .isEmpty(liveInfo.channelname))) {
            DialogUtils.showConfirmDialog(getActivity(), "提示", "您填写的信息还未保存，确认退出预约？", "确定", "取消");
        } else {
            getActivity().finish();
        }
    }

    public boolean handleBackPressed() {
        // Open pickers are closed in every case; the return value tells the caller whether the
        // back press was consumed by showing the exit confirmation (true) or should proceed
        // (false).
        if (typePicker != null && typePicker.isShowing()) {
            typePicker.dismiss();
        }

        if (optionPicker != null && optionPicker.isShowing()) {
            optionPicker.dismiss();
        }

        if (liveInfo != null && (!CommonUtils.isEmpty(liveInfo.coverimgurl) || !CommonUtils.isEmpty(liveInfo.wirelessimg) || !CommonUtils
                .isEmpty(liveInfo.channelname))) {
            DialogUtils.showConfirmDialog(getActivity(), "提示", "您填写的信息还未保存，确认退出预约？", "确定", "取消");
            return true;
        }

        return false;
    }

    private void readArguments() {
        // Without arguments the defaults stay: liveType 1000 and the screen type tip shown.
        if (getArguments() != null) {
            liveType = getArguments().getInt("liveType", 1000);
            showScreenTypeTip = getArguments().getBoolean("isShowScreenTypeTip", true);
        }
    }

    //传入主播信息
    public void setUserProfile(ApiResponse.UserProfile userProfile) {
        // Must be called before the view is created, or refreshView must be called again
        // afterwards, since refreshView does nothing while this is null.
        this.userProfile = userProfile;
    }

    /**
     * 刷新界面
     */
    public void refreshView() {
        // Without a profile nothing is initialised, including liveInfo, so the form cannot be used
        // until a profile is set and refreshView runs again.
        if (userProfile == null) {
            return;
        }

        // Profile flags are copied into static Constants2 fields, with "-1" standing for a missing
        // value, so other screens see the same settings.
        if (!CommonUtils.isEmpty(userProfile.isCanRecommendHouse)) {
            Constants2.canRecommendHouse = userProfile.isCanRecommendHouse;
        } else {
            Constants2.canRecommendHouse = "-1";
        }

        if (!CommonUtils.isEmpty(userProfile.iscanbindhouse)) {
            Constants2.canBindHouse = userProfile.iscanbindhouse;
        } else {
            Constants2.canBindHouse = "-1";
        }

        if (!CommonUtils.isEmpty(userProfile.iscityfresh)) {
            Constants2.cityListVersion = userProfile.iscityfresh;
        }

        // An unparsable definition keeps the previous Constants2.definition.
        try {
            if (!CommonUtils.isEmpty(userProfile.definition)) {
                Constants2.definition = Integer.parseInt(userProfile.definition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The bind project row is shown only when Constants2.canBindHouse is "1".
        if ("1".equals(Constants2.canBindHouse)) {
            bindProjectLayout.setVisibility(View.VISIBLE);
        } else {
            bindProjectLayout.setVisibility(View.GONE);
        }

        // The recommend row is hidden only for an exact "0"; an empty or unknown value keeps it
        // visible, unlike the bind row, which needs an exact "1".
        if ("0".equals(userProfile.isCanRecommendHouse)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
        }


        // Constants2.isZhuBoOrAdmin is true only when hosttypeid is "1".
        if (!CommonUtils.isEmpty(userProfile.hosttypeid) && "1".equals(userProfile.hosttypeid)) {
            Constants2.isZhuBoOrAdmin = true;
        } else {
            Constants2.isZhuBoOrAdmin = false;
        }

        if (!CommonUtils.isEmpty(userProfile.isYy)) {
            Constants2.isYy = userProfile.isYy;
        }

        // Assigned even when the profile value is empty, so an earlier text is replaced; the
        // divider and the support text are shown alternately.
        Constants2.serviceSupportText = userProfile.servicesupporttxt;
        if (!CommonUtils.isEmpty(Constants2.serviceSupportText)) {
            serviceSupportText.setVisibility(View.VISIBLE);
            serviceSupportText.setText(Constants2.serviceSupportText);
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
            serviceSupportText.setVisibility(View.GONE);
        }

        // initData creates liveInfo here; the title and image code below writes into it, so it
        // must come after this call.
        initData();


        if (!CommonUtils.isEmpty(userProfile.channelName)) {
            titleText.setText(userProfile.channelName);
            liveInfo.channelname = userProfile.channelName;
        }

        // The profile's cover URL is copied into liveInfo only when the image actually loads, so a
        // failed load leaves coverimgurl empty and checkParams still asks for a cover.
        if (!CommonUtils.isEmpty(userProfile.coverImgUrl)) {
            MediaHelper.displayImage3(userProfile.coverImgUrl, coverImage, new ImageLoadCallback() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    coverTips.setVisibility(View.GONE);
                    liveInfo.coverimgurl = userProfile.coverImgUrl;
                }
            });
        }

        // Same rule for the wireless image: wirelessimg is filled only after a successful load.
        if (!CommonUtils.isEmpty(userProfile.wirelessImg)) {
            MediaHelper.displayImage3(userProfile.wirelessImg, wirelessImage, new ImageLoadCallback() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    wirelessTips.setVisibility(View.GONE);
                    liveInfo.wirelessimg = userProfile.wirelessImg;
                }
            });
        }
    }

    private void initViews() {
        closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);
        defaultVideoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_default_video);
        videoCover = (ImageView) rootView.findViewById(R.id.iv_video_cover);
        videoAdd = (ImageView) rootView.findViewById(R.id.iv_video_add);
        videoProgressLayer = (MyLayerView) rootView.findViewById(R.id.iv_video_progress_layer_view);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video);
        wirelessLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wireless);
        wirelessTips = (RelativeLayout) rootView.findViewById(R.id.wireless_img_tips);
        wirelessImage = (ImageView) rootView.findViewById(R.id.iv_wireless);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cover);
        coverTips = (RelativeLayout) rootView.findViewById(R.id.cover_img_tips);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_coverimg);

        // Both image rows get rounded outlines with a radius of 3 dp converted to pixels for the
        // current screen density.
        MediaHelper.setRoundedOutline(wirelessLayout, CommonUtils.dpToPx(context, 3.0F));
        MediaHelper.setRoundedOutline(coverLayout, CommonUtils.dpToPx(context, 3.0F));
        channelNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_channelname);
        descLayout = (RelativeLayout) rootView.findViewById(R.id.rl_des);
        descText = (TextView) rootView.findViewById(R.id.tv_des);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        liveTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_live_time);
        liveTimeText = (TextView) rootView.findViewById(R.id.tv_live_time);
        typeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_type);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        typeArrow = (ImageView) rootView.findViewById(R.id.triangle_type);
        typeDivider = rootView.findViewById(R.id.view_divider_rl_type);
        columnTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column_type);
        columnTypeText = (TextView) rootView.findViewById(R.id.tv_column_type);
        columnArrow = (ImageView) rootView.findViewById(R.id.triangle_column);
        columnTypeDivider = rootView.findViewById(R.id.view_divider_column_type);
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_categoryid);
        categoryText = (TextView) rootView.findViewById(R.id.tv_categoryid);
        activitysLayout = (RelativeLayout) rootView.findViewById(R.id.rl_activitys);
        activityText = (TextView) rootView.findViewById(R.id.tv_activity);
        screenTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screentype);
        screenTypeText = (TextView) rootView.findViewById(R.id.tv_screentype);
        screenTypeTipText = (TextView) rootView.findViewById(R.id.tv_screentype_tip);
        if (showScreenTypeTip) {
            screenTypeTipText.setVisibility(View.VISIBLE);
        } else {
            screenTypeTipText.setVisibility(View.GONE);
        }
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_zbbg);
        backgroundText = (TextView) rootView.findViewById(R.id.tv_zb_bg_url);
        backgroundDivider = rootView.findViewById(R.id.view_divider_zbbg);
        videoQualityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video_quality);
        videoQualityText = (TextView) rootView.findViewById(R.id.tv_video_quality);
        testToggle = (ToggleButton) rootView.findViewById(R.id.tb_ceshi);
        mirrorToggle = (ToggleButton) rootView.findViewById(R.id.tb_front_mirror);
        assistantEdit = (EditText) rootView.findViewById(R.id.et_assistantuserid1);
        verifyText = (TextView) rootView.findViewById(R.id.tv_verify);
        startButton = (Button) rootView.findViewById(R.id.btn_start);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.ll_recommend);
        bindProjectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loupan);
        recommendTag = (ImageView) rootView.findViewById(R.id.iv_recommend_tag);
        projectTag = (ImageView) rootView.findViewById(R.id.iv_loupan_tag);
        meetingCodeLayout = (LinearLayout) rootView.findViewById(R.id.ll_meeting_code);
        meetingCodeEdit = (EditText) rootView.findViewById(R.id.et_meeting_code);
        meetingCodeToggle = (ToggleButton) rootView.findViewById(R.id.tb_meeting_code);
        screenTypeArrow = (ImageView) rootView.findViewById(R.id.triangle_screentype);
        assistantLabel = (TextView) rootView.findViewById(R.id.tv_assistantuserid1);
        bottomDivider = rootView.findViewById(R.id.v_bottom_divider);
        serviceSupportText = (TextView) rootView.findViewById(R.id.tv_service_support);
        markLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sj);
        markText = (TextView) rootView.findViewById(R.id.tv_sj);
        // The mark row stays hidden until a category result whose tagFixed contains "1".
        markLayout.setVisibility(View.GONE);


        // Any live type other than 1000 shows the password row and the assistant label and
        // disables the screen type row, so the screen type keeps its initial value.
        if (liveType != 1000) {
            meetingCodeLayout.setVisibility(View.VISIBLE);
            screenTypeLayout.setEnabled(false);
            screenTypeArrow.setVisibility(View.GONE);
            assistantLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches clickListener to the fixed rows; the type row and the column row get it later from
     * initTypePicker, and only when they have choices to offer.
     */
    private void initListeners() {
        closeButton.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        bindProjectLayout.setOnClickListener(clickListener);
        channelNameLayout.setOnClickListener(clickListener);
        descLayout.setOnClickListener(clickListener);
        liveTimeLayout.setOnClickListener(clickListener);
        coverLayout.setOnClickListener(clickListener);
        wirelessLayout.setOnClickListener(clickListener);
        categoryLayout.setOnClickListener(clickListener);
        // The shared picker for columns and screen types is created here, so the rows that open it
        // depend on initListeners having run.
        optionPicker = new OptionPicker(context);
        optionPicker.setOnOptionSelectedListener(optionSelectedListener);
        activitysLayout.setOnClickListener(clickListener);
        screenTypeLayout.setOnClickListener(clickListener);
        backgroundLayout.setOnClickListener(clickListener);
        videoQualityLayout.setOnClickListener(clickListener);
        verifyText.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        markLayout.setOnClickListener(clickListener);

        testToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isTest = true;
                    liveInfo.isTest = "1";
                } else {
                    isTest = false;
                    liveInfo.isTest = "0";
                }

                // Houses, recommendations and the marked location are chosen for one city, and the
                // toggle switches between the profile city and "未来", so all of them are cleared
                // and their tags hidden.
                recommendJson = "";
                houseJson = "";
                recommendTag.setVisibility(View.GONE);
                projectTag.setVisibility(View.GONE);
                markableJson = "";
                liveInfo.projectJson = "";
                markText.setText("");
            }
        });

        mirrorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is stored as "1" or "0" and sent as isMirrorMode.
                    liveInfo.isMirrorMode = "1";
                } else {
                    liveInfo.isMirrorMode = "0";
                }
            }
        });

        assistantEdit.addTextChangedListener(assistantWatcher);

        meetingCodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both states clear liveInfo.meetPwd; checkParams sets it from the field when the
                // request is prepared. Turning the toggle off also empties and disables the field.
                if (isChecked) {
                    meetingCodeEnabled = true;
                    meetingCodeEdit.setEnabled(true);
                    meetingCodeEdit.setHint("请输入4-6位数字密码");
                    liveInfo.meetPwd = "";
                } else {
                    meetingCodeEnabled = false;
                    meetingCodeEdit.setEnabled(false);
                    meetingCodeEdit.setText("");
                    meetingCodeEdit.setHint("");
                    liveInfo.meetPwd = "";
                }
            }
        });
        meetingCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length is recorded at every stage, so after each edit meetingCodeLength
                // holds the final length set in afterTextChanged.
                meetingCodeLength = s.length();
                Logger.debug("ll2222", s.length() + "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                meetingCodeLength = s.length();
                Logger.debug("ll2222", s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                meetingCodeEdited = true;
                meetingCodeLength = s.length();
                Logger.debug("ll2222", "结束输入 " + s.length());
            }
        });
        meetingCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns when an enabled, entered password field loses focus with an empty value or
                // one shorter than 4 characters; clearing meetingCodeEdited prevents a second
                // warning until the field is focused again, and gaining focus sets it, so even an
                // untouched field is checked on leaving.
                if (meetingCodeEnabled && meetingCodeEdited && !hasFocus) {
                    if (CommonUtils.isEmpty(meetingCodeEdit.getText().toString().trim())) {
                        ToastUtils.showToast(context, "请填写密码");
                    } else if (meetingCodeLength < 4) {
                        ToastUtils.showToast(context, "请输入4-6位数字密码");
                    }
                    meetingCodeEdited = false;
                }

                if (hasFocus) {
                    meetingCodeEdited = true;
                }
                Logger.debug("ll2222", "isFocus = " + hasFocus);
            }
        });
    }

    /**
     * Single dispatcher for every request code started from this fragment. Some blocks require
     * RESULT_OK; others do not check resultCode and only return when data is null. Several blocks
     * do not return, so later blocks are still tested, but each compares requestCode with a
     * different value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Video picks go straight to loadVideoFromUri; a result without a content Uri is ignored.
        if (requestCode == 10002 || requestCode == 10003) {
            if (data == null || data.getData() == null) {
                return;
            }

            loadVideoFromUri(data.getData());
            return;
        }


        if (requestCode == 100 && resultCode == getActivity().RESULT_OK)
        {
            if (data == null)
            {
                return;
            }

            backgroundImgUrl = data.getStringExtra("zhiboBackgroundImg");
            backgroundImgTitle = data.getStringExtra("zhiboBackgroundImgTitle");
            backgroundText.setText(backgroundImgTitle);
        }

        if (requestCode == 10 && resultCode == getActivity().RESULT_OK) {
            if (data == null)
            {
                return;
            }

            houseJson = data.getStringExtra("jsonStringTag");
            if (!CommonUtils.isEmpty(houseJson)) {
                projectTag.setVisibility(View.VISIBLE);
            } else {
                projectTag.setVisibility(View.GONE);
            }

            return;
        }

        // A result for request code 302 starts the video picker again under 10002.
        if (requestCode == 302) {
            Intent intentVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // 设置影片类型 > 可以设置成 image/*  设置图片
            intentVideo.setType("video/*");
            startActivityForResult(intentVideo, 10002);
            return;
        }

        if (requestCode == 300 || requestCode == 301) {
            if (data == null) {
                return;
            }

            if (resultCode != getActivity().RESULT_OK) {
                return;
            }

            Uri uri = data.getData();
            //选择图片后要剪切图片
            clipImagePath = CommonUtils.createTempImagePath();
            Intent intent = new Intent();
            intent.setClass(context, ClipPictureActivity.class);
            intent.putExtra("IMGFILEPATH", uri.toString());
            intent.putExtra("IMGCLIPOUTPATH", clipImagePath);

            if (requestCode == 300) {
                intent.putExtra("IMGCLIPFROM", "cover");
                startActivityForResult(intent, 200);
            } else if (requestCode == 301) {
                intent.putExtra("IMGCLIPFROM", "WIRELESS");
                startActivityForResult(intent, 201);
            }
            return;
        }

        // uploadImage reads the file that ClipPictureActivity wrote to clipImagePath.
        if (requestCode == 200 || requestCode == 201) {
            if (resultCode == getActivity().RESULT_OK) {
                uploadImage(requestCode);
            }

            return;
        }

        if (requestCode == 400 || requestCode == 401) {
            if (data == null) {
                return;
            }

            // applyChannelText writes the description for 400 and the title for 401.
            applyChannelText(requestCode, data.getStringExtra("data"));
            return;
        }

        if(requestCode == 701 && resultCode == getActivity().RESULT_OK) {
            if (data == null) {
                return;
            }

            // Both extras default to 0 when missing, which later counts as "no time chosen".
            startTime = data.getLongExtra("startTime", 0); //毫秒
            endTime = data.getLongExtra("endTime", 0); //毫秒

            // Parts 1 to 4 from splitDateTime are each padded to two digits, so values 3, 7, 9 and
            // 5 display as "03/07 09:05"; the label joins start and end with " - ".
            int[] parts = CommonUtils.splitDateTime(new Date(startTime));
            String curTimeStr = String.format("%02d", parts[1]) + "/" + String.format("%02d", parts[2]) + " " +
                    String.format("%02d", parts[3]) + ":" + String.format("%02d", parts[4]);

            parts = CommonUtils.splitDateTime(new Date(endTime));
            String endTimeTime = String.format("%02d", parts[1]) + "/" + String.format("%02d", parts[2]) + " " +
                    String.format("%02d", parts[3]) + ":" + String.format("%02d", parts[4]);

            liveTimeText.setText(curTimeStr+" - "+endTimeTime);
        }


        if (requestCode == 500) {
            if(data == null){
                return;
            }
            // The category and tags are stored even when empty; the label is only refreshed when
            // both a category id and tag ids are present.
            liveInfo.categoryid = data.getStringExtra("categoryid");
            liveInfo.categoryname = data.getStringExtra("categoryname");
            liveInfo.tagids = data.getStringExtra("tagid");
            liveInfo.tagnames = data.getStringExtra("tagname");
            String tagFixed = data.getStringExtra("tagFixed");
            // Any "1" in tagFixed marks the broadcast as fixed, which shows the mark row and makes
            // checkParams require a recommendation and a marked location.
            if (!CommonUtils.isEmpty(tagFixed) && tagFixed.contains("1")) {
                liveInfo.isFixed = "1";
                markLayout.setVisibility(View.VISIBLE);
            } else {
                liveInfo.isFixed = "0";
                markLayout.setVisibility(View.GONE);
            }
            if (!CommonUtils.isEmpty(liveInfo.categoryid) && !CommonUtils.isEmpty(liveInfo.tagids)) {
                String title = LiveNodeHelper.formatTitleList(liveInfo.categoryname, liveInfo.tagnames);

                if (!CommonUtils.isEmpty(title)) {
                    categoryText.setText(title);
                }else {
                    categoryText.setText("");
                }
            }
        }

        if (requestCode == 601) {
            if (data == null)
            {
                return;
            }

            liveInfo.activityIds = data.getStringExtra("activityId");
            liveInfo.activityNames = data.getStringExtra("activityName");
            // The names are joined by LiveNodeHelper.joinWithSlash for the label; the ids are kept
            // as returned.
            if (liveInfo.activityNames != null) {
                String activityNames = LiveNodeHelper.joinWithSlash(liveInfo.activityNames);
                if (!CommonUtils.isEmpty(activityNames)) {
                    activityText.setText(activityNames);
                }else {
                    activityText.setText("");
                }
            }
        }

        if (requestCode == 600) {
            if (data == null)
            {
                return;
            }

            // The label shows the returned name and outputrate takes the returned value, but
            // checkParams overwrites outputrate again when the label is 超清, 高清 or 标清.
            String resolutionName = data.getStringExtra("resolutiontag");
            String resolution = data.getStringExtra("resolution");
            videoQualityText.setText(resolutionName);
            liveInfo.outputrate = resolution;
        }

        // A successful result for request code 0 closes the host activity.
        if (requestCode == 0 && resultCode == getActivity().RESULT_OK) {
            getActivity().finish();
        }


        if (requestCode == 11 && resultCode == getActivity().RESULT_OK) {
            if (data == null) {
                return;
            }

            // markableJson is rebuilt from scratch: of the returned items only those with
            // recommendType "1" or "4" are kept. For example, items of types "1", "2" and "4"
            // leave two items in markableJson.
            markableJson = "";
            recommendJson = data.getStringExtra("jsonString");
            if (!CommonUtils.isEmpty(recommendJson)) {
                recommendTag.setVisibility(View.VISIBLE);
                List<RecommendItem> newList = new ArrayList<>();
                List<RecommendItem> recommendItems = new Gson().fromJson(recommendJson, new TypeToken<List<RecommendItem>>() {
                }.getType());
                if (recommendItems != null && recommendItems.size() > 0) {
                    for (RecommendItem item : recommendItems) {
                        if ("1".equals(item.recommendType) || "4".equals(item.recommendType)   ) {
                            newList.add(item);
                        }
                    }
                }

                if (newList.size() > 0) {
                    markableJson = GsonUtils.toJson(newList);
                    // A marked location survives only while its newcode still appears in the new
                    // markable list; otherwise, or when no item is markable, the mark and
                    // projectJson are cleared.
                    if(!CommonUtils.isEmpty(markedNewcode) && !markableJson.contains(markedNewcode)){
                        liveInfo.projectJson = "";
                        markText.setText("");
                    }
                } else {
                    liveInfo.projectJson = "";
                    markText.setText("");
                }

            } else {
                // An empty recommendation result hides the tag and drops any marked location,
                // since the mark must come from a recommended item.
                recommendTag.setVisibility(View.GONE);
                if(!CommonUtils.isEmpty(liveInfo.projectJson)){
                    liveInfo.projectJson = "";
                    markText.setText("");
                }
            }
        }

        if (requestCode == 12 && resultCode == getActivity().RESULT_OK) {
            if (data == null) {
                return;
            }

            markedNewcode = data.getStringExtra("newcode");
            String proj = data.getStringExtra("proj");
            // Only a result with both a code and a name sets the mark; projectJson is the Gson
            // form of a LiveProject built from the two.
            if(!CommonUtils.isEmpty(proj) && !CommonUtils.isEmpty(markedNewcode)) {
                markText.setText(proj);
                LiveProject liveProject = new LiveProject(markedNewcode, proj);
                liveInfo.projectJson = new Gson().toJson(liveProject);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code repeats the action the permission check held back: 300 and 301 open the image
        // picker, 302 the video picker.
        if (requestCode == 300) {
            if (PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(300);
            }
        } else if (requestCode == 301) {
            if (PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(301);
            }
        } else if (requestCode == 302) {
            if (PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                Intent intentVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                // 设置影片类型 > 可以设置成 image/*  设置图片
                intentVideo.setType("video/*");
                startActivityForResult(intentVideo, 10002);
            }
        }
    }

    /**
     * 直播可以为空的地方： 房产，助理主播，直播描述，视频
     *
     * @return 参数是否合法
     */
    private boolean checkParams() {
        // Validates in a fixed order and shows the toast for the first failure. It also writes
        // meetPwd, screentype, backgroundImg, backgroundImgTitle and outputrate into liveInfo, so
        // createChannel must call it before reading them.
        if (CommonUtils.isEmpty(liveInfo.coverimgurl) || CommonUtils.isEmpty(liveInfo.wirelessimg)) {
            showToast("请上传直播封面");
            return false;
        }

        if (CommonUtils.isEmpty(liveInfo.channelname)) {
            showToast("请填写直播标题");
            return false;
        }

        // Titles shorter than 6 characters are rejected; a 5-character title fails here, a
        // 6-character one passes.
        if(liveInfo.channelname.length()<6) {
            showToast("直播标题至少6字！");
            return false;
        }

        if (CommonUtils.isEmpty(liveInfo.categoryid)) {
            showToast("请选择分类！");
            return false;
        }

        if (CommonUtils.isEmpty(liveInfo.tagids)) {
            showToast("请选择标签！");
            return false;
        }

        // Only an empty field or a length below 4 is rejected here; on success the trimmed text
        // becomes meetPwd.
        if (meetingCodeEnabled) {
            if (CommonUtils.isEmpty(meetingCodeEdit.getText().toString().trim())) {
                ToastUtils.showToast(context, "请填写密码");
                return false;
            } else if (meetingCodeLength < 4 ) {
                ToastUtils.showToast(context, "请输入4-6位数字密码");
                return false;
            }
            liveInfo.meetPwd = meetingCodeEdit.getText().toString().trim();
        }

        // A filled assistant name still labelled "验证主播" blocks submission; an empty name is
        // allowed.
        if (!CommonUtils.isEmpty(assistantEdit.getText().toString()) && verifyText.getText().toString().equals("验证主播")) {
            showToast("请验证助理主播!");
            return false;
        }

        // Fixed broadcasts need both a recommendation list and a marked location.
        if ("1".equals(liveInfo.isFixed)) {
            if(CommonUtils.isEmpty(recommendJson)) {
                ToastUtils.showToast(context, "请添加推荐楼盘/小区");
                return false;
            }

            if(CommonUtils.isEmpty(liveInfo.projectJson)) {
                ToastUtils.showToast(context, "请添加标记位置");
                return false;
            }
        }

        //重置屏幕类型的共有参数
        if (screenTypeText.getText().toString().equals("横屏")) {
            // The label decides the screen type: "横屏" gives "0", anything else, including "竖屏",
            // gives "1".
            liveInfo.screentype = "0";
        } else {
            liveInfo.screentype = "1";
        }

        //重置直播背景的共有参数
        if ("0".equals(liveInfo.screentype)) {
            // With a landscape screen the chosen background is copied; the label "无背景" sends an
            // empty URL but keeps the title.
            if (!"无背景".equals(backgroundText.getText().toString())) {
                liveInfo.backgroundImg = backgroundImgUrl;
                liveInfo.backgroundImgTitle = backgroundImgTitle;
            } else {
                liveInfo.backgroundImg = "";
                liveInfo.backgroundImgTitle = backgroundImgTitle;
            }
        }
        //重置分辨率参数
        if (videoQualityText.getText().toString().equals("超清")) {
            // Known labels map to "30", "20" and "10"; any other label keeps the current
            // outputrate, which initData sets to "20".
            liveInfo.outputrate = "30";
        } else if (videoQualityText.getText().toString().equals("高清")) {
            liveInfo.outputrate = "20";
        } else if (videoQualityText.getText().toString().equals("标清")) {
            liveInfo.outputrate = "10";
        }
        return true;
    }

    private void uploadImage(int requestCode) {
        // The shared progressDialog is dismissed before a new one is shown, so at most one is
        // referenced at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogUtils.showProgressDialog(context);
        // The cropped file at clipImagePath is uploaded; requestCode (200 or 201) is captured so
        // the callback knows which field the URL belongs to.
        HttpClient2.getInstance().uploadImage(clipImagePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String imagePath = (String) result;
                // The upload counts as failed when the local crop cannot be decoded, or the
                // returned path is empty or does not start with "http:".
                Bitmap bitmap = BitmapFactory.decodeFile(clipImagePath);
                if (bitmap == null || CommonUtils.isEmpty(imagePath) || !imagePath.startsWith("http:")) {
                    showToast("图片上传失败！");
                    return;
                }

                setImagePreview(bitmap, requestCode);

                // All whitespace is stripped from the returned URL before it is stored.
                imagePath = imagePath.replaceAll("\\s", "").replace("\n", "");
                Logger.error("upLoadBitmap", result + "LoadBitmap");
                Logger.error("upLoadBitmapimagePath", imagePath + "LoadBitmap");

                if (requestCode == 200) {
                    liveInfo.coverimgurl = imagePath;
                } else {
                    liveInfo.wirelessimg = imagePath;
                }

                showToast("图片上传成功！");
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

    public void setImagePreview(Bitmap bitmap, int requestCode) {
        // 200 means the cover; any other code updates the wireless image.
        if (requestCode == 200) {
            coverImage.setImageBitmap(bitmap);
            coverTips.setVisibility(View.GONE);
        } else {
            wirelessImage.setImageBitmap(bitmap);
            wirelessTips.setVisibility(View.GONE);
        }
    }

    public void applyChannelText(int requestCode, String channeldescribe) {
        // 400 writes the description; any other code, in practice 401, writes the title.
        if (requestCode == 400) {
            descText.setText(channeldescribe);
            liveInfo.channeldescribe = channeldescribe;
        } else {
            titleText.setText(channeldescribe);
            liveInfo.channelname = channeldescribe;
        }
    }

    public void pickImage(int requestCode) {
        // requestCode is passed through so the result tells a cover pick (300) from a wireless
        // image pick (301).
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, requestCode);
    }

    /**
     * 验证助理主播
     */
    private void verifyAssistant() {
        // Sends "GetPassportInfo" to "txycommon" with the trimmed assistant name; only a
        // returnResult of "100" counts as verified.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogUtils.showProgressDialog(context);
        HashMap<String, String> parms = new HashMap<>();
        parms.put("messagename", "GetPassportInfo");
        parms.put("service", "CompAppAndroid");
        parms.put("username", assistantEdit.getText().toString().trim());

        HttpClient2.getInstance().getWithClass("txycommon", parms,PassportResponse.class, new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (result == null) {
                            showToast("验证失败，请重试");
                            return;
                        }

                        PassportResponse passportResponse = (PassportResponse) result;
                        if (passportResponse != null && passportResponse.passportCommonBean != null) {
                            // On success the label switches to "验证成功" and the returned user id and
                            // name are stored; assistantWatcher compares later edits with this
                            // stored name.
                            if ("100".equals(passportResponse.passportCommonBean.returnResult)) {
                                verifyText.setText("验证成功");
                                verifyText.setTextColor(getResources().getColor(R.color.zb_white));
                                verifyText.setBackgroundResource(R.drawable.zb_solid_red);
                                liveInfo.assistantuserid1 = passportResponse.passportCommonBean.userId;
                                liveInfo.assistantusername1 = passportResponse.passportCommonBean.userName;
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
     * 参数设置
     */
    private void createChannel() {
        // Builds the "CreateLVBChannel" parameters from liveInfo only after checkParams has passed
        // and normalised it.
        if (!checkParams()) {
            return;
        }

        final HashMap<String, String> params = new HashMap();
        params.put("messagename", "CreateLVBChannel");
        params.put("service", "CompAppAndroid");
        params.put("categoryid", liveInfo.categoryid);
        params.put("channelname", liveInfo.channelname);
        params.put("channeldescribe", liveInfo.channeldescribe);
        params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        // With either time missing the live starts immediately and no times are sent; otherwise
        // each time is parts[0] followed by parts 1 to 4 padded to two digits and then "00", so
        // parts 1 to 4 of 3, 7, 9 and 5 give parts[0] followed by "0307090500".
        if (startTime == 0 || endTime == 0) {
            params.put("isliveimmediately", "1");
        }else {
            int[] parts = CommonUtils.splitDateTime(new Date(startTime));
            int[] endparts = CommonUtils.splitDateTime(new Date(endTime));

            String curTimeStr = parts[0] + String.format("%02d", parts[1])
                    + String.format("%02d", parts[2]) + String.format("%02d", parts[3])
                    + String.format("%02d", parts[4]) + "00";

            String stopTimeStr = endparts[0] + String.format("%02d", endparts[1])
                    + String.format("%02d", endparts[2]) + String.format("%02d", endparts[3])
                    + String.format("%02d", endparts[4]) + "00";

            params.put("starttime", curTimeStr);
            params.put("endtime", stopTimeStr);
        }

        // An empty multitype is sent as "1", an empty ifimcheck as "0".
        params.put("multitype", CommonUtils.isEmpty(liveInfo.multitype) ? "1" : liveInfo.multitype);
        params.put("coverimgurl", liveInfo.coverimgurl);
        params.put("createuserid", LiveManager.getInstance().getUserInfo().userid);
        params.put("createIp", "127.0.0.1");
        params.put("hostusername", LiveManager.getInstance().getUserInfo().username);
        params.put("wirelessimg", liveInfo.wirelessimg);
        params.put("type", liveInfo.type);
        // A negative columnid is sent as "0".
        if (Integer.parseInt(liveInfo.columnid) >= 0) {
            params.put("columnid", liveInfo.columnid);
        } else {
            params.put("columnid", "0");
        }
        params.put("tagids", liveInfo.tagids);
        params.put("tagnames", liveInfo.tagnames);
        params.put("ifimcheck", CommonUtils.isEmpty(liveInfo.ifimcheck) ? "0" : liveInfo.ifimcheck);
        params.put("groupid", userProfile.groupid);
        params.put("groupname", userProfile.groupname);
        params.put("hostrealname", userProfile.realname);
        params.put("screentype", liveInfo.screentype);

        if (!CommonUtils.isEmpty(recommendJson)) {
            params.put("recommendJson", recommendJson);
        }
        if (!CommonUtils.isEmpty(houseJson)) {
            params.put("houseJson", houseJson);
        }

        // The LiveManager channel is sent as "bid" only once LiveManager is initialized.
        if (LiveManager.getInstance().initialized) {
            params.put("bid", LiveManager.getInstance().channel);
        }
        //当为横屏时需要添加这个字段
        if ("0".equals(liveInfo.screentype)) {
            // Background fields are only sent for landscape, matching checkParams.
            params.put("backgroundImg", CommonUtils.isEmpty(liveInfo.backgroundImg) ? "" : liveInfo.backgroundImg);
            params.put("backgroundImgTitle", liveInfo.backgroundImgTitle);
        }
        if (!CommonUtils.isEmpty(liveInfo.activityIds)) {
            params.put("activityIds", liveInfo.activityIds);
        }

        params.put("isTest", liveInfo.isTest);
        params.put("isMirrorMode", liveInfo.isMirrorMode);
        params.put("outputrate", liveInfo.outputrate);
        params.put("isFixed", CommonUtils.isEmpty(liveInfo.isFixed) ? "0" : liveInfo.isFixed);//是否标记位置,0-否，1-是
        params.put("projectJson", liveInfo.projectJson);
        // Test broadcasts always use a fixed city id and the name "未来" instead of the city taken
        // from the profile.
        if (isTest) {
            params.put("cityid", "636");
            params.put("cityname", "未来");
        } else {
            params.put("cityid", liveInfo.cityid);
            params.put("cityname", liveInfo.cityname);
        }
        // Assistant fields are sent only while the label shows the verified state.
        if (verifyText.getText().toString().equals("验证成功")) {
            params.put("assistantuserid1", liveInfo.assistantuserid1);
            params.put("assistantusername1", liveInfo.assistantusername1);
        }

        /**
         * 会议新参数
         */
        if (liveType == 1001) {
            // Only liveType 1001 is sent as a meeting, and the password only when the toggle is
            // on.
            params.put("isMeeting", "1");
            if (meetingCodeEnabled) {
                params.put("meetPwd", meetingCodeEdit.getText().toString().trim());
            }
        } else {
            params.put("isMeeting", "0");
        }

        if (!CommonUtils.isEmpty(mediaId)) {
            params.put("mediaid", mediaId);
        }

        if (!CommonUtils.isEmpty(warmImageUrl)) {
            params.put("warmimg", warmImageUrl);
        }

        //未来城市不检查标题
        if (isTest) {
            // Test broadcasts skip the title check. Otherwise submission waits for the Observer: a
            // non-Boolean value is ignored, false turns the test toggle on, whose listener
            // switches to test mode and clears the house selections, without submitting, and true
            // submits the map built above.
            submitLive(params);
        } else {
            LiveNodeHelper.checkLiveTitle(getActivity(), liveInfo.channelname)
                    .addObserver(new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            if (!(arg instanceof Boolean)) {
                                return;
                            }

                            if (!(boolean) arg) {
                                testToggle.setChecked(true);
                            } else {
                                submitLive(params);
                            }
                        }
                    });
        }
    }

    private void submitLive(HashMap<String, String> parms) {
        // Sends the map to "txylive"; code "000000" is success. With startTime 0 the create dialog
        // receives the response message as the live id, otherwise the appointment dialog is shown;
        // a failure shows the server message or a generic toast.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogUtils.showProgressDialog(context);
        HttpClient2.getInstance().getWithClass("txylive", parms, RecommendResponse.class,new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (result == null) {
                            showToast("预约失败，请重试");
                            return;
                        }

                        RecommendResponse recommendResponse = (RecommendResponse) result;
                        if (recommendResponse != null) {
                            if ("000000".equals(recommendResponse.code)) {
                                if (startTime == 0) {
                                    showCreateSuccess(recommendResponse.message);
                                } else {
                                    showAppointmentSuccess();
                                }
                            } else if (!CommonUtils.isEmpty(recommendResponse.message)) {
                                showToast(recommendResponse.message);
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


    private void initData()
    {
        // Builds a fresh liveInfo with the profile city and the defaults ifimcheck "0", isTest "0"
        // and outputrate "20"; initTypeOptions must run before initTypePicker, which reads
        // typeOptions.
        hostPrivilege = new HostPrivilege();
        liveInfo = new LiveRoomInfo();
        liveInfo.cityid = userProfile.cityid;
        liveInfo.cityname = userProfile.cityname;
        liveInfo.ifimcheck = "0";
        liveInfo.isTest = "0";
        liveInfo.outputrate = "20";
        screenTypes.add("竖屏");
        screenTypes.add("横屏");
        initTypeOptions();
        initTypePicker();

        // liveType 1001 also marks liveInfo as a meeting.
        if (liveType == 1001) {
            liveInfo.isMeeting = "1";
        }
    }


    private void initTypeOptions() {
        // Only privileges with status "0" count. Those with columnid above 0 are gathered into
        // columnNames/columnIds behind a single "栏目直播" option added with the first of them; the
        // rest become options of their own. Then "个人直播" with columnid "0" is put first. For
        // example, privileges A (columnid 0), B (5) and C (7) give options 个人直播, A, 栏目直播 and
        // columns B, C.
        if (userProfile.livehostprivpojo != null && userProfile.livehostprivpojo.size() > 0) {
            typeOptions.clear();
            for (HostPrivilege priv : userProfile.livehostprivpojo) {
                if (priv.status.equals("0")) {
                    //columnid是0代表是普通直播，大于0代表的是栏目直播
                    if (Integer.parseInt(priv.columnid) > 0) {
                        if (columnNames.size() == 0) {
                            ColumnQuery column = new ColumnQuery();
                            column.name = "栏目直播";
                            column.ordertype = "2";
                            typeOptions.add(column);
                        }

                        columnNames.add(priv.name);
                        columnIds.add(priv.columnid);
                    } else {
                        ColumnQuery column = new ColumnQuery();
                        column.columnid = priv.columnid;
                        column.name = priv.name;
                        column.ordertype = priv.ordertype;
                        typeOptions.add(column);
                    }
                }
            }
        }

        ColumnQuery columnQuery = new ColumnQuery();
        columnQuery.columnid = "0";
        columnQuery.name = "个人直播";
        columnQuery.ordertype = "2";
        typeOptions.add(0, columnQuery);
    }

    //填充“预约直播”的类型列表
    private void initTypePicker() {
        // With more than one option the row gets the picker; with only one, which is always
        // "个人直播", the row and its divider are hidden. The arrow is hidden whenever there is no
        // choice.
        if (typeOptions.size() > 1) {
            typeNames = new ArrayList<>();
            for (ColumnQuery query : typeOptions) {
                typeNames.add(query.name);
            }
            typeLayout.setOnClickListener(clickListener);
        } else {
            if (typeOptions.size() == 1 && typeOptions.get(0) != null && "个人直播".equals(typeOptions.get(0).name)) {
                typeLayout.setVisibility(View.GONE);
                typeDivider.setVisibility(View.GONE);
            }
            typeArrow.setVisibility(View.INVISIBLE);
        }


        // The first option, "个人直播", becomes the default type and column.
        typeText.setText(typeOptions.get(0).name);
        liveInfo.type = typeOptions.get(0).ordertype;
        liveInfo.columnid = typeOptions.get(0).columnid;
        if (typeNames != null && typeNames.size() > 0) {
            typePicker = new OptionPicker(context);
            typePicker.setPicker(typeNames);
            typePicker.setCyclic(false);
            typePicker.setCancelable(true);
            typePicker.setSelectOptions(0, 0, 0);
            typePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int index1, int index2, int index3) {
                    // index1 indexes typeNames and typeOptions alike, because typeNames was built
                    // from typeOptions in order.
                    typeText.setText(typeNames.get(index1));
                    liveInfo.type = typeOptions.get(index1).ordertype;
                    liveInfo.columnid = typeOptions.get(index1).columnid;
                    // Choosing "栏目直播" shows the column row preset to the first column; with a
                    // single column the label is greyed and the row gets no click listener, with
                    // several the row opens the column picker.
                    if ("栏目直播".equals(typeNames.get(index1))) {
                        columnTypeLayout.setVisibility(View.VISIBLE);
                        columnTypeDivider.setVisibility(View.VISIBLE);
                        columnTypeText.setText(columnNames.get(0));
                        liveInfo.columnid = columnIds.get(0);
                        if (columnNames.size() == 1) {
                            columnTypeText.setTextColor(Color.parseColor("#ffc5c5c5"));
                        } else {
                            columnTypeLayout.setOnClickListener(clickListener);
                            columnTypeText.setTextColor(Color.parseColor("#ff696969"));
                        }
                    } else {
                        columnTypeLayout.setVisibility(View.GONE);
                        columnTypeDivider.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showCreateSuccess(final String liveId) {
        // Non-cancelable, so only the button leaves it: the live id is stored in Constants2.liveId
        // before LoadingActivity starts, then the host activity finishes.
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setTitle("创建成功")
                .setMessage("如需要添加或者修改推荐请前往‘我的直播’在编辑直播中操作")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoadingActivity.class);
                        Constants2.liveId = liveId;
                        startActivity(intent);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showAppointmentSuccess() {
        // Non-cancelable; the button sets RESULT_OK on the host activity and finishes it.
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setTitle("预约成功")
                .setMessage("如需要添加或者修改推荐请前往‘我的直播’在编辑直播中操作")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().setResult(getActivity().RESULT_OK);
                        getActivity().finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the first index whose text equals key, or 0 when none does; for ["竖屏", "横屏"], "横屏"
     * gives 1 and an empty label gives 0.
     */
    public int findIndex(List<String> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(key)) {
                return i;
            }
        }
        return 0;
    }

    private void loadVideoFromUri(Uri uri) {
        // Previous upload results are cleared first, so a rejected or failed video leaves neither
        // mediaid nor warmimg in the request.
        warmImageUrl = null;
        mediaId = null;
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media
                    ._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA, "duration", "resolution"},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long time = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                Logger.debug("jdoe", " duration " + time + " //" + (time / 1000));
                // Durations over 60000 ms are rejected; exactly 60 seconds is accepted.
                if (time > 60000) {
                    ToastUtils.showToast(context, "只能选择60s内的视频");
                    return;
                } else {
                    videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    Logger.debug("jdoe", "videoPath " + videoPath + " //" + uri.toString());
                    // Width divided by height must exceed 1: a 1280×720 thumbnail (about 1.78)
                    // passes, while 720×1280 (about 0.56) or a square frame is rejected.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndexOrThrow
                            (MediaStore.Images.Media.DATA)), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (height > 0) {
                        float rate = ((float) width) / height;
                        Logger.debug("jdoe", "width " + width + " //" + height + " //" + rate);
                        if (rate <= 1f) {
                            ToastUtils.showToast(context, "请上传横屏的视频");
                            return;
                        }
                    }
                    videoCover.setImageBitmap(bitmap);
                    // The thumbnail is saved to cache and uploaded on its own; its URL becomes
                    // warmImageUrl independently of the video upload.
                    File output = MediaFileUtils.saveBitmapToCache(getActivity(), bitmap);
                    if (output != null && output.exists()) {
                        HttpClient2.getInstance().uploadImage(output.getPath(), new HttpClient2.HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                String imagePath = (String) result;
                                if (!CommonUtils.isEmpty(imagePath)) {
                                    Logger.error("jdoe", "uploadVideo a imagePath " + imagePath);
                                    imagePath = imagePath.replaceAll("\\s", "").replace("\n", "");
                                    Logger.error("jdoe",
                                            "uploadVideo b imagePath " + imagePath);
                                }
                                warmImageUrl = imagePath;
                            }

                            @Override
                            public void onFailure2() {
                                Logger.error("jdoe", "onReqFailed ");
                            }
                        });
                    }
                    defaultVideoLayout.setVisibility(View.GONE);
                    videoProgressLayer.setVisibility(View.VISIBLE);
                    videoProgressLayer.setLayerViewType(2);
                    // The video upload runs on the thread pool; the row is not clickable while
                    // progress is reported and becomes clickable again on success or failure, and
                    // success stores the media id.
                    videoUploadTask = new VideoUploadTask(new  VideoUploadTask.UploadCallback() {
                        @Override
                        public void onSuccess(String mediId) {
                            videoLayout.setClickable(true);
                            mediaId = mediId;
                        }

                        @Override
                        public void onFail(String msg) {
                            Logger.debug("jdoe", "onUploadException " + msg);
                            videoLayout.setClickable(true);
                        }

                        @Override
                        public void onProgress(int progress) {
                            videoLayout.setClickable(false);
                            videoProgressLayer.setStatusText("视频上传中");
                            videoProgressLayer.setProgress(progress);
                            Logger.debug("jdoe", "视频上传中 " + progress);
                        }
                    });
                    videoUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { videoPath });
                }
            }
        } catch (Exception e) {
            // Any exception is only logged; the cursor is closed in finally, also after the early
            // returns.
            Logger.debug("jdoe", "ee " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared by uploadImage, verifyAssistant and submitLive; each dismisses the previous dialog
     * before showing its own.
     */
    private Dialog progressDialog = null;
}
