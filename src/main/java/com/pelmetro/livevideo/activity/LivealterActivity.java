/*
 * Lets the user edit an existing live broadcast's settings and send the changes back to the
 * server. onCreate reads the live record passed in the intent, binds the views, wires click
 * handlers by that record's livestatus, then asks the server for a fresh copy; when it answers,
 * that copy replaces the working record and fills the form. Each editing screen or picker is
 * started for a result, and onActivityResult writes the returned value into both the form and the
 * working LiveRoomInfo. Images are cropped then uploaded, and a chosen video uploads in the
 * background, leaving a URL or id that submitModify later reads. Submitting passes a confirm
 * dialog, a time-range check and field checks before the ModifyLiveInfo request is sent.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.PassportResponse;
import com.pelmetro.livevideo.model.SimpleResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.utils.UriUtils;
import com.pelmetro.livevideo.utils.VideoUploadTask;
import com.pelmetro.livevideo.view.DateTimePopup;
import com.pelmetro.livevideo.view.LiveOperatePopup;
import com.pelmetro.livevideo.view.MyLayerView;
import com.pelmetro.livevideo.view.PickerView.OptionPicker;
import com.pelmetro.livevideo.view.Wheel.DatePicker;
import com.pelmetro.livevideo.view.Wheel.Selection;
import com.pelmetro.livevideo.view.Wheel.TimePicker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so a single onClick dispatches by view id, both for the form rows and
 * for the photo popup's buttons, since the popup is built with this activity as its listener.
 */
