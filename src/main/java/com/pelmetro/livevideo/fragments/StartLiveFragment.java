/*
 * Runs the screen shown before a broadcast. It starts a camera preview through a TXLivePusher and
 * lets the host fill in a live room form: title, cover and wireless images, category and tags,
 * recommendations, a marked position and a test flag. It then asks the server to create the
 * channel. Most form values collect in the shared liveParams object, filled by image uploads and
 * by results that return to onActivityResult under fixed request codes. onCreateView must load the
 * arguments and find the views before the preview starts and the host data is bound. Tapping start
 * runs validateInput, builds the request map, may check the title, and on success hands the beauty
 * and camera settings to LoadingActivity.
 */
package com.pelmetro.livevideo.fragments;

import com.zalnelia.app.base.view.CommonDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.GsonUtils;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.activity.ClipPictureActivity;
import com.pelmetro.livevideo.activity.CreateChannelNameActivity;
import com.pelmetro.livevideo.activity.LoadingActivity;
import com.pelmetro.livevideo.activity.RecommendActivity;
import com.pelmetro.livevideo.activity.SJListActivity;
import com.pelmetro.livevideo.activity.SelectCategoryAndTagActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ImageLoadCallback;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.FaceBeautyViewLand;
import com.pelmetro.livevideo.view.FaceBeautyViewPort;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as the listener for both beauty panels and for the pusher's push events and network
 * status, so one instance sees the slider changes and the streaming callbacks.
 */