public class LivealterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Working copy of the live record. It starts as the intent extra, is replaced by the server
     * copy in requestLiveInfo, is changed in place by every picker result and toggle, and is read
     * field by field by submitModify. initListener reads it right after initData, so the code
     * relies on it being non-null from that point on.
     */
    private LiveRoomInfo liveDetail;
    /**
     * Progress dialog shared by assistant verification and clipped-image upload; each starter
     * dismisses any previous one before showing a new one, so only the latest is held.
     */
    private Dialog loadingDialog;
    private ImageView activityArrow;
    private Button okButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private RelativeLayout labelLayout;
    private RelativeLayout activityLayout;
    /**
     * Landscape background picked in SelectBGActivity. fillView seeds it from the record only when
     * screentype is "0" and a title exists, and submitModify sends it only while screentype is
     * still "0".
     */
    private String backgroundImageUrl;
    private String backgroundImageTitle;
    /**
     * Screen-mode labels for modePicker: index 0 is portrait and index 1 landscape after
     * initModeOptions, and the picker's selected index is read back from this list.
     */
    ArrayList<String> modeOptions = new ArrayList<String>();
    private LiveOperatePopup photoPopup;
    /**
     * Camera output file, created again on each head-image click; the camera button refuses to
     * start when it is null, and request 8000 turns it into a Uri for cropping.
     */
    private File photoFile;
    /**
     * Crop output path for the camera flow, taken from photoFile's Uri by getImagePath and
     * uploaded by uploadLocalImage when request 1001 returns OK.
     */
    private String tempWirelessPath;
    /**
     * Crop output path shared by the album flow (request 7) and the cover and wireless flows
     * (requests 200 and 201); each new pick overwrites it, so only the latest crop is uploaded.
     */
    private String tempCoverPath;
    /**
     * Id reported by VideoUploadTask on success; uploadVideo clears it first, and submitModify
     * sends it as mediaid only when non-empty.
     */
    private String mediaId;
    /**
     * Uploaded URL of the video thumbnail; cleared at the start of uploadVideo and sent as warmimg
     * only when non-empty.
     */
    private String warmImageUrl;
    /**
     * Project code returned by SJListActivity, packed with the project name into projectJson.
     */
    private String newCode;
    private FrameLayout popupParent;
    private ImageView headImage;
    private ImageView coverImage;
    private RelativeLayout titleLayout;
    private RelativeLayout descLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView titleText;
    private TextView descText;
    private TextView startTimeText;
    private TextView endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initData must run first because initView, initListener and
        // getAnchorInfo all read liveDetail, and initListener needs the views bound by initView.
        // fillView is not called here; it runs later from the server callback.
        initLayout(R.layout.zb_activity_livealter, 3);
        setTitleText("修改");
        initData();
        initView();
        initModeOptions();
        initListener();
        getAnchorInfo();
        // On Android N and later the process VM policy is replaced with one built from a fresh
        // builder, so no file-Uri exposure check is in force while this screen hands file-based
        // Uris to the camera and ClipPictureActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Builds the GetLiveInfoDetail query for the current zhiboid with UseCache set to false so the
     * record comes fresh from the server; requestLiveInfo sends it and fills the form from
     * whichever record survives.
     */
    private void getAnchorInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetLiveInfoDetail");
        params.put("zhiboid", liveDetail.zhiboid);
        params.put("service", "CompAppAndroid");
        params.put("UseCache", "false");
        params.put("isMultiActivity", "1");
        requestLiveInfo(params, SimpleResponse.class);
    }

    /**
     * Binds every view field; fillView and initListener dereference these without null checks, so
     * this must run before both. Several fields are declared further down the class, next to the
     * code that uses them.
     */
    private void initView() {
        videoCoverText = (TextView) findViewById(R.id.tv_video_cover);
        defaultVideoLayout = (RelativeLayout) findViewById(R.id.rl_default_video);
        videoCoverImage = (ImageView) findViewById(R.id.iv_video_cover);
        videoProgressView = (MyLayerView) findViewById(R.id.iv_video_progress_layer_view);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        wirelessTipLayout = (RelativeLayout) findViewById(R.id.wireless_img_tips);
        coverTipLayout = (RelativeLayout) findViewById(R.id.cover_img_tips);
        headImage = (ImageView) findViewById(R.id.iv_headimg);
        okButton = (Button) findViewById(R.id.bnt_ok);
        popupParent = (FrameLayout) findViewById(R.id.pop_parent);
        coverImage = (ImageView) findViewById(R.id.iv_coverimg); // cover
        videoAddImage = (ImageView) findViewById(R.id.iv_video_add); // 如果有视频，默认隐藏ADD,显示封面图
        wirelessImage = (ImageView) findViewById(R.id.iv_wireless);  // wireless

        wirelessLayout = (RelativeLayout) findViewById(R.id.rl_wireless);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        // Clips the wireless and cover image areas to rounded corners of 3dp, converted to pixels
        // for this screen's density.
        MediaHelper.setRoundedOutline(wirelessLayout, CommonUtils.dpToPx(activityContext, 3.0F));
        MediaHelper.setRoundedOutline(coverLayout, CommonUtils.dpToPx(activityContext, 3.0F));
        startTimeLayout = (RelativeLayout) findViewById(R.id.live_time_start);
        startTimeText = (TextView) findViewById(R.id.tv_time_start);
        endTimeLayout = (RelativeLayout) findViewById(R.id.live_time_end);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);
        titleLayout = (RelativeLayout) findViewById(R.id.live_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        descLayout = (RelativeLayout) findViewById(R.id.rl_des);
        descText = (TextView) findViewById(R.id.tv_des);

        styleLayout = (RelativeLayout) findViewById(R.id.live_style);
        classLayout = (RelativeLayout) findViewById(R.id.live_class);
        labelLayout = (RelativeLayout) findViewById(R.id.live_lable);
        activityLayout = (RelativeLayout) findViewById(R.id.rl_activitys);
        styleText = (TextView) findViewById(R.id.tv_style);

        classText = (TextView) findViewById(R.id.tv_class);
        labelText = (TextView) findViewById(R.id.tv_lable);
        activityText = (TextView) findViewById(R.id.tv_activity);

        liveModeLayout = (RelativeLayout) findViewById(R.id.live_mode);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_zbbg);
        modeText = (TextView) findViewById(R.id.tv_mode);
        modeTipText = (TextView) findViewById(R.id.tv_mode_tip);
        backgroundUrlText = (TextView) findViewById(R.id.tv_zb_bg_url);

        videoQualityLayout = (RelativeLayout) findViewById(R.id.rl_video_quality);
        videoQualityText = (TextView) findViewById(R.id.tv_video_quality);
        cityLayout = (RelativeLayout) findViewById(R.id.live_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        barrageLayout = (RelativeLayout) findViewById(R.id.live_barrage);
        barrageText = (TextView) findViewById(R.id.tv_barrage);
        testLayout = (RelativeLayout) findViewById(R.id.rl_ceshi);
        testToggle = (ToggleButton) findViewById(R.id.tb_ceshi);// 测试开关
        testText = (TextView) findViewById(R.id.tv_ceshi);
        mirrorToggle = (ToggleButton) findViewById(R.id.tb_front_mirror);
        // The mirror toggle is set here from the intent record so it is right before the server
        // answers; fillView sets it again from the record that replaces it.
        if ("1".equals(this.liveDetail.isMirrorMode)) {
            mirrorToggle.setChecked(true);
        } else {
            mirrorToggle.setChecked(false);
        }
        assistantUserIdInput = (EditText) findViewById(R.id.et_assistantuserid1);// 助理主播输入框
        verifyText = (TextView) findViewById(R.id.tv_verify);//验证助理主播按钮
        assistantIdText = (TextView) findViewById(R.id.tv_assistantuserid1);

        projectLayout = (RelativeLayout) findViewById(R.id.rl_loupan);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        projectDescText = (TextView) findViewById(R.id.tv_poroj_des);
        bindProjectText = (TextView) findViewById(R.id.tv_bindLoupan);

        startTimeArrow = (ImageView) findViewById(R.id.triangle_starttime);
        endTimeArrow = (ImageView) findViewById(R.id.triangle_time_end);
        titleArrow = (ImageView) findViewById(R.id.triangle_title);
        descArrow = (ImageView) findViewById(R.id.triangle_des);
        classArrow = (ImageView) findViewById(R.id.triangle_class);
        activityArrow = (ImageView) findViewById(R.id.triangle_activity);
        modeArrow = (ImageView) findViewById(R.id.triangle_mode);
        backgroundImage = (ImageView) findViewById(R.id.iv_zb_bg);
        videoQualityArrow = (ImageView) findViewById(R.id.triangle_video_quality);
        projectImage = (ImageView) findViewById(R.id.iv_loupan);
        recommendImage = (ImageView) findViewById(R.id.iv_recommend);

        fixedProjectLayout = (RelativeLayout) findViewById(R.id.rl_sj);
        fixedProjectText = (TextView) findViewById(R.id.tv_sj);
    }

    private ImageView projectImage;
    private ImageView recommendImage;

    /**
     * 获取intent信息
     */
    private void initData() {
        // 获取直播详情信息
        Intent intent = getIntent();
        // The record arrives as a Serializable under the key detailInfo; every later step in
        // onCreate reads liveDetail, so this extra must be present.
        liveDetail = (LiveRoomInfo) intent.getSerializableExtra("detailInfo");
    }

    /**
     * 填充数据
     */
    private void fillView() {
        // Runs only from the requestLiveInfo callbacks, by which time liveDetail may already be
        // the server copy rather than the intent record.
        if (liveDetail == null)
            return;
        titleText.setText(liveDetail.channelname);
        descText.setText(liveDetail.channeldescribe);
        // Start and end are stored as millisecond strings; the text shown here is later parsed
        // back by validateTimeRange and checkTimeRangeAndSubmit with the pattern yyyy年MM月dd日
        // HH:mm, so the display format has to match that pattern.
        startTimeText.setText(CommonUtils.formatChineseDate(liveDetail.starttime));
        endTimeText.setText(CommonUtils.formatChineseDate(liveDetail.endtime));

        // The head image always shows the cover URL, falling back to the default cover drawable
        // when there is none.
        MediaHelper.displayImage2(liveDetail.coverimgurl, headImage, R.drawable.zb_img_defaultcover);
        if (!CommonUtils.isEmpty(liveDetail.coverimgurl)) {
            MediaHelper.displayImage4(liveDetail.coverimgurl, coverImage);
        }
        if (!CommonUtils.isEmpty(liveDetail.wirelessimg)) {
            MediaHelper.displayImage4(liveDetail.wirelessimg, wirelessImage);
        }
        if (!CommonUtils.isEmpty(liveDetail.warmImg)) {
            MediaHelper.displayImage4(liveDetail.warmImg, videoCoverImage);
        }

        if (!CommonUtils.isEmpty(liveDetail.coverimgurl)) {
            MediaHelper.displayImage4(liveDetail.coverimgurl, coverImage);
            coverTipLayout.setVisibility(View.GONE);
        }

        if (!CommonUtils.isEmpty(liveDetail.wirelessimg)) {
            MediaHelper.displayImage4(liveDetail.wirelessimg, wirelessImage);
            wirelessTipLayout.setVisibility(View.GONE);
        }
        // The add badge and cover hint start hidden and are shown again only for an unstarted live
        // (status 1); the hint appears only when no warm-up image exists yet.
        videoAddImage.setVisibility(View.GONE);
        videoCoverText.setVisibility(View.GONE);
        // Upload areas stay clickable only for status 1; statuses 2 and 3 and any other value lock
        // all three. Because setOnClickListener in initListener makes a view clickable, it is this
        // later setClickable(false) that actually locks them.
        if ("1".equals(liveDetail.livestatus)) {// 未开始
            wirelessLayout.setClickable(true);
            coverLayout.setClickable(true);
            videoLayout.setClickable(true);
            videoAddImage.setVisibility(View.VISIBLE);
            if (!CommonUtils.isEmpty(liveDetail.warmImg)) {
                videoCoverText.setVisibility(View.GONE);
            } else {
                videoCoverText.setVisibility(View.VISIBLE);
            }
        } else if ("2".equals(liveDetail.livestatus)) {// 直播中
            wirelessLayout.setClickable(false);
            coverLayout.setClickable(false);
            videoLayout.setClickable(false);
        } else if ("3".equals(liveDetail.livestatus)) {
            wirelessLayout.setClickable(false);
            coverLayout.setClickable(false);
            videoLayout.setClickable(false);
        } else {
            wirelessLayout.setClickable(false);
            coverLayout.setClickable(false);
            videoLayout.setClickable(false);
        }


        // 直播类型
        if ("0".equals(liveDetail.multitype)) {//0视频直播
            styleText.setText("视频直播");
        } else if ("1".equals(liveDetail.multitype)) {//1视频直播+图文直播
            styleText.setText("视频直播+图文直播");
        } else if ("2".equals(liveDetail.multitype)) {//2图文直播
            styleText.setText("图文直播");
        }
        // screentype "0" is landscape and shows the background row, copying the stored background
        // into the fields submitModify sends; "1" is portrait and hides the row.
        if ("0".equals(liveDetail.screentype)) {
            modeText.setText("横屏");
            backgroundLayout.setVisibility(View.VISIBLE);
            if (!CommonUtils.isEmpty(liveDetail.backgroundImgTitle)) {
                backgroundUrlText.setText(liveDetail.backgroundImgTitle);
                backgroundImageTitle = liveDetail.backgroundImgTitle;
                backgroundImageUrl = liveDetail.backgroundImg;
            }
        } else if ("1".equals(liveDetail.screentype)) {
            modeText.setText("竖屏");
            backgroundLayout.setVisibility(View.GONE);
        }
        // Activity titles are joined by LiveNodeHelper.joinWithSlash; an empty join clears the
        // row, and no titles leave it untouched.
        if (!CommonUtils.isEmpty(liveDetail.activityTitles)) {
            String result = LiveNodeHelper.joinWithSlash(liveDetail.activityTitles);
            if (!CommonUtils.isEmpty(result)) {
                activityText.setText(result);
            } else {
                activityText.setText("");
            }
        }

        // outputrate "30" shows the highest quality label, "20" the middle one, and any other
        // non-empty value the standard one; an empty value leaves the label as laid out.
        if (!CommonUtils.isEmpty(liveDetail.outputrate)) {
            if ("30".equals(liveDetail.outputrate)) {
                videoQualityText.setText("超清");
            } else if ("20".equals(liveDetail.outputrate)) {
                videoQualityText.setText("高清");
            } else {
                videoQualityText.setText("标清");
            }
        }
        cityText.setText(liveDetail.cityname);
        // The class row is filled only when both the category name and tag names exist;
        // formatTitleList combines them into one label.
        if (!CommonUtils.isEmpty(liveDetail.categoryname) && !CommonUtils.isEmpty(liveDetail.tagnames)) {
            String result = LiveNodeHelper.formatTitleList(liveDetail.categoryname, liveDetail.tagnames);
            if (!CommonUtils.isEmpty(result)) {
                classText.setText(result);
            } else {
                classText.setText("");
            }
        }
        // ifimcheck "1" shows yes for barrage review; anything else, including null, shows no.
        if ("1".equals(liveDetail.ifimcheck)) {//1需审核，0无需审核
            barrageText.setText("是");
        } else {
            barrageText.setText("否");
        }

        if (!CommonUtils.isEmpty(liveDetail.assistantusername1)) {
            assistantUserIdInput.setText(liveDetail.assistantusername1);
        }

        // Assistant editing is unlocked only when the server copy arrived and reports status 1; if
        // the request failed, serverLiveInfo stays null and the input stays locked even for an
        // unstarted live. The verify label's text doubles as state: 验证成功 means the current name is
        // accepted and 验证主播 means it still needs checking.
        if (serverLiveInfo != null && "1".equals(serverLiveInfo.livestatus)) {
            assistantUserIdInput.setEnabled(true);
            verifyText.setVisibility(View.VISIBLE);
            if (!CommonUtils.isEmpty(liveDetail.assistantusername1)) {
                verifyText.setText("验证成功");
            } else {
                verifyText.setText("验证主播");
            }
        } else {
            assistantUserIdInput.setEnabled(false);
            verifyText.setText("验证成功");
            verifyText.setVisibility(View.GONE);
        }
        if ("1".equals(liveDetail.isMeeting)) {
            assistantIdText.setVisibility(View.VISIBLE);
        }
        // The title-bar back button uses the same leave prompt as onBackPressed, so neither path
        // leaves without confirmation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("是否放弃修改", "继续修改", "放弃", 0);
            }
        });

        // The project row shows only when Constants2.canBindHouse is "1" and the live is not
        // text-image only.
        if (!"1".equals(Constants2.canBindHouse) || "2".equals(liveDetail.multitype)) {
            projectLayout.setVisibility(View.GONE);
        } else {
            projectLayout.setVisibility(View.VISIBLE);
        }

        // The recommend row hides when canRecommendHouse is "0" or the live is text-image only
        // (multitype "2").
        if ("0".equals(Constants2.canRecommendHouse)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            if ("2".equals(liveDetail.multitype)) {//图文不显示 绑定的推荐楼盘
                recommendLayout.setVisibility(View.GONE);
            } else {
                recommendLayout.setVisibility(View.VISIBLE);
            }
        }

        if ("1".equals(this.liveDetail.isMirrorMode)) {
            mirrorToggle.setChecked(true);
        } else {
            mirrorToggle.setChecked(false);
        }
        testToggle.setChecked("1".equals(liveDetail.isTest));

        // A fixed-position live shows its bound project, read by parsing projectJson into
        // LiveProject; a parse result with no projName keeps the row's existing text.
        if ("1".equals(liveDetail.isFixed)) {
            fixedProjectLayout.setVisibility(View.VISIBLE);
            if (!CommonUtils.isEmpty(liveDetail.projectJson)) {
                Gson gson = new Gson();
                LiveProject projectModel = gson.fromJson(liveDetail.projectJson, LiveProject.class);
                if (projectModel != null && !CommonUtils.isEmpty(projectModel.projName)) {
                    fixedProjectText.setText(projectModel.projName);
                }
            }
        } else {
            fixedProjectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handlers are chosen from livestatus as read from the intent, because this runs before the
     * server copy arrives. Status 1 makes every row editable; status 2 keeps head image, end time,
     * class, activity and project editable and greys the rest; status 3 keeps class, activity and
     * project editable only when no videoid exists. The five rows bound first respond in every
     * status.
     */
    private void initListener() {
        fixedProjectLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        wirelessLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        if ("1".equals(liveDetail.livestatus)) { // 未开播
            headImage.setOnClickListener(this);
            startTimeLayout.setOnClickListener(this);
            endTimeLayout.setOnClickListener(this);
            titleLayout.setOnClickListener(this);
            descLayout.setOnClickListener(this);
            classLayout.setOnClickListener(this);
            activityLayout.setOnClickListener(this);

            liveModeLayout.setOnClickListener(this);
            videoQualityLayout.setOnClickListener(this);
            projectLayout.setOnClickListener(this);
            backgroundLayout.setOnClickListener(this);
            cityLayout.setOnClickListener(this);
            barrageLayout.setOnClickListener(this);
            modeTipText.setVisibility(View.VISIBLE);
            // The test switch writes "1" or "0" into isTest, which submitModify sends; only an
            // unstarted live gets this listener.
            testToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        liveDetail.isTest = "1";
                    } else {
                        liveDetail.isTest = "0";
                    }
                }
            });

            // The mirror switch writes "1" or "0" into isMirrorMode; unstarted and in-progress
            // lives both get a listener, and an ended live hides the switch.
            mirrorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        liveDetail.isMirrorMode = "1";
                    } else {
                        liveDetail.isMirrorMode = "0";
                    }
                }
            });


            verifyText.setOnClickListener(this);
            assistantUserIdInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit that makes the text differ from the last verified name, or empties
                    // it, turns the label back to 验证主播 with main-colour styling; submitModify then
                    // refuses a non-empty unverified name until verifyAssistant succeeds again.
                    if (verifyText.getText().toString().equals("验证成功")) {
                        if (!CommonUtils.isEmpty(assistantUserIdInput.getText().toString())) {
                            //输入的不等于原信息 就改变为验证主播
                            if (!assistantUserIdInput.getText().toString().equals(liveDetail.assistantusername1)) {
                                verifyText.setText("验证主播");
                                verifyText.setTextColor(activityContext.getResources().getColor(R.color.zb_main_color));
                                verifyText.setBackgroundResource(R.drawable.zb_bg_rect_transparent_main_color_5dp);
                            }
                        } else {
                            verifyText.setText("验证主播");
                            verifyText.setTextColor(activityContext.getResources().getColor(R.color.zb_main_color));
                            verifyText.setBackgroundResource(R.drawable.zb_bg_rect_transparent_main_color_5dp);
                        }
                    }
                    // Input is capped at 20 characters: a 25-character paste is cut to its first
                    // 20 and the cursor is put at the end. The setText call re-enters this watcher
                    // once with length 20, which passes the check, so it does not recurse further.
                    if (s.length() > 20) {
                        showToast("已超出最大字数限制！");
                        assistantUserIdInput.setText(assistantUserIdInput.getText().toString().substring(0, 20));
                        assistantUserIdInput.setSelection(20);
                    }
                }
            });
        } else if ("2".equals(liveDetail.livestatus)) {                    // 直播中
            headImage.setOnClickListener(this);
            endTimeLayout.setOnClickListener(this);
            classLayout.setOnClickListener(this);
            activityLayout.setOnClickListener(this);
            projectLayout.setOnClickListener(this);

            modeTipText.setVisibility(View.GONE);
            startTimeText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            titleText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            descText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            modeText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            backgroundUrlText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            videoQualityText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            descText.setHint("");
            startTimeArrow.setVisibility(View.GONE);
            titleArrow.setVisibility(View.GONE);
            descArrow.setVisibility(View.GONE);
            modeArrow.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            videoQualityArrow.setVisibility(View.GONE);

            mirrorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        liveDetail.isMirrorMode = "1";
                    } else {
                        liveDetail.isMirrorMode = "0";
                    }
                }
            });
        } else if ("3".equals(liveDetail.livestatus)) {                    // 已结束
            // For an ended live, a recorded video (non-empty videoid) locks class, activity and
            // project as well; without one those three rows stay editable.
            if (!CommonUtils.isEmpty(liveDetail.videoid)) {
                classText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
                activityText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
                projectDescText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
                bindProjectText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
                classArrow.setVisibility(View.GONE);
                activityArrow.setVisibility(View.GONE);
                projectImage.setVisibility(View.GONE);
            } else {
                headImage.setOnClickListener(this);
                classLayout.setOnClickListener(this);
                activityLayout.setOnClickListener(this);
                projectLayout.setOnClickListener(this);

            }

            modeTipText.setVisibility(View.GONE);
            startTimeText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            endTimeText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            titleText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            descText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            modeText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            backgroundUrlText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            videoQualityText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));

            assistantUserIdInput.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.zb_grey_b5)));
            descText.setHint("");
            startTimeArrow.setVisibility(View.GONE);
            endTimeArrow.setVisibility(View.GONE);
            titleArrow.setVisibility(View.GONE);
            descArrow.setVisibility(View.GONE);
            modeArrow.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            videoQualityArrow.setVisibility(View.GONE);
            mirrorToggle.setVisibility(View.GONE);
        }
        // The submit button is bound in every status; what it may change is limited by the row
        // handlers above.
        okButton.setOnClickListener(this);
    }

    /**
     * tag picks the dialog's meaning. For tag 0, the leave prompt, the positive button only closes
     * the dialog and the negative one finishes with a slide-out. For tag 1, the submit prompt, the
     * positive button disables okButton first so a second tap cannot submit twice, then runs
     * checkTimeRangeAndSubmit, whose validation failures re-enable it.
     */
    private void showConfirmDialog(String title, String positiveText, String negativeText, final int tag) {
        new CommonDialog.Builder(this).setMessage(title).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tag == 0) {
                    dialog.dismiss();
                }
                if (tag == 1) {
                    okButton.setEnabled(false);
                    dialog.dismiss();
                    try {
                        checkTimeRangeAndSubmit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tag == 0) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);

                }
                if (tag == 1) {
                    dialog.dismiss();
                }
            }
        }).show().setCancelable(false);//设置触摸其他地方的时侯，dialog是否消失 false表示不消失
    }

    /**
     * One dispatcher for form rows, the photo popup's btn_camera, btn_image and btn_four, and the
     * verify label. Request codes given to startActivityForResult select the branch in
     * onActivityResult; permission request codes select the branch in onRequestPermissionsResult
     * when a permission still has to be granted.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (R.id.live_mode == v.getId()) {
            // The picker preselects the current label; indexOfMode falls back to 0, the portrait
            // entry, when the label is not in the list.
            modePicker.setPicker(modeOptions);
            modePicker.setSelectOptions(indexOfMode(modeOptions, modeText.getText().toString()));
            modePicker.setCyclic(false);
            modePicker.setCancelable(true);
            modePicker.show();
        } else if (R.id.rl_video_quality == v.getId()) {
            // Request 2003 returns both a display label and the outputrate value; onActivityResult
            // stores them separately.
            intent.setClass(activityContext, ResolutionSettingActivity.class);
            intent.putExtra("resolutiontag", liveDetail.outputrate);
            this.startActivityForResultWithAnim(intent, 2003);
        } else if (R.id.rl_loupan == v.getId()) {
            intent.setClass(activityContext, BindProjActivity.class);
            intent.putExtra("zhiboid", liveDetail.zhiboid);
            intent.putExtra("zhibocity", liveDetail.cityname);
            this.startActivityWithAnim(intent);
        } else if (R.id.rl_activitys == v.getId()) {
            intent.setClass(activityContext, SelectPromotionActivity.class);
            intent.putExtra("group", liveDetail.groupname);
            intent.putExtra("city", liveDetail.cityname);
            intent.putExtra("activityId", liveDetail.activityIds);
            this.startActivityForResultWithAnim(intent, 2002);
        } else if (R.id.rl_zbbg == v.getId()) {
            intent.setClass(activityContext, SelectBGActivity.class);
            intent.putExtra("selectImgtitle", backgroundImageTitle);
            intent.putExtra("selectImgUrl", backgroundImageUrl);
            this.startActivityForResultWithAnim(intent, 10001);
        } else if (R.id.iv_headimg == v.getId()) {
            // The camera file is made before the permission check so it already exists when the
            // popup's camera button is pressed. 10002 is a permission request code here, separate
            // from activity request code 10002 used for the video picker.
            photoFile = UriUtils.createTempPhotoFile();
            if (PermissionUtils.requestPermissionsWithRationale(activityContext,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10002, "检测到您未打开相机和存储权限，请在系统设置中开通权限")) {
                photoPopup = new LiveOperatePopup(this, this, 1, "-1");
                if (!photoPopup.isShowing()) {
                    photoPopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
                }
            }
        } else if (R.id.bnt_ok == v.getId()) {
            // Submission always goes through the tag 1 confirm dialog; submitModify is never
            // called directly from a click.
            showConfirmDialog("是否确认修改", "确认", "继续修改", 1);
        } else if (R.id.live_title == v.getId()) {       // live title
            // Title and description share CreateChannelNameActivity: flag 2 edits the title and
            // comes back as 2000, flag 1 edits the description and comes back as 2001.
            startActivityForResult(new Intent(this, CreateChannelNameActivity.class).putExtra("data", titleText.getText().toString()).putExtra("flag", 2), 2000);
        } else if (R.id.rl_des == v.getId()) {       // live description
            startActivityForResult(new Intent(this, CreateChannelNameActivity.class).putExtra("data", descText.getText().toString()).putExtra("flag", 1), 2001);
        } else if (R.id.live_time_start == v.getId()) {
            showDateTimePicker(1);
        } else if (R.id.live_time_end == v.getId()) {
            showDateTimePicker(2);
        } else if (R.id.live_city == v.getId()) {        // live city
            startActivityForResult(new Intent(this, CityListActivity.class), 3000);
        } else if (R.id.live_class == v.getId()) {        // live class
            // Category and tag selection is seeded with the current group, category and tag ids
            // and returns as request 4000, which may also switch the fixed-position mode.
            startActivityForResult(new Intent(this, SelectCategoryAndTagActivity.class).putExtra("groupid", liveDetail.groupid).putExtra("cid", liveDetail.categoryid).putExtra("tid", liveDetail.tagids), 4000);
        } else if (R.id.live_lable == v.getId()) {
        } else if (R.id.live_barrage == v.getId()) {     //弹幕
            startActivityForResult(new Intent(this, BarrageAuditChoseActivity.class).putExtra("isOpen", barrageText.getText().toString()), 6000);
        } else if (R.id.btn_camera == v.getId()) {
            if (photoFile == null) {
                showToast("无sd卡");
            } else {
                Intent imageIntent = MediaHelper.buildCaptureIntent(photoFile);
                if (imageIntent != null) {
                    startActivityForResult(imageIntent, 8000);
                } else {
                    showToast("无法使用相机功能");
                }
            }
            dismissPhotoPopup();
        } else if (R.id.btn_image == v.getId()) {
            Intent i = UriUtils.createPickImageIntent();
            startActivityForResult(i, 1000);
            dismissPhotoPopup();
        } else if (R.id.btn_four == v.getId()) {
            dismissPhotoPopup();
        } else if (R.id.rl_cover == v.getId()) {//封面
            if (PermissionUtils.requestPermissionsWithRationale(activityContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    300, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                pickImage(300);
            }
        } else if (R.id.rl_wireless == v.getId()) {//无线电台
            if (PermissionUtils.requestPermissionsWithRationale(activityContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    301, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                pickImage(301);
            }
        } else if (v.getId() == R.id.rl_video) {
            if (PermissionUtils.requestPermissionsWithRationale(activityContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    302, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                Intent intent_video = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent_video.setType("video/*");//选择视频
                startActivityForResult(intent_video, 10002);
            }
        } else if (v.getId() == R.id.tv_verify) {
            // Tapping an already verified label does nothing; verification runs only in the 验证主播
            // state with a non-empty name.
            if (verifyText.getText().toString().equals("验证成功")) {
                return;
            }
            if (verifyText.getText().toString().equals("验证主播")) {
                if (!CommonUtils.isEmpty(assistantUserIdInput.getText().toString())) {
                    verifyAssistant();
                } else {
                    showToast("请填写有效的助理主播名!");
                }
            } else {
                showToast("请填写有效的助理主播名!");
            }
        } else if (R.id.rl_recommend == v.getId()) {
            intent.setClass(activityContext, RecommendActivity.class);
            intent.putExtra("from", "detail");
            intent.putExtra("zhiboId", liveDetail.zhiboid);
            intent.putExtra("recommendCity", liveDetail.cityname);
            this.startActivityForResult(intent, 10005);
        } else if (v.getId() == R.id.rl_sj) {
            intent.setClass(activityContext, SJListActivity.class);
            intent.putExtra("zhiboId", liveDetail.zhiboid);
            this.startActivityForResult(intent, 10004);
        }
    }

    /**
     * Looks up the trimmed name through GetPassportInfo. Only returnResult "100" counts as
     * success: the returned userId and userName are stored in the record, so submitModify sends
     * the server's values, and the label switches to the 验证成功 state. Any other result, a null body
     * or a transport failure leaves the label at 验证主播.
     */
    private void verifyAssistant() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetPassportInfo");
        params.put("service", "CompAppAndroid");
        params.put("username", assistantUserIdInput.getText().toString().trim());
        HttpClient2.getInstance().getWithClass("txycommon", params, PassportResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (t != null) {
                    PassportResponse response = (PassportResponse) t;
                    if (response != null && response.passportCommonBean != null) {
                        if ("100".equals(response.passportCommonBean.returnResult)) {
                            verifyText.setText("验证成功");
                            verifyText.setTextColor(getResources().getColor(R.color.zb_white));
                            verifyText.setBackgroundResource(R.drawable.zb_solid_red);
                            liveDetail.assistantuserid1 = response.passportCommonBean.userId;
                            liveDetail.assistantusername1 = response.passportCommonBean.userName;
                        } else {
                            showToast("请填写有效的助理主播名!");
                        }
                    } else {
                        showToast("验证失败，请重试");
                    }
                } else {
                    showToast("验证失败，请重试");
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("验证失败,请重试");
            }
        });
    }

    /**
     * Closes the photo popup only when one was created and is still showing, so each popup button
     * can call this unconditionally.
     */
    private void dismissPhotoPopup() {
        if (photoPopup != null && photoPopup.isShowing()) {
            photoPopup.dismiss();
        }
    }

    /**
     * Back does not finish directly; it raises the tag 0 prompt, whose negative button is the only
     * way out.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog("是否放弃修改", "继续修改", "放弃", 0);
    }

    /**
     * 上传图片文件
     */
    private void uploadImageFile(String filePath) {
        HttpClient2.getInstance().uploadImage(filePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                if (liveDetail != null) {
                    liveDetail.coverimgurl = (String) t;
                    okButton.setEnabled(true);
                    showToast("图片上传成功！");
                }
            }

            @Override
            public void onFailure2() {
                MediaHelper.displayImage2(liveDetail.coverimgurl, headImage, R.drawable.zb_img_defaultcover);
                okButton.setEnabled(true);
                showToast("图片上传失败！");
            }
        });
    }

    /**
     * File path of the chosen video, read from the MediaStore DATA column and handed to
     * VideoUploadTask.
     */
    private String videoPath;

    // 选择视频封面
    private TextView videoCoverText;
    private ImageView videoCoverImage;
    // 选择视频角标
    private ImageView videoAddImage;
    private RelativeLayout defaultVideoLayout;
    private RelativeLayout projectLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout liveModeLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout videoQualityLayout;

    private RelativeLayout cityLayout;
    private RelativeLayout classLayout;
    private RelativeLayout barrageLayout;
    private RelativeLayout testLayout;
    private TextView classText;
    private TextView labelText;
    private TextView activityText;
    private TextView cityText;
    private TextView barrageText;
    private TextView testText;
    private TextView modeText;
    private TextView modeTipText;
    private TextView backgroundUrlText;
    private TextView videoQualityText;
    private RelativeLayout styleLayout;
    private TextView styleText;

    private TextView projectDescText;
    private TextView bindProjectText;
    private TextView assistantIdText;// 助理主播id号
    private TextView verifyText;//验证文本
    private EditText assistantUserIdInput;
    private ToggleButton testToggle;// 测试开关
    private ToggleButton mirrorToggle;
    private String selectedDate;
    private String selectedTime;
    private Calendar calendar;
    private ImageView startTimeArrow;
    private ImageView endTimeArrow;
    private ImageView titleArrow;
    private ImageView descArrow;
    private ImageView classArrow;
    //live mode
    private ImageView modeArrow;
    private ImageView backgroundImage;
    private ImageView videoQualityArrow;

    // fixed
    RelativeLayout fixedProjectLayout;
    TextView fixedProjectText;

    /**
     * Single-column picker for screen mode, created once in initModeOptions and reused for every
     * tap on the mode row.
     */
    private OptionPicker modePicker;
    //选择器视图 1开始,2结束
    public int pickerMode = -1;

    /**
     * Maps the chosen label back to screentype: 横屏 gives "0" and shows the background row,
     * anything else gives "1" and hides it, after which submitModify sends empty background
     * fields.
     */
    OptionPicker.OnOptionSelectedListener screenModeListener = new OptionPicker.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int index, int pos1, int pos2) {
            modeText.setText(modeOptions.get(index));
            if ("横屏".equals(modeOptions.get(index))) {
                backgroundLayout.setVisibility(View.VISIBLE);
                liveDetail.screentype = "0";
            } else {
                backgroundLayout.setVisibility(View.GONE);
                liveDetail.screentype = "1";
            }
        }
    };

    /**
     * On a message with what 0, re-enables okButton and finishes; returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    private Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                okButton.setEnabled(true);
                finish();
            }
            return false;
        }
    });

    /**
     * 初始化选择器
     */
    private void initModeOptions() {
        // Clearing first keeps the list at exactly two entries even if this runs again, so picker
        // indices stay 0 for portrait and 1 for landscape.
        modeOptions.clear();
        modeOptions.add("竖屏");
        modeOptions.add("横屏");
        modePicker = new OptionPicker<>(activityContext);
        modePicker.setOnOptionSelectedListener(screenModeListener);
    }


    /**
     * datePicker and timePicker are null until showDateTimePicker finds them in the popup, so this
     * may only run after that lookup; each new popup needs its listeners attached again.
     */
    private void initPickers() {
        datePicker.setOnChangeListener(datePickerListener);
        timePicker.setOnChangeListener(timePickerListener);
    }

    //picker listener
    DatePicker.OnChangeListener datePickerListener = new DatePicker.OnChangeListener() {
        @Override
        public void onDateChanged(int date3, int date4, int date5, int date6) {
            selectedDay = date5;
            selectedDate = date3 + "年"
                    + (date4 < 10 ? "0" + date4 : date4) + "月"
                    + (date5 < 10 ? "0" + date5 : date5) + "日";
        }
    };
    TimePicker.OnChangeListener timePickerListener = new TimePicker.OnChangeListener() {
        @Override
        public void onTimeChanged(int hour, int minute) {
            // Zero-pads both parts to match the HH:mm pattern: hour 9 and minute 5 give 09:05,
            // hour 14 and minute 30 give 14:30.
            selectedTime = (hour < 10 ? "0" + hour : hour) + ":"
                    + (minute < 10 ? "0" + minute : minute);
            selectedHour = hour;
            selectedMinute = minute;
        }
    };
    private RelativeLayout wirelessLayout;// wireless layout
    private RelativeLayout coverLayout;// cover layout
    private RelativeLayout wirelessTipLayout; // 电台封面提示信息框
    private RelativeLayout coverTipLayout;    // 封面图片提示信息框
    private ImageView wirelessImage;    // 电台封面
    private RelativeLayout videoLayout;// video layout
    private MyLayerView videoProgressView;
    private int selectedHour;
    private int selectedMinute;
    private int selectedDay;
    // 服务器返回的 livedetail
    private LiveRoomInfo serverLiveInfo = null;

    private String placeholderText = "";

    /**
     * Resumes the action that asked for permission once handleGrantResult accepts the grant
     * results, using the same codes as onClick: 300 cover pick, 301 wireless pick, 302 video pick,
     * 10002 photo popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 300) {//封面
            if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(300);
            }
        } else if (requestCode == 301) {//无线电台
            if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(301);
            }
        } else if (requestCode == 302) {//视频
            if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                Intent intent_video = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent_video.setType("video/*");//选择视频
                startActivityForResult(intent_video, 10002);
            }
        } else if (requestCode == 10002) {
            if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开拍照或存储权限，请在系统设置中开通权限", false)) {
                photoPopup = new LiveOperatePopup(this, this, 1, "-1");
                if (!photoPopup.isShowing()) {
                    photoPopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    }

    /**
     * 获取直播详情
     */
    private void requestLiveInfo(HashMap<String, String> params, Class<SimpleResponse> clazz) {
        HttpClient2.getInstance().getWithClass("txylive", params, clazz, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    SimpleResponse liveInfoResponse = (SimpleResponse) t;
                    if (liveInfoResponse != null && "000000".equals(liveInfoResponse.code)) {
                        if (liveInfoResponse.data != null) {
                            serverLiveInfo = liveInfoResponse.data;
                            if (!liveDetail.livestatus.equals(serverLiveInfo.livestatus)) {
                                Constants2.liveListChanged = true;
                            }
                            liveDetail = serverLiveInfo;
                        }
                    }
                    fillView();
                } else {
                    showCustomToast(activityContext, "直播信息获取失败，请稍后重试");
                    finish();
                }
            }

            @Override
            public void onFailure2() {
                fillView();
            }
        });
    }

    /**
     * When the activity goes away, a video upload that is still running is cancelled with its
     * thread interrupted; a finished or pending task is left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.uploadTask != null && this.uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Logger.debug("livetag", "onDestroy cancel");
            uploadTask.cancel(true);
        }
    }

    private VideoUploadTask uploadTask;

    /**
     * Validates the picked video, shows its thumbnail, then starts two uploads at once: the
     * thumbnail image, whose URL lands in warmImageUrl, and the video itself, whose id lands in
     * mediaId. Both fields are nulled first, so a rejected or failed pick leaves nothing from an
     * earlier pick for submitModify to send.
     */
    private void uploadVideo(Uri udata) {
        warmImageUrl = null;
        mediaId = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(udata, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Logger.debug("livetag", " duration " + duration + " //" + (duration / 1000));
                // Duration is in milliseconds: 60000 passes and 60001 is rejected, and rejection
                // leaves the previous preview in place.
                if (duration > 60 * 1000) {// 判断视频时长是否小于1分钟,单位是毫秒
                    ToastUtils.showToast(activityContext, "只能选择60s内的视频");
                    return;
                } else {
                    videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    Logger.debug("livetag", "videoPath " + videoPath + " //" + udata.toString());
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (bitmap == null) {
                        ToastUtils.showToast(activityContext, "视频封面获取失败，请重新选择");
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The thumbnail must be wider than tall: 1280x720 gives 1.78 and passes, while
                    // 720x1280 gives 0.56 and a square frame gives 1.0, and both are rejected. A
                    // zero height skips the check rather than dividing by zero.
                    if (height > 0) {
                        float widthAndHeightRate = (float) width / (float) height;
                        Logger.debug("livetag", "width " + width + " //" + height + " //" + widthAndHeightRate);
                        if (widthAndHeightRate <= 1) {
                            ToastUtils.showToast(activityContext, "请上传横屏的视频");
                            return;
                        }
                    }
                    videoCoverImage.setImageBitmap(bitmap);//获取视频的缩略图
                    // 封面图上传
                    File file = MediaFileUtils.saveBitmapToCache(LivealterActivity.this, bitmap);
                    if (file != null && file.exists()) {
                        HttpClient2.getInstance().uploadImage(file.getPath(), new HttpClient2.HttpCallback() {
                            @Override
                            public void onSuccess(Object t) {
                                String imagePath = (String) t;
                                if (!CommonUtils.isEmpty(imagePath)) {
                                    Logger.error("livetag", "uploadVideo a imagePath " + imagePath);
                                    // Whitespace and newlines are removed from the returned URL
                                    // before it is stored as warmImageUrl.
                                    imagePath = imagePath.replaceAll("\\s", "").replace("\n", "");
                                    Logger.error("livetag", "uploadVideo b imagePath " + imagePath);
                                }
                                // Stored whether or not the returned path is empty; submitModify
                                // sends warmimg only when it is non-empty, so an upload still in
                                // flight at submit time is simply omitted.
                                warmImageUrl = imagePath;
                            }

                            @Override
                            public void onFailure2() {
                                Logger.error("livetag", "onReqFailed ");
                            }
                        });
                    }

                    // 显示进度框
                    defaultVideoLayout.setVisibility(View.GONE);
                    videoProgressView.setVisibility(View.VISIBLE);
                    videoProgressView.setLayerViewType(2);
                    uploadTask = new VideoUploadTask(new VideoUploadTask.UploadCallback() {
                        @Override
                        public void onSuccess(String id) {
                            videoLayout.setClickable(true);
                            mediaId = id;

                        }

                        @Override
                        public void onFail(String msg) {
                            Logger.debug("livetag", "onUploadException " + msg);
                            videoLayout.setClickable(true);
                        }

                        @Override
                        public void onProgress(int count) {
                            videoLayout.setClickable(false);
                            videoProgressView.setStatusText("视频上传中");
                            videoProgressView.setProgress(count);
                            Logger.debug("livetag", "视频上传中 " + count);

                        }
                    });
                    // Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's serial default, so the
                    // upload does not wait behind other AsyncTasks in the process.
                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPath);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the cursor or starting the uploads, such as a missing
            // column, is logged and the pick ignored; the finally block closes the cursor on every
            // path, including the early returns above.
            Logger.debug("livetag", "ee " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Final gate before the ModifyLiveInfo request. Checks run in order: a typed but unverified
     * assistant name, a fixed-position live with no project, then missing tag ids or names; each
     * failure toasts and re-enables okButton. The tag check comes after the params map is partly
     * filled, and a failure there discards it.
     */
    private void submitModify() {
        if (!CommonUtils.isEmpty(assistantUserIdInput.getText().toString()) && verifyText.getText().toString().equals("验证主播")) {
            showToast("请验证助理主播!");
            okButton.setEnabled(true);
            return;
        }
        if ("1".equals(liveDetail.isFixed) && CommonUtils.isEmpty(liveDetail.projectJson)) {
            ToastUtils.showToast(activityContext, "请添加标记位置");
            okButton.setEnabled(true);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "ModifyLiveInfo");
        params.put("service", "CompAppAndroid");
        params.put("updateuserid", liveDetail.updateuserid);
        params.put("updateip", liveDetail.updateip);
        params.put("zhiboid", liveDetail.zhiboid); // 直播id
        params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);// USER_ID
        params.put("cityid", liveDetail.cityid);
        params.put("cityname", liveDetail.cityname);
        params.put("coverimgurl", liveDetail.coverimgurl);// 封面图片
        params.put("wirelessimg", liveDetail.wirelessimg);// 电台封面
        params.put("categoryid", liveDetail.categoryid);
        params.put("channelname", liveDetail.channelname);
        params.put("channeldescribe", CommonUtils.isEmpty(liveDetail.channeldescribe) ? "" : liveDetail.channeldescribe);
        // The verified assistant is sent only when the label reads 验证成功 and an id exists;
        // otherwise id "0" and an empty name are sent, which is also what a cleared input
        // produces.
        if (verifyText.getText().toString().equals("验证成功") && !CommonUtils.isEmpty(liveDetail.assistantuserid1)) {
            params.put("assistantuserid1", liveDetail.assistantuserid1);
            params.put("assistantusername1", liveDetail.assistantusername1);
        } else {
            params.put("assistantuserid1", "0");
            params.put("assistantusername1", "");
        }
        params.put("ifimcheck", liveDetail.ifimcheck);
        // Stored millisecond strings go out through formatCompactTimestamp, so the server receives
        // the compact form rather than raw millis.
        params.put("starttime", CommonUtils.formatCompactTimestamp(liveDetail.starttime));// 开始时间
        params.put("endtime", CommonUtils.formatCompactTimestamp(liveDetail.endtime));// 结束时间
        if (CommonUtils.isEmpty(liveDetail.tagids) || CommonUtils.isEmpty(liveDetail.tagnames)) {
            showToast("请先选择标签");
            okButton.setEnabled(true);
            return;
        }
        // 横竖屏
        params.put("screentype", liveDetail.screentype);
        // Landscape ("0") sends the chosen background, with a null URL sent as an empty string;
        // portrait always sends both background fields empty.
        if ("0".equals(liveDetail.screentype)) {
            params.put("backgroundImg", CommonUtils.isEmpty(backgroundImageUrl) ? "" : backgroundImageUrl);
            params.put("backgroundImgTitle", backgroundImageTitle);
        } else {
            params.put("backgroundImg", "");
            params.put("backgroundImgTitle", "");
        }
        params.put("tagids", liveDetail.tagids);
        params.put("tagnames", liveDetail.tagnames);
        params.put("activityIds", "NULL"); // none chosen is sent as none; the ids chosen replace it below
        if (!CommonUtils.isEmpty(liveDetail.activityIds)) {
            params.put("activityIds", liveDetail.activityIds);
        }
        params.put("isTest", liveDetail.isTest);// 是否测试,1是,0否
        //镜像
        params.put("isMirrorMode", liveDetail.isMirrorMode);
        params.put("outputrate", liveDetail.outputrate);
        // Video id and warm-up image are added only when their uploads produced a value; otherwise
        // neither key is in the request.
        if (!CommonUtils.isEmpty(mediaId)) {
            params.put("mediaid", mediaId);
        }

        if (!CommonUtils.isEmpty(warmImageUrl)) {
            params.put("warmimg", warmImageUrl);
        }

        // An empty isFixed is sent as "0"; projectJson is sent as stored, which the 4000 result
        // clears when the fixed tag is dropped.
        params.put("isFixed", CommonUtils.isEmpty(liveDetail.isFixed) ? "0" : liveDetail.isFixed);
        params.put("projectJson", liveDetail.projectJson);

        // The bid parameter is added only after LiveManager reports initialized, and then carries
        // its channel.
        if (LiveManager.getInstance().initialized) {
            params.put("bid", LiveManager.getInstance().channel);
        }
        showToast("正在修改...");
        HttpClient2.getInstance().getWithClass("txylive", params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    ModifyLiveResponse liveResponse = (ModifyLiveResponse) t;
                    // "000000" is the success code. On success the activity finishes and
                    // Constants2.liveListChanged is set. Every other outcome re-enables okButton so the
                    // user can retry.
                    if (liveResponse != null && "000000".equals(liveResponse.code)) {
                        showToast("修改成功");
                        finishHandler.obtainMessage().what = 0;
                        Constants2.liveListChanged = true;
                        finish();
                    } else {
                        if (liveResponse != null && !CommonUtils.isEmpty(liveResponse.message)) {
                            showToast(liveResponse.message);
                        } else {
                            showToast("修改失败,请检查网络");
                        }
                        okButton.setEnabled(true);
                    }
                } else {
                    showToast("修改失败,请检查网络");
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure2() {
                showToast("修改失败");
                okButton.setEnabled(true);
            }
        });
    }

    /**
     * flag doubles as the request code, so the result returns to onActivityResult as 300 for the
     * cover or 301 for the wireless image.
     */
    public void pickImage(int flag) {// 选取图像
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, flag);
    }

    // 上传裁剪后的图片
    private void uploadClippedImage(final int requestCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HttpClient2.getInstance().uploadImage(tempCoverPath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String imagePath = (String) t;
                Bitmap bitmap = BitmapFactory.decodeFile(tempCoverPath);
                if (bitmap != null && !CommonUtils.isEmpty(imagePath) && imagePath.startsWith("http:")) {
                    showPreviewImage(bitmap, requestCode);
                    //上传服务器后返回一个 url 地址
                    String cleanPath = imagePath.replaceAll("\\s", "").replace("\n", "");
                    Logger.error("livetag", "upLoadBitmap " + t + " LoadBitmap " + cleanPath + "LoadBitmap");
                    if (requestCode == 200) {
                        liveDetail.coverimgurl = cleanPath;
                    } else {
                        liveDetail.wirelessimg = cleanPath;
                    }
                    showToast("图片上传成功！");
                } else {
                    showToast("图片上传失败！");
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("图片上传失败！");
            }
        });
    }


    /**
     * Request 200 updates the cover area and hides its hint; any other code, in practice 201,
     * updates the wireless area.
     */
    public void showPreviewImage(final Bitmap bitmap, int requestCode) {
        if (requestCode == 200) {//封面
            coverImage.setImageBitmap(bitmap);
            coverTipLayout.setVisibility(View.GONE);
        } else {//电台
            wirelessImage.setImageBitmap(bitmap);
            wirelessTipLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each request code belongs to one flow started in onClick or here: 300/301 pick then crop as
     * 200/201; 1000 album and 8000 camera crop as 7 and 1001; 10002/10003 video; 2000–2003, 3000,
     * 4000, 6000, 10001 and 10004 return form values. Most branches return early on null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300 || requestCode == 301) {
            if (data == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile read only the image size into options; no pixels
            // are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(MediaFileUtils.getFilePath(activityContext, uri), options);
            // Fresh crop output path; uploadClippedImage later reads the file ClipPictureActivity
            // writes here.
            tempCoverPath = CommonUtils.createTempImagePath();// 用于从ClipPictureActivity中获得地址
            Intent intent = new Intent();
            intent.setClass(activityContext, ClipPictureActivity.class);
            intent.putExtra("IMGFILEPATH", uri.toString());
            intent.putExtra("IMGCLIPOUTPATH", tempCoverPath);
            if (requestCode == 300) {
                intent.putExtra("IMGCLIPFROM", "cover");
                startActivityForResult(intent, 200);
            } else if (requestCode == 301) {
                intent.putExtra("IMGCLIPFROM", "WIRELESS");
                startActivityForResult(intent, 201);
            }
        } else if (requestCode == 200 || requestCode == 201) {  // 封面截图
            // Only an OK crop is uploaded; a cancelled crop leaves the current image and record
            // untouched.
            if (resultCode == Activity.RESULT_OK) {
                uploadClippedImage(requestCode);
            }
        } else if (requestCode == 10002 || requestCode == 10003)// 视频
        {
            if (data != null && data.getData() != null) {
                Uri udata = data.getData();
                uploadVideo(udata);
            }
        } else if (requestCode == 302)// 选择视频
        {
            // A result under code 302 opens the video picker again as request 10002.
            Intent intent_video = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent_video.setType("video/*");
            startActivityForResult(intent_video, 10002);
        } else if (requestCode == 2003) {        //live quality
            if (data == null) {
                return;
            }
            try {
                // The label and the stored value come from different extras: resolutiontag is
                // shown, while resolution becomes outputrate for submission.
                String resolutionTag = data.getStringExtra("resolutiontag");
                String resolutionValue = data.getStringExtra("resolution");
                videoQualityText.setText(resolutionTag);
                liveDetail.outputrate = resolutionValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 10001) {         //live bgd
            if (data == null) {
                return;
            }
            backgroundImageUrl = data.getStringExtra("zhiboBackgroundImg");
            backgroundImageTitle = data.getStringExtra("zhiboBackgroundImgTitle");
            backgroundUrlText.setText(backgroundImageTitle);
        } else if (requestCode == 1000) {    // 相册获图然后截图
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(MediaFileUtils.getFilePath(activityContext, uri), options);
            String dir = CommonUtils.getDirectoryPath("");
            // A millisecond timestamp prefix keeps each album crop's file name distinct within the
            // directory.
            tempCoverPath = dir + "/" + System.currentTimeMillis() + "modifyclipimage.jpg";
            Intent intent = new Intent();
            intent.setClass(activityContext, ClipPictureActivity.class);
            intent.putExtra("IMGFILEPATH", uri.toString());
            intent.putExtra("IMGCLIPOUTPATH", tempCoverPath);
            intent.putExtra("IMGCLIPFROM", "cover");
            startActivityForResult(intent, 7);
        } else if (requestCode == 8000) { // 相机获图然后截图
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Camera flow: the captured file is cropped, with getImagePath supplying the output
            // path, and the OK result comes back as 1001.
            Uri uri = Uri.fromFile(photoFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(MediaFileUtils.getFilePath(activityContext, uri), options);
            tempWirelessPath = getImagePath(uri);
            Intent intent = new Intent();
            intent.setClass(activityContext, ClipPictureActivity.class);
            intent.putExtra("IMGFILEPATH", uri.toString());
            intent.putExtra("IMGCLIPOUTPATH", tempWirelessPath);
            intent.putExtra("IMGCLIPFROM", "cover");
            startActivityForResult(intent, 1001);
        } else if (requestCode == 2000) {               //live title
            if (data == null) {
                return;
            }
            titleText.setText(data.getStringExtra("data"));
            liveDetail.channelname = data.getStringExtra("data");
        } else if (requestCode == 2001) {          //live desc
            if (data == null) {
                return;
            }
            descText.setText(data.getStringExtra("data"));
            liveDetail.channeldescribe = data.getStringExtra("data");
        } else if (requestCode == 3000) {        //live city
            if (data == null) {
                return;
            }
            // The city comes back in the intent's action as id:name; the part before the first
            // colon becomes cityid and the part after it cityname.
            String action = data.getAction();
            String[] strs = action.split(":");
            cityText.setText(strs[1]);
            liveDetail.cityname = strs[1];
            liveDetail.cityid = strs[0];
        } else if (requestCode == 7) { // 从本地相册选取的图片
            if (resultCode == Activity.RESULT_OK) {
                uploadLocalImage(tempCoverPath);
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                uploadLocalImage(tempWirelessPath);
            }
        } else if (requestCode == 6000) {          //弹幕审核
            if (data == null) {
                return;
            }
            barrageText.setText(data.getStringExtra("isOpen"));
            if ("是".equals(data.getStringExtra("isOpen"))) {//1需审核，0无需审核
                liveDetail.ifimcheck = "1";
            } else {
                liveDetail.ifimcheck = "0";
            }

        } else if (requestCode == 4000) {          //live class
            if (data == null) {
                return;
            }
            liveDetail.categoryid = data.getStringExtra("categoryid");
            liveDetail.categoryname = data.getStringExtra("categoryname");
            liveDetail.tagids = data.getStringExtra("tagid");
            liveDetail.tagnames = data.getStringExtra("tagname");
            String tagFixed = data.getStringExtra("tagFixed");
            // Any tagFixed containing "1" marks the live as fixed-position; otherwise the project
            // row, its text and projectJson are cleared, so submitModify's fixed-position check
            // and the sent projectJson carry nothing from before.
            if (!CommonUtils.isEmpty(tagFixed) && tagFixed.contains("1")) {//含有1的时候是 固定位置
                liveDetail.isFixed = "1";
                fixedProjectLayout.setVisibility(View.VISIBLE);
            } else {
                liveDetail.isFixed = "0";
                fixedProjectLayout.setVisibility(View.GONE);
                fixedProjectText.setText("");
                fixedProjectText.setHint("从此处开始进行实景直播");
                liveDetail.projectJson = "";
            }
            // The class label is rebuilt only when both category name and tag ids came back; an
            // empty format result clears it.
            if (!CommonUtils.isEmpty(liveDetail.categoryname) && !CommonUtils.isEmpty(liveDetail.tagids)) {
                String result = LiveNodeHelper.formatTitleList(liveDetail.categoryname, liveDetail.tagnames);
                if (!CommonUtils.isEmpty(result)) {
                    classText.setText(result);
                } else {
                    classText.setText("");
                }
            }
        } else if (requestCode == 2002) {          //活动
            if (data == null) {
                return;
            }
            liveDetail.activityIds = data.getStringExtra("activityId");
            liveDetail.activityNames = data.getStringExtra("activityName");
            // The activity row follows the names that came back; none chosen empties it.
            if (liveDetail.activityNames != null) {
                String result = LiveNodeHelper.joinWithSlash(liveDetail.activityNames);
                if (!CommonUtils.isEmpty(result)) {
                    activityText.setText(result);
                } else {
                    activityText.setText("");
                }
            }
        } else if (requestCode == 10004) {
            if (data == null) {
                return;
            }
            newCode = data.getStringExtra("newcode");
            String projName = data.getStringExtra("proj");
            // The project is stored only when both code and name came back; it is serialized with
            // Gson into the projectJson that fillView later parses.
            if (!CommonUtils.isEmpty(projName) && !CommonUtils.isEmpty(newCode)) {
                fixedProjectText.setText(projName);
                LiveProject project = new LiveProject(newCode, projName);
                Gson gson = new Gson();
                String result = gson.toJson(project);
                liveDetail.projectJson = result;
            }
        }
    }

    /**
     * Shows the local file in the head image at once through a file-scheme wrapped path, disables
     * okButton so the form cannot be submitted mid-upload, then uploads; uploadImageFile
     * re-enables the button.
     */
    private void uploadLocalImage(String path) {

        // 图片先加载本地，再上传
        MediaHelper.displayImage2(ImageDownloader.Scheme.FILE.wrap(path), headImage, R.drawable.zb_img_defaultcover);
        // 不能点击确定
        okButton.setEnabled(false);
        showToast("正在上传图片...");
        uploadImageFile(path);
    }


    /**
     * 获取图片路径
     */
    public String getImagePath(Uri uri) {
        // Resolves a Uri to a file path through the MediaStore DATA column; with no cursor it
        // falls back to the Uri's own path, which for a file Uri is the file path itself.
        // Exceptions are printed and path keeps its value at that point.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String path = null;
        try {
            cursor = getContentResolver().query(uri,
                    projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
            Logger.info("androidthree", "" + path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        path = path.trim();
        return path;
    }

    /**
     * 显示日期时间选择器
     *
     * @param mode 1开始,2结束
     */
    private void showDateTimePicker(int mode) {
        // Opens the date and time popup for start (mode 1) or end (mode 2). The three init*Wheels
        // calls each reset selectedDate and selectedTime from the stored time, so pressing OK
        // without turning a wheel writes the same time back. Inside this method okButton names the
        // popup's tv_ok view, not the activity's submit button.
        pickerMode = mode;//1开始,2结束
        hideKeyboard(this);
        calendar = Calendar.getInstance();
        final DateTimePopup popup = new DateTimePopup(this);
        // The popup is anchored to the start-time row for either mode, opening at the bottom and
        // centred horizontally.
        popup.showAtLocation((View) findViewById(R.id.live_time_start), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View view = popup.getContentView();
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        TextView okButton = (TextView) view.findViewById(R.id.tv_ok);
        LinearLayout allLayout = (LinearLayout) view.findViewById(R.id.ll_all);

        datePicker = (DatePicker) view.findViewById(R.id.dp_pick);
        timePicker = (TimePicker) view.findViewById(R.id.tp_pick);
        // Attaches listeners to the wheels just found, so turning them updates selectedDate and
        // selectedTime.
        initPickers();
        if (pickerMode == 1) {
            datePicker.setValue(initDateWheelsByLivetime(formatTimestamp(liveDetail.starttime)));
            timePicker.setValue(initTimeWheelsByLiveTime(formatTimestamp(liveDetail.starttime)));
            timePicker.setLimit(initTimeWheelsAltByLiveTime(formatTimestamp(liveDetail.starttime)));
        } else if (pickerMode == 2) {
            datePicker.setValue(initDateWheelsByLivetime(formatTimestamp(liveDetail.endtime)));
            timePicker.setValue(initTimeWheelsByLiveTime(formatTimestamp(liveDetail.endtime)));
            timePicker.setLimit(initTimeWheelsAltByLiveTime(formatTimestamp(liveDetail.endtime)));
        }

        // Tapping the popup's outer layout or cancel dismisses it without changing the stored
        // times.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK writes the label and the millisecond value for the active field, then calls
                // validateTimeRange; a parse failure there is printed and the new value stays.
                if (pickerMode == 1) {
                    startTimeText.setText(selectedDate + " " + selectedTime);
                    liveDetail.starttime = parseDateToMillis(selectedDate + " " + selectedTime);
                    // 校验时间
                    try {
                        validateTimeRange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (pickerMode == 2) {
                    endTimeText.setText(selectedDate + " " + selectedTime);
                    liveDetail.endtime = parseDateToMillis(selectedDate + " " + selectedTime);
                    try {
                        validateTimeRange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reset to -1 so the next validateTimeRange writes nothing until another popup
                // sets the mode.
                pickerMode = -1;
                popup.dismiss();
            }
        });
    }

    /**
     * Splits the 14-character yyyyMMddHHmmss string from formatTimestamp into two-character
     * pieces: the first two join into the year, then come month, day, hour and minute, and the
     * seconds piece is ignored. An odd length rounds the count up, so 13 characters give 7 pieces
     * with a one-character last piece. Integer.valueOf drops leading zeros for the wheels, while
     * selectedDate keeps them.
     */
    private Selection initDateWheelsByLivetime(String liveTime) {

        int arrayLength = liveTime.length() / 2;
        if (2 * arrayLength < liveTime.length()) {
            arrayLength++;
        }
        String[] nArray = new String[arrayLength];
        int index = -1;
        for (int i = 0; i < liveTime.length(); i++) {
            if (i % 2 == 0) {
                index++;
                nArray[index] = "" + liveTime.charAt(i);
            } else {
                nArray[index] = nArray[index] + liveTime.charAt(i);
            }
        }
        String mYear = nArray[0].trim() + nArray[1].trim();
        String mMonth = nArray[2].trim();
        String mDay = nArray[3].trim();
        String mHour = nArray[4].trim();
        String mMinute = nArray[5].trim();
        calendar = Calendar.getInstance();

        selectedDate = mYear + "年" + mMonth + "月" + mDay + "日";
        selectedTime = mHour + ":" + mMinute;
        return new Selection(Integer.valueOf(mYear), Integer.valueOf(mMonth), Integer.valueOf(mDay));
    }

    /**
     * Same split as initDateWheelsByLivetime; it returns hour and minute with the flag true as the
     * time wheel's value, and it also resets selectedDate and selectedTime.
     */
    private Selection initTimeWheelsByLiveTime(String liveTime) {
        int arrayLength = liveTime.length() / 2;
        if (2 * arrayLength < liveTime.length()) {
            arrayLength++;
        }
        String[] nArray = new String[arrayLength];
        int index = -1;
        for (int i = 0; i < liveTime.length(); i++) {
            if (i % 2 == 0) {
                index++;
                nArray[index] = "" + liveTime.charAt(i);
            } else {
                nArray[index] = nArray[index] + liveTime.charAt(i);
            }
        }

        String mYear = nArray[0].trim() + nArray[1].trim();
        String mMonth = nArray[2].trim();
        String mDay = nArray[3].trim();
        String mHour = nArray[4].trim();
        String mMinute = nArray[5].trim();

        calendar = Calendar.getInstance();

        selectedDate = mYear + "年" + mMonth + "月" + mDay + "日";
        selectedTime = mHour + ":" + mMinute;
        return new Selection(Integer.valueOf(mHour), Integer.valueOf(mMinute), true);
    }

    /**
     * Same split again; it returns hour and minute with the flag false, which showDateTimePicker
     * passes to setLimit rather than setValue.
     */
    private Selection initTimeWheelsAltByLiveTime(String liveTime) {
        int arrayLength = liveTime.length() / 2;
        if (2 * arrayLength < liveTime.length()) {
            arrayLength++;
        }
        String[] nArray = new String[arrayLength];
        int index = -1;
        for (int i = 0; i < liveTime.length(); i++) {
            if (i % 2 == 0) {
                index++;
                nArray[index] = "" + liveTime.charAt(i);
            } else {
                nArray[index] = nArray[index] + liveTime.charAt(i);
            }
        }
        String mYear = nArray[0].trim() + nArray[1].trim();
        String mMonth = nArray[2].trim();
        String mDay = nArray[3].trim();
        String mHour = nArray[4].trim();
        String mMinute = nArray[5].trim();

        calendar = Calendar.getInstance();

        selectedDate = mYear + "年" + mMonth + "月" + mDay + "日";
        selectedTime = mHour + ":" + mMinute;
        return new Selection(Integer.valueOf(mHour), Integer.valueOf(mMinute), false);
    }

    /**
     * Parses the display format yyyy年MM月dd日 HH:mm in the default time zone and returns epoch
     * milliseconds as a string; an unparsable input returns an empty string, which the callers
     * then store as the time.
     */
    private String parseDateToMillis(String modifyTime) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            Date startTime = sdf.parse(modifyTime);
            long millions = startTime.getTime();
            result = millions + "";
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Turns a millisecond string into yyyyMMddHHmmss in the default time zone; a non-numeric or
     * empty value makes Long.parseLong throw NumberFormatException.
     */
    private static String formatTimestamp(String modifyTime) {
        long startTime = Long.parseLong(modifyTime);
        Date date = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    /**
     * 隐藏输入框
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验时间
     */
    private void validateTimeRange() throws Exception {
        String liveStartTime = (String) startTimeText.getText();
        String liveEndTime = (String) endTimeText.getText();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date startTime = format.parse(liveStartTime);
        Date endTime = format.parse(liveEndTime);
        long seconds = endTime.getTime() - startTime.getTime(); // 结束 - 开始
        if (seconds < 0) {
            showToast("结束时间不可早于开始时间");
            if (pickerMode == 1) {
                startTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.starttime = parseDateToMillis(selectedDate + " " + selectedTime);
            } else if (pickerMode == 2) {
                endTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.endtime = parseDateToMillis(selectedDate + " " + selectedTime);
            }
        }

        // One hour is 3,600,000 ms: a gap of 90,000,000 ms is 25 hours and raises the 24-hour
        // toast. A negative gap gives negative hours, so after the earlier toast it also takes the
        // first branch here.
        double hours = (seconds * 1.0) / (1000 * 60 * 60); // 结束 - 开始 小于24
        if (hours <= 24) {
            if (pickerMode == 1) {
                startTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.starttime = parseDateToMillis(selectedDate + " " + selectedTime);
            } else if (pickerMode == 2) {
                endTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.endtime = parseDateToMillis(selectedDate + " " + selectedTime);
            }
        } else {
            showToast("结束时间应晚于开始时间24小时以内");
            if (pickerMode == 1) {
                startTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.starttime = parseDateToMillis(selectedDate + " " + selectedTime);
            } else if (pickerMode == 2) {
                endTimeText.setText(selectedDate + " " + selectedTime);
                liveDetail.endtime = parseDateToMillis(selectedDate + " " + selectedTime);
            }
        }
    }

    /**
     * 校验结束时间
     */
    private void checkTimeRangeAndSubmit() throws Exception {
        String liveStartTime = (String) startTimeText.getText();
        String liveEndTime = (String) endTimeText.getText();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date startTime = format.parse(liveStartTime);
        Date endTime = format.parse(liveEndTime);
        long seconds = endTime.getTime() - startTime.getTime(); // 结束 - 开始
        if (seconds < 0) {
            okButton.setEnabled(true);
            showToast("结束时间不可早于开始时间");
            return;
        }
        double hours = (seconds * 1.0) / (1000 * 60 * 60); // 结束 - 开始 小于24
        if (hours <= 24) {
            submitModify();
        } else {
            okButton.setEnabled(true);
            showToast("结束时间应晚于开始时间24小时以内");
        }
    }

    /**
     * Linear search for the picker's preselection; an absent or null tag returns 0, the first
     * option, rather than -1.
     */
    public int indexOfMode(List<String> slist, String tag) {
        for (int i = 0; i < slist.size(); i++) {
            if (slist.get(i).equals(tag)) {
                return i;
            }
        }
        return 0;
    }
}