public class StartLiveFragment extends BaseFragment
        implements FaceBeautyViewLand.BeautyFilterListener, ITXLivePushListener {

    /**
     * Render target for the camera preview; startCameraPreview draws into it once findViews has
     * set it.
     */
    private TXCloudVideoView videoView;

    private ImageView closeButton;
    private Button startLiveButton;
    private Button faceBeautyButton;
    private Button cameraChangeButton;
    private Button screenButton;
    private TextView screenLabel;

    private FaceBeautyViewPort portBeautyView;
    private FaceBeautyViewLand landBeautyView;
    private ImageView closePortBeautyButton;
    private ImageView closeLandBeautyButton;

    private TXLivePusher livePusher;
    private TXLivePushConfig pushConfig;
    /**
     * Quality settings passed to setVideoQuality in startPreview; they are read only there.
     */
    private int videoQuality = 3;
    private boolean adjustBitrate = true;
    private boolean adaptiveResolution = false;
    /**
     * Current beauty filter values. The panels are opened with them, onBeautyValuesChanged updates
     * them, and beautyLevel and whiteningLevel are forwarded to LoadingActivity.
     */
    private int beautyLevel = 5;
    private int beautyStyle = 0;
    private int whiteningLevel = 5;
    private int ruddyLevel = 2;

    /**
     * Tracks only the taps on the switch button. It starts false to match setFrontCamera(false) in
     * startPreview and is forwarded to LoadingActivity.
     */
    private boolean frontCamera = false;

    /**
     * False means portrait. The screen button toggles it; validateInput, the beauty button and the
     * success dialog read it to choose orientation-specific values.
     */
    private boolean landscape;
    /**
     * Code of the marked position picked through request 10008. A later recommendation result
     * compares it against the filtered list to decide whether the position is still valid.
     */
    private String projectCode;

    LinearLayout contentLayout;
    ImageView coverImage;
    ImageView wirelessImage;
    RelativeLayout coverLayout;
    RelativeLayout coverTipsLayout;
    RelativeLayout wirelessLayout;
    RelativeLayout wirelessTips;
    RelativeLayout titleLayout;
    RelativeLayout categoryLayout;

    TextView titleText;
    TextView categoryText;

    RelativeLayout testLayout;
    CheckBox testCheckBox;
    RelativeLayout shijingItemLayout;
    LinearLayout recommendLayout;
    TextView recommendText;
    LinearLayout shijingLayout;
    TextView shijingText;
    View centerSjView;

    /**
     * Profile passed in under "hostinfo". startLive and several click branches read its fields
     * without a null check, so the argument is expected to be present.
     */
    public ApiResponse.UserProfile hostInfo;
    /**
     * Accumulates every form choice until startLive copies it into the request map.
     */
    public LiveRoomInfo liveParams =new LiveRoomInfo();
    /**
     * Raw JSON list returned by RecommendActivity. shijingJson keeps only the items whose
     * recommendType is "1" or "4" and is what SJListActivity receives.
     */
    private String recommendJson;
    private String shijingJson;
    boolean testMode =false;
    /**
     * Output path for the cropped image. It is set before ClipPictureActivity starts and then read
     * by uploadImage, so only one crop or upload flow can use it at a time.
     */
    public String imagePath ="";

    private View rootView8;
    private Context context;
    /**
     * The single progress dialog. Each new request first dismisses any dialog still showing, so at
     * most one stays on screen.
     */
    private Dialog loadingDialog = null;

    /**
     * Callbacks to the host. setBeautyVisible reports whether the host's own controls should show,
     * and resetScreen runs just before the orientation flips.
     */
    public interface BeautyPanelListener {
        void setBeautyVisible(boolean isShow);
        void resetScreen();
    }

    private BeautyPanelListener panelListener;

    /**
     * Must be set before a portrait beauty panel opens or closes, because those click branches
     * call the listener without checking for null.
     */
    public void setListener(BeautyPanelListener listener) {
        this.panelListener = listener;
    }
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Stores the activity as the context used for intents, dialogs and dp conversions. The
        // Context overload below stores getActivity() instead.
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the next calls matters: hostInfo must be loaded before bindHostInfo, and
        // every view must be found before the preview starts and the listeners are attached.
        rootView8 = inflater.inflate(R.layout.zb_fragment_startlive, null);
        loadArguments();
        findViews();
        startPreview();
        bindHostInfo();
        bindListeners();
        return rootView8;
    }

    /**
     * Prefills the form from the profile. The cover and wireless URLs are copied into liveParams
     * only when their image finishes loading, so a failed load leaves them empty and validateInput
     * will then ask for an upload.
     */
    private void bindHostInfo() {
        if (hostInfo != null) {
            if (!CommonUtils.isEmpty(hostInfo.channelName)) {
                titleText.setText(hostInfo.channelName);
                liveParams.channelname =hostInfo.channelName;
            }

            if (!CommonUtils.isEmpty(hostInfo.coverImgUrl)) {
                MediaHelper.displayImage3(hostInfo.coverImgUrl, coverImage, new ImageLoadCallback() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        coverTipsLayout.setVisibility(View.GONE);
                        liveParams.coverimgurl =hostInfo.coverImgUrl;
                    }
                });
            }

            if (!CommonUtils.isEmpty(hostInfo.wirelessImg)) {
                MediaHelper.displayImage3(hostInfo.wirelessImg, wirelessImage, new ImageLoadCallback() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        wirelessTips.setVisibility(View.GONE);
                        liveParams.wirelessimg =hostInfo.wirelessImg;
                    }
                });
            }
        }
    }

    private void loadArguments() {
        // Throws if the fragment was created without arguments. Test mode is off by default, so
        // isTest starts as "0".
        hostInfo = (ApiResponse.UserProfile)getArguments().getSerializable("hostinfo");
        liveParams.isTest = "0";
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);
        // First leg of image selection: the picked Uri goes to ClipPictureActivity together with a
        // fresh output path. Cover picks continue under 10005 and wireless picks under 10006.
        if (requestCode == 10003 || requestCode == 10004) {
            if (imageIntent == null || resultCode != Activity.RESULT_OK) {
                return;
            }

            Uri imageUri = imageIntent.getData();
            // A new temp path for each pick, so a later crop never overwrites the file of an
            // upload already sent.
            imagePath = CommonUtils.createTempImagePath();

            Intent clippingIntent = new Intent();
            clippingIntent.setClass(context, ClipPictureActivity.class);
            clippingIntent.putExtra("IMGFILEPATH", imageUri.toString());
            clippingIntent.putExtra("IMGCLIPOUTPATH", imagePath);
            if (requestCode == 10003) {
                clippingIntent.putExtra("IMGCLIPFROM", "cover");
                startActivityForResult(clippingIntent, 10005);
            } else {
                if (requestCode == 10004) {
                    clippingIntent.putExtra("IMGCLIPFROM", "WIRELESS");
                    startActivityForResult(clippingIntent, 10006);
                }
            }
            return;
        }

        // The cropper wrote its output to imagePath. Only a RESULT_OK crop is uploaded, and the
        // request code tells uploadImage which slot to fill.
        if (requestCode == 10005 || requestCode == 10006) {
            if (resultCode == Activity.RESULT_OK) {
                uploadImage(requestCode);
            }
            return;
        }

        if (requestCode == 10002) {
            if (imageIntent == null) {
                return;
            }
            // The title is shown and stored as given. The length rule is enforced later in
            // validateInput, not here.
            titleText.setText(imageIntent.getStringExtra("data"));
            liveParams.channelname = imageIntent.getStringExtra("data");
            return;
        }

        // This branch has no return, so execution continues to the 10009 and 10008 checks below,
        // which cannot match this code.
        if (requestCode == 10001) {
            if (imageIntent == null) {
                return;
            }

            liveParams.categoryid = imageIntent.getStringExtra("categoryid");
            liveParams.categoryname = imageIntent.getStringExtra("categoryname");
            liveParams.tagids = imageIntent.getStringExtra("tagid");
            liveParams.tagnames = imageIntent.getStringExtra("tagname");

            String tagFixed = imageIntent.getStringExtra("tagFixed");
            // Any "1" in tagFixed turns on the fixed-location mode. That shows the marked position
            // row, and validateInput then requires both recommendations and a position.
            if (!CommonUtils.isEmpty(tagFixed) && tagFixed.contains("1")) {
                liveParams.isFixed = "1";
                centerSjView.setVisibility(View.VISIBLE);
                shijingLayout.setVisibility(View.VISIBLE);
            } else {
                liveParams.isFixed = "0";
                centerSjView.setVisibility(View.GONE);
                shijingLayout.setVisibility(View.GONE);
            }

            // The label is refreshed only when both a category and a tag id came back. The
            // liveParams fields are overwritten even when they are empty.
            if (CommonUtils.isEmpty(liveParams.categoryid) || CommonUtils.isEmpty(liveParams.tagids)) {
                return;
            }
            String showContent = LiveNodeHelper.formatTitleList(liveParams.categoryname, liveParams.tagnames);
            if (!CommonUtils.isEmpty(showContent)) {
                categoryText.setText(showContent);
            } else {
                categoryText.setText("");
            }
        }

        if (requestCode == 10009 && resultCode == Activity.RESULT_OK) {
            if (imageIntent == null) {
                return;
            }

            // Recomputed on every RecommendActivity result. An empty list or no matching items
            // leaves it empty, and the position row then refuses to open.
            shijingJson = "";
            recommendJson = imageIntent.getStringExtra("jsonString");
            if (!CommonUtils.isEmpty(recommendJson)) {
                recommendText.setText("已添加");
                List<RecommendItem> result = new ArrayList<>();
                Gson gson = new Gson();
                List<RecommendItem> data = gson.fromJson(recommendJson, new TypeToken<List<RecommendItem>>() {}.getType());
                if (data != null && data.size() > 0) {
                    for (RecommendItem item : data) {
                        // Keeps only recommendType "1" or "4". For example, a list typed [1, 2, 4]
                        // keeps the first and third items.
                        if ("1".equals(item.recommendType) || "4".equals(item.recommendType)) {
                            result.add(item);
                        }
                    }
                }
                if (result.size() > 0) {
                    shijingJson = GsonUtils.toJson(result);
                    // A previously marked position stays only if its code still appears in the
                    // filtered JSON. If the project it belonged to was removed from the
                    // recommendations, the position is cleared and the row label is reset.
                    if (!CommonUtils.isEmpty(projectCode) && !shijingJson.contains(projectCode)) {
                        liveParams.projectJson = "";
                        shijingText.setText("标记位置");
                    }
                } else {
                    liveParams.projectJson = "";
                    shijingText.setText("标记位置");
                }
            } else {
                // An empty result means the recommendations were cleared, so any marked position
                // is dropped as well.
                recommendText.setText("添加推荐（有机会出现在直播台）");
                if (!CommonUtils.isEmpty(liveParams.projectJson)) {
                    liveParams.projectJson = "";
                    shijingText.setText("标记位置");
                }
            }
        }

        if (requestCode == 10008 && resultCode == Activity.RESULT_OK) {
            if (imageIntent == null) {
                return;
            }
            // projectCode is stored before the empty check, so a result with a code but no name
            // still replaces the remembered code while keeping the old projectJson.
            projectCode = imageIntent.getStringExtra("newcode");
            String projectName = imageIntent.getStringExtra("proj");
            if (CommonUtils.isEmpty(projectName) || CommonUtils.isEmpty(projectCode)) {
                return;
            }
            shijingText.setText(projectName);
            // The chosen position is sent to the server as a JSON-serialized LiveProject in
            // projectJson.
            LiveProject part2 = new LiveProject(projectCode, projectName);
            Gson gson = new Gson();
            liveParams.projectJson = gson.toJson(part2);
        }
    }

    /**
     * One shared clickListener dispatches on view id. It is a field initializer, so it already
     * exists when this runs.
     */
    private void bindListeners() {
        faceBeautyButton.setOnClickListener(clickListener);
        cameraChangeButton.setOnClickListener(clickListener);
        closePortBeautyButton.setOnClickListener(clickListener);
        closeLandBeautyButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        screenButton.setOnClickListener(clickListener);
        startLiveButton.setOnClickListener(clickListener);

        titleLayout.setOnClickListener(clickListener);
        coverLayout.setOnClickListener(clickListener);
        wirelessLayout.setOnClickListener(clickListener);
        categoryLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        shijingLayout.setOnClickListener(clickListener);

        testCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling test mode in either direction discards the recommendations and the
                // marked position. Test mode swaps in a fixed city, so the earlier picks may not
                // fit it.
                if (isChecked) {
                    testMode = true;
                    liveParams.isTest = "1";
                } else {
                    testMode = false;
                    liveParams.isTest = "0";
                }
                recommendJson = "";
                recommendText.setText("添加推荐（有机会出现在直播台）");
                shijingJson = "";
                liveParams.projectJson = "";
                shijingText.setText("标记位置");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10003) {
            if (PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(10003);
            }
        } else if (requestCode == 10004) {
            if (PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，请在系统设置中开通权限", false)) {
                pickImage(10004);
            }
        }
    }

    /**
     * Besides binding views, this registers this fragment with both beauty panels and starts both
     * close buttons hidden.
     */
    private void findViews() {
        videoView = (TXCloudVideoView) rootView8.findViewById(R.id.video_view);
        closeButton = (ImageView) rootView8.findViewById(R.id.iv_closed);
        startLiveButton = (Button) rootView8.findViewById(R.id.btn_startlive);
        screenButton = (Button) rootView8.findViewById(R.id.btn_screen);
        screenLabel = (TextView) rootView8.findViewById(R.id.btn_screen_tag);

        faceBeautyButton = (Button) rootView8.findViewById(R.id.btnFaceBeauty);
        cameraChangeButton = (Button) rootView8.findViewById(R.id.btnCameraChange);

        landBeautyView = (FaceBeautyViewLand) rootView8.findViewById(R.id.faceBeautyViewland);
        portBeautyView = (FaceBeautyViewPort) rootView8.findViewById(R.id.faceBeautyViewPort);
        portBeautyView.setBeautyFilterInterface(this);
        landBeautyView.setBeautyFilterInterface(this);
        closePortBeautyButton = (ImageView) rootView8.findViewById(R.id.iv_closebeauty);
        closeLandBeautyButton = (ImageView) rootView8.findViewById(R.id.iv_closebeauty_land);
        closePortBeautyButton.setVisibility(View.GONE);
        closeLandBeautyButton.setVisibility(View.GONE);

        contentLayout = (LinearLayout) rootView8.findViewById(R.id.ll_content);
        wirelessLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_wireless);
        wirelessTips = (RelativeLayout) rootView8.findViewById(R.id.wireless_img_tips);
        wirelessImage = (ImageView) rootView8.findViewById(R.id.iv_wireless);
        coverLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_cover);
        coverTipsLayout = (RelativeLayout) rootView8.findViewById(R.id.cover_img_tips);
        coverImage = (ImageView) rootView8.findViewById(R.id.iv_coverimg);
        MediaHelper.setRoundedOutline(wirelessLayout, CommonUtils.dpToPx(context, 3.0F));
        MediaHelper.setRoundedOutline(coverLayout, CommonUtils.dpToPx(context, 3.0F));

        titleLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_title);
        titleText = (TextView) rootView8.findViewById(R.id.tv_title);
        categoryLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_categoryid);
        categoryText = (TextView) rootView8.findViewById(R.id.tv_categoryid);

        testCheckBox = (CheckBox) rootView8.findViewById(R.id.cb_ceshi);
        testLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_ceshi);

        shijingItemLayout = (RelativeLayout) rootView8.findViewById(R.id.rl_shijingitem);
        recommendLayout = (LinearLayout) rootView8.findViewById(R.id.ll_tuijian);
        recommendText = (TextView) rootView8.findViewById(R.id.tv_tuijian);
        shijingLayout = (LinearLayout) rootView8.findViewById(R.id.ll_shijing);
        shijingText = (TextView) rootView8.findViewById(R.id.tv_shijing);
        centerSjView = (View) rootView8.findViewById(R.id.view_centersj);

        // Sizes the form panel to the screen width minus 60 dp. For example, on a 1080-pixel-wide
        // screen where 60 dp is 180 pixels, the panel is 900 pixels wide.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels - CommonUtils.dpToPx(context, 60.0F);
        contentParams.width = width;
        contentLayout.setLayoutParams(contentParams);
    }

    /**
     * 开启摄像头预览，此方法在startLive之前调用
     */
    private void startPreview() {
        // Uses videoView, so it must run after findViews. The pusher is created fresh each time a
        // view is created and released in onDestroyView.
        livePusher = new TXLivePusher(context);
        // 设置视频质量
        livePusher.setVideoQuality(videoQuality, adjustBitrate, adaptiveResolution);

        pushConfig = new TXLivePushConfig();
        pushConfig.setVideoResolution(Constants2.defaultQuality);
        pushConfig.setFrontCamera(false);
        pushConfig.setTouchFocus(false);
        // The config is applied once here and again after the pause image is added. Later changes
        // to pushConfig take effect only after another setConfig call.
        livePusher.setConfig(pushConfig);

        // 设置暂停推流时显示的图片
        pushConfig.setCustomModeType(0);
        pushConfig.setPauseImg(300, 10);
        Bitmap bitmap = MediaHelper.decodeResourceBitmap(getResources(), R.drawable.zb_img_livepause);
        pushConfig.setPauseImg(bitmap);
        livePusher.setConfig(pushConfig);
        // The listener is registered before the preview starts, so events raised while the camera
        // opens, such as a camera failure, reach onPushEvent.
        livePusher.setPushListener(this);

        livePusher.startCameraPreview(videoView);
        // Applies the default filter values so the preview matches what the beauty panels show
        // when first opened.
        livePusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload stores getActivity() rather than the context it receives.
        this.context = getActivity();
    }

    @Override
    public void onDestroyView() {
        // Stops the preview, detaches the listener and drops the pusher. After this,
        // onBeautyValuesChanged sees null and ignores slider changes.
        if (livePusher != null) {
            livePusher.stopCameraPreview(true);
            livePusher.setPushListener(null);
            livePusher = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        // Reads EVT_MSG from param without a check, so this expects the SDK to always pass a
        // bundle.
        Logger.error("StartLiveFragment","onPushEventevent"+event+"     msg"+param.getString("EVT_MSG"));
        // Most event codes are only logged. Codes 1101 and 1102 also show a toast, codes -1301 and
        // -1307 show a dialog that finishes the activity, and code 1103 turns off hardware
        // acceleration.
        if (1001 == event) {
            Logger.error("StartLiveFragment", "step2：已经连接rtmp服务器");
        } else if (1002 == event) {
            Logger.error("StartLiveFragment", "step3：rtmp开始推流");
        } else if (1101 == event) {
            Logger.error("StartLiveFragment", "网络状况不佳：上行带宽太小，上传数据受阻!");
            showToast("网络不佳");
        } else if (1102 == event) {
            Logger.error("StartLiveFragment", "step2：网络断连, 已启动自动重连!");
            showToast("网络断连，重连中……");
        } else if (3002 == event) {
            Logger.error("StartLiveFragment", "step2：RTMP服务器连接失败");
        } else if (3001 == event) {
            Logger.error("StartLiveFragment", "step2：RTMP -DNS解析失败");
        } else if (-1301 == event) {
            Logger.error("StartLiveFragment", "step1:打开摄像头失败，请确认摄像头权限是否打开");
            showErrorDialog("打开摄像头失败,请重试");
        } else if (-1307 == event) {
            Logger.error("StartLiveFragment", "step2：网络断连,且经多次抢救无效,可以放弃治疗!");
            Logger.error("StartLiveFragment", "发送超时,断开连接!");
            showErrorDialog("重连失败，请检查网络！");
        } else if (1103 == event) {
            Logger.error("StartLiveFragment", param.getString("EVT_MSG"));
            // Switches to a hardware acceleration setting of 0 and reapplies the config, because
            // changes to pushConfig reach the pusher only through setConfig.
            pushConfig.setHardwareAcceleration(0);
            livePusher.setConfig(pushConfig);
        }
    }

    @Override
    public void onNetStatus(Bundle statusBundle) {
        String str = buildStatusText(statusBundle);
        Logger.error("StartLiveFragment", "Current status: " + statusBundle.toString() + "netStr" + str);
        // Each status update writes to the view with id tv_net_status through the helper, besides
        // logging the formatted text.
        LiveNodeHelper.updateNetSpeed(getActivity(), R.id.tv_net_status, statusBundle);
    }

    /*******************************************************************************
     * 文字 助手函数
     ******************************************************************************/
    // 生成一条状态信息
    protected String buildStatusText(Bundle status) {

        // Builds three left-aligned rows with column widths 14, 14 and 12, for example "CPU:…
        // RES:1280*720  SPD:800Kbps". A key missing from the bundle shows as 0 for the int fields
        // and as null for the string fields.
        return String.format(
                "%-14s %-14s %-12s\n" +
                        "%-14s %-14s %-12s\n" +
                        "%-14s %-14s",

                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") +
                        "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",

                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt("VIDEO_FPS"),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",

                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"));
    }

    private void showErrorDialog(String errorMsg) {
        // Used for failures the screen cannot recover from. The helper's name says it finishes the
        // activity after showing the message.
        DialogUtils.showMessageAndFinish(getActivity(), errorMsg);
    }

    /**
     * Sends the cropped file at imagePath. requestCode 10005 fills the cover slot and any other
     * code fills the wireless slot, both on screen and in liveParams.
     */
    private void uploadImage(int requestCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(context);
        HttpClient2.getInstance().uploadImage(imagePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String resultString = (String) result;
                Bitmap resultBitmap = BitmapFactory.decodeFile(imagePath);
                // Success needs all of these: the local file still decodes, the reply is not
                // empty, and the reply starts with "http:". Any other reply counts as a failed
                // upload.
                if (resultBitmap != null && !CommonUtils.isEmpty(resultString) && resultString.startsWith("http:")) {
                    showUploadedImage(resultBitmap, requestCode);

                    // Removes all whitespace, including line breaks, before storing the URL that
                    // is sent as coverimgurl or wirelessimg.
                    String imageUrl = resultString.replaceAll("\\s", "").replace("\n", "");
                    Logger.error("upLoadBitmap", result+"LoadBitmap");
                    Logger.error("upLoadBitmapimagePath", imageUrl+"LoadBitmap");

                    if (requestCode == 10005) {
                        liveParams.coverimgurl = imageUrl;
                    } else {
                        liveParams.wirelessimg = imageUrl;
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
     * Shows the local bitmap rather than downloading the uploaded URL, and hides the hint layer
     * over that slot.
     */
    public void showUploadedImage(Bitmap bitmapJpg, int requestCode) {
        if (requestCode == 10005) {
            coverImage.setImageBitmap(bitmapJpg);
            coverTipsLayout.setVisibility(View.GONE);
        } else {
            wirelessImage.setImageBitmap(bitmapJpg);
            wirelessTips.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the gallery for images only. The choice returns to onActivityResult under the same
     * requestCode, 10003 or 10004.
     */
    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Both images are required,
     * the title must have at least six characters, a category is required, and fixed mode also
     * requires recommendations and a position. Only a passing check sets screentype, to "0" for
     * landscape or "1" for portrait.
     */
    private boolean validateInput() {
        if (CommonUtils.isEmpty(liveParams.coverimgurl) || CommonUtils.isEmpty(liveParams.wirelessimg)) {
            showToast("请上传直播封面");
            return false;
        }
        if (CommonUtils.isEmpty(liveParams.channelname)) {
            showToast("请填写直播标题");
            return false;
        }
        // Counts UTF-16 chars, so a title of five Chinese characters fails and one of six passes.
        if (liveParams.channelname.length() < 6) {
            showToast("直播标题至少6字！");
            return false;
        }
        if (CommonUtils.isEmpty(liveParams.categoryid)) {
            showToast("请选择直播频道");
            return false;
        }
        if ("1".equals(liveParams.isFixed)) {
            if (CommonUtils.isEmpty(recommendJson)) {
                ToastUtils.showToast(context, "请添加推荐楼盘/小区");
                return false;
            }
            if (CommonUtils.isEmpty(liveParams.projectJson)) {
                ToastUtils.showToast(context, "请添加标记位置");
                return false;
            }
        }

        if (landscape) {
            liveParams.screentype = "0";
        } else {
            liveParams.screentype = "1";
        }
        return true;
    }

    private void startLive() {
        if (!validateInput()) {
            return;
        }

        // Captures every value at this moment. Later form changes, including the checkbox change
        // below, do not alter this map.
        final HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "CreateLVBChannel");
        params.put("service", "CompAppAndroid");
        params.put("categoryid", liveParams.categoryid);
        params.put("channelname", liveParams.channelname);
        params.put("channeldescribe", liveParams.channeldescribe);
        // Both the host and creator ids come from the logged-in user in LiveManager, while the
        // group, real name and city come from the profile passed in.
        params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        params.put("isliveimmediately", "1");
        params.put("multitype", CommonUtils.isEmpty(liveParams.multitype) ? "1" : liveParams.multitype);
        params.put("coverimgurl", liveParams.coverimgurl);
        params.put("createuserid", LiveManager.getInstance().getUserInfo().userid);
        params.put("createIp", "127.0.0.1");
        params.put("hostusername", LiveManager.getInstance().getUserInfo().username);
        params.put("wirelessimg", liveParams.wirelessimg);
        params.put("type", "2");
        params.put("columnid", "0");
        params.put("tagids", liveParams.tagids);
        params.put("tagnames", liveParams.tagnames);
        params.put("ifimcheck", CommonUtils.isEmpty(liveParams.ifimcheck) ? "0" : liveParams.ifimcheck);
        params.put("groupid", hostInfo.groupid);
        params.put("groupname", hostInfo.groupname);
        params.put("hostrealname", hostInfo.realname);
        params.put("screentype", liveParams.screentype);
        // The bid entry is sent only after LiveManager has been initialized.
        if (LiveManager.getInstance().initialized) {
            params.put("bid", LiveManager.getInstance().channel);
        }

        if (!CommonUtils.isEmpty(liveParams.activityIds)) {
            params.put("activityIds", liveParams.activityIds);
        }

        params.put("isTest", liveParams.isTest);
        if (!CommonUtils.isEmpty(recommendJson)) {
            params.put("recommendJson", recommendJson);
        }
        params.put("isFixed", CommonUtils.isEmpty(liveParams.isFixed) ? "0" : liveParams.isFixed);
        params.put("projectJson", liveParams.projectJson);
        params.put("isMirrorMode", "0");
        params.put("outputrate", "20");
        // Test broadcasts always use city 636 with a fixed name, whatever city the host profile
        // holds.
        if (testMode) {
            params.put("cityid", "636");
            params.put("cityname", "未来");
        } else {
            params.put("cityid", hostInfo.cityid);
            params.put("cityname", hostInfo.cityname);
        }
        params.put("isMeeting", "0");

        // Test mode creates the channel right away. Otherwise the title check must pass first.
        if (testMode) {
            createChannel(params);
            return;
        }

        // The title check reports through an Observable. Any result that is not a Boolean is
        // ignored.
        Observable observable = LiveNodeHelper.checkLiveTitle(getActivity(), liveParams.channelname);
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!(arg instanceof Boolean)) {
                    return;
                }
                if (!(Boolean)arg) {
                    // A rejected title does not create a channel. It ticks the test checkbox
                    // instead, which fires its listener: test mode turns on and the recommendation
                    // and position picks are cleared.
                    testCheckBox.setChecked(true);
                    return;
                }
                createChannel(params);
            }
        });
    }

    /**
     * Uses the "txylive" request tag and parses the reply as RecommendResponse. It shares
     * loadingDialog with uploadImage, so starting one request hides the other's dialog.
     */
    private void createChannel(HashMap<String, String> params) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(context);
        String tag = "txylive";
        HttpClient2.getInstance().getWithClass(tag, params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (result == null) {
                    showToast("预约失败，请重试");
                    return;
                }

                RecommendResponse response = (RecommendResponse) result;
                if (response != null) {
                    // "000000" is the only success code. On success, the response message is
                    // treated as the new live id and passed to the dialog.
                    if ("000000".equals(response.code)) {
                        showReserveSuccess(response.message);
                    } else {
                        // Shows the server's message when there is one, and a generic message
                        // otherwise.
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
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("预约失败，请重试！");
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the host leaves only through its button. That button
     * carries the settings forward and ends this screen.
     */
    public void showReserveSuccess(final String newLiveId) {
        final CommonDialog.Builder builder = new CommonDialog.Builder(context);
        CommonDialog dialog = builder.setTitle("创建成功")
                .setMessage("如需要添加或者修改推荐请前往‘我的直播’在编辑直播中操作")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoadingActivity.class);
                        // LoadingActivity receives the current beauty and whitening values, the
                        // camera side, and orientation 2 only when landscape. Portrait sends no
                        // orientation extra.
                        intent.putExtra("mBeautyLevel", beautyLevel);
                        intent.putExtra("mWhiteningLevel", whiteningLevel);
                        intent.putExtra("isliveimmediately", "1");
                        if (landscape) {
                            intent.putExtra("orientation", 2);
                        }
                        intent.putExtra("mFrontCamera", frontCamera);
                        // The new id is stored in a static field in Constants2 instead of an
                        // intent extra, so later code reads it from there.
                        Constants2.liveId = newLiveId;
                        if (livePusher != null) {
                            // Releases the camera before the next activity starts, which may need
                            // the camera again. onDestroyView later finds the pusher still set and
                            // stops it once more.
                            livePusher.stopCameraPreview(true);
                        }
                        startActivity(intent);

                        dialog.dismiss();
                        // Ends the setup screen so going back does not return to a form whose
                        // channel already exists.
                        getActivity().finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dispatches every tap in this form by view id. Each branch that launches an activity uses the
     * shared intent created at the top.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if (R.id.btnFaceBeauty == v.getId()) {
                // Only the panel for the current orientation opens, filled with the stored values.
                // Only the portrait branch also tells the host to hide its own controls.
                if(landscape) {
                    portBeautyView.setVisibility(View.GONE);

                    landBeautyView.setVisibility(View.VISIBLE);
                    landBeautyView.setValues(beautyLevel, whiteningLevel);
                    closeLandBeautyButton.setVisibility(View.VISIBLE);
                } else {
                    portBeautyView.setVisibility(View.VISIBLE);
                    landBeautyView.setVisibility(View.GONE);

                    portBeautyView.setValues(beautyLevel, whiteningLevel);
                    closePortBeautyButton.setVisibility(View.VISIBLE);
                    panelListener.setBeautyVisible(false);
                }

            } else if (R.id.btnCameraChange == v.getId()) {
                frontCamera = !frontCamera;
                // Flips frontCamera together with the pusher's camera so the value forwarded to
                // LoadingActivity matches the lens in use.
                livePusher.switchCamera();
            } else if (R.id.btn_screen == v.getId()) {
                // The orientation flips only when a listener is set, but setScreenOrientation and
                // the rest of this branch run either way. Without a listener they reapply the
                // current orientation.
                if (panelListener != null) {
                    panelListener.resetScreen();
                    landscape = !landscape;
                    panelListener.setBeautyVisible(!landscape);
                }
                CommonUtils.setScreenOrientation(getActivity(), landscape);

                // Each orientation hides the other orientation's beauty panel, records screentype,
                // resets the pusher's home orientation and render rotation, swaps the button
                // label, and moves the start button: 20 dp above the bottom in landscape, 80 dp in
                // portrait.
                if(landscape) {
                    portBeautyView.setVisibility(View.GONE);
                    closePortBeautyButton.setVisibility(View.GONE);

                    liveParams.screentype = "0";
                    pushConfig.setHomeOrientation(0);
                    // setHomeOrientation changes only pushConfig, so the config is applied before
                    // and again after the render rotation is set.
                    livePusher.setConfig(pushConfig);
                    livePusher.setRenderRotation(360);
                    livePusher.setConfig(pushConfig);
                    screenLabel.setText("竖屏");
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startLiveButton.getLayoutParams();
                    params.bottomMargin = CommonUtils.dpToPx(context, 20.0F);
                    startLiveButton.setLayoutParams(params);
                } else {
                    landBeautyView.setVisibility(View.GONE);
                    closeLandBeautyButton.setVisibility(View.GONE);
                    liveParams.screentype = "1";
                    pushConfig.setHomeOrientation(1);
                    livePusher.setConfig(pushConfig);
                    livePusher.setRenderRotation(0);
                    livePusher.setConfig(pushConfig);
                    screenLabel.setText("横屏");
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startLiveButton.getLayoutParams();
                    params.bottomMargin = CommonUtils.dpToPx(context, 80.0F);
                    startLiveButton.setLayoutParams(params);
                }
            } else if (R.id.iv_closebeauty == v.getId() || R.id.iv_closebeauty_land == v.getId()) {
                portBeautyView.setVisibility(View.GONE);
                landBeautyView.setVisibility(View.GONE);
                closePortBeautyButton.setVisibility(View.GONE);
                closeLandBeautyButton.setVisibility(View.GONE);
                // In portrait the host's controls were hidden when the panel opened, so closing it
                // shows them again. Landscape never hid them.
                if(!landscape) {
                    panelListener.setBeautyVisible(true);
                }
            } else if (R.id.iv_closed == v.getId()) {
                DialogUtils.showExitDialog(getActivity());
            } else if (R.id.btn_startlive == v.getId()) {
                startLive();
            } else if (R.id.rl_categoryid == v.getId()) {
                intent.setClass(context, SelectCategoryAndTagActivity.class);
                // Without a profile the selector opens with no group or current picks. With one,
                // it receives the current category and tag ids so it can show them as selected.
                if (hostInfo != null) {
                    intent.putExtra("groupid", hostInfo.groupid);
                    intent.putExtra("cid", liveParams.categoryid);
                    intent.putExtra("tid", liveParams.tagids);
                    intent.putExtra("type", "2");
                }
                startActivityForResult(intent, 10001);
            } else if (R.id.rl_title == v.getId()) {
                intent.setClass(context, CreateChannelNameActivity.class);
                // Passes the current title for editing only when the label is not empty. flag 2 is
                // sent each time.
                if (!CommonUtils.isEmpty(titleText.getText().toString())) {
                    intent.putExtra("data", titleText.getText().toString());
                }
                intent.putExtra("flag", 2);
                startActivityForResult(intent, 10002);
            } else if (R.id.rl_cover == v.getId()) {
                // If permission is already granted the gallery opens at once. Otherwise the
                // request code 10003 routes the grant back through onRequestPermissionsResult.
                if (PermissionUtils.checkAndRequestPermissions(StartLiveFragment.this, context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10003, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                    pickImage(10003);
                }
            } else if (R.id.rl_wireless == v.getId()) {
                if (PermissionUtils.checkAndRequestPermissions(StartLiveFragment.this, context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10004, "检测到您未打开存储权限，请在系统设置中开通权限")) {
                    pickImage(10004);
                }
            } else if (R.id.ll_tuijian == v.getId()) {
                intent.setClass(context, RecommendActivity.class);
                intent.putExtra("from", "appointment");
                // Recommendations are scoped to the test city in test mode, matching the cityname
                // that startLive sends, and to the host's city otherwise.
                if (testMode) {
                    intent.putExtra("recommendCity", "未来");
                } else {
                    intent.putExtra("recommendCity", hostInfo.cityname);
                }
                intent.putExtra("zhiboId", "");
                // Passes the current list back so the recommendation screen can show existing
                // picks, and an empty zhiboId.
                intent.putExtra("recommendList", recommendJson);
                startActivityForResult(intent, 10009);
            } else if (R.id.ll_shijing == v.getId()) {
                // The position list is built from the filtered recommendations, so at least one
                // item of type "1" or "4" must have been added first.
                if (!CommonUtils.isEmpty(shijingJson)) {
                    intent.setClass(context, SJListActivity.class);
                    intent.putExtra("jsonString", shijingJson);
                    startActivityForResult(intent, 10008);
                } else {
                    ToastUtils.showToast(context, "请先添加推荐楼盘/小区");
                }
            }
        }
    };

    @Override
    public void onBeautyValuesChanged(int beautyLevel, int whiteningLevel) {
        if (livePusher != null) {
            livePusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
            this.beautyLevel = beautyLevel;
            this.whiteningLevel = whiteningLevel;
        }
    }
}
