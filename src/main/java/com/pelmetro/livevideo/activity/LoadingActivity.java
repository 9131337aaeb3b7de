/*
 * Runs the anchor's pre-live checks as a chain of asynchronous requests, where each success
 * callback starts the next step and each failure shows a message and finishes the screen.
 * requestSystemConfig fills systemConfig, then requestLiveInfo fills liveDetail and branches on
 * isMeeting. Meeting lives go through joinChatMeeting, which stores streamId, micState, sdkAppId
 * and userSig. Ordinary lives check the host and the time window and, when Constants2.isYy is "1",
 * go through requestUserSign first. Both paths meet at getStatusBarColor, which asks for
 * permissions and then opens the meeting, VIP, landscape or portrait live screen with the
 * collected values as extras; some results are also written to static fields of Constants2.
 */
package com.pelmetro.livevideo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.model.AppSign;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.RoomConfigResponse;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.trtc.SFMeetingLiveActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.PermissionUtils;

import java.util.HashMap;

/**
 * 主播通过此页面开启直播
 */
public class LoadingActivity extends BaseActivity {

    RelativeLayout loadingLayout2;

    /**
     * Read from the "orientation" extra with a default of 1; only the value 2 changes anything
     * here, switching the background to the landscape loading image.
     */
    int orientation = 1;

    /**
     * Stays null until requestLiveInfo succeeds; while null, isMeeting returns false and
     * getStatusBarColor does nothing.
     */
    private LiveRoomInfo liveDetail;
    private LiveConfig systemConfig;

    /**
     * Filled either by joinChatMeeting for meeting lives or by requestUserSign when isYy is "1";
     * otherwise sdkAppId stays 0, which startLive treats as having no app id.
     */
    private String userSig;
    private String streamId;
    private long sdkAppId;
    private boolean micState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_loading);
        loadingLayout2 = (RelativeLayout) findViewById(R.id.rl);
        orientation = getIntent().getIntExtra("orientation", 1);

        if (orientation == 2) {
            loadingLayout2.setBackgroundResource(R.drawable.zb_loading_landscape);
        }
        // Overwrites the shared Constants2.liveId only when the extra is present; otherwise
        // requestLiveInfo uses whatever value Constants2 already holds.
        if (getIntent().hasExtra("liveid")) {
            Constants2.liveId = getIntent().getStringExtra("liveid");
        }
        requestSystemConfig();  //第一步：请求系统配置
    }

    private void requestSystemConfig() {
        HashMap<String, String> uploadInfo = new HashMap<String, String>();
        uploadInfo.put("messagename", "GetSystemConfig");
        uploadInfo.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("txycommon", uploadInfo, LiveConfig.class, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                systemConfig = (LiveConfig) data;
                if (systemConfig != null) {
                    // An empty flowerServiceIp keeps the current chat socket address, so the
                    // config can replace that address but never clear it.
                    Constants2.chatSocketUrl = CommonUtils.isEmpty(systemConfig.flowerServiceIp) ? Constants2.chatSocketUrl : systemConfig.flowerServiceIp;
                    requestLiveInfo();  //2、下一步：请求直播详情
                } else {
                    DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
                }
            }

            @Override
            public void onFailure2() {
                DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
            }
        });
    }

    private void requestLiveInfo() {
        HashMap<String, String> uploadInfo = new HashMap<String, String>();
        uploadInfo.put("messagename", "GetLiveInfoDetail");
        uploadInfo.put("zhiboid", Constants2.liveId);
        uploadInfo.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", uploadInfo, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                RecommendResponse recommendResponse = (RecommendResponse) data;
                // Success requires both the code "000000" and a non-null data payload; anything
                // else falls through to the generic network message.
                if (recommendResponse != null && "000000".equals(recommendResponse.code) && recommendResponse.data != null) {
                    liveDetail = recommendResponse.data;

                    if (isMeeting()) {
                        // In a meeting the displayed name comes from the logged-in user: the
                        // nickname if set, otherwise the username.
                        if (!CommonUtils.isEmpty(LiveManager.getInstance().getUserInfo().nickname)) {
                            Constants2.anchorNickName = LiveManager.getInstance().getUserInfo().nickname;
                        } else {
                            Constants2.anchorNickName = LiveManager.getInstance().getUserInfo().username;
                        }
                        // Time left is endtime minus the server's currentTime, both parsed as
                        // longs. For example, endtime 5000 and currentTime 3200 give 1800, while a
                        // currentTime at or past endtime gives zero or less and ends the flow.
                        Constants2.liveTimeLeft = Long.parseLong(liveDetail.endtime) - Long.parseLong(recommendResponse.currentTime);
                        if (Constants2.liveTimeLeft <= 0) {
                            DialogUtils.showMessageAndFinish(LoadingActivity.this, "直播已结束");
                            return;
                        }
                        joinChatMeeting();    //4、下一步:joinChatMeeting
                    } else {
                        // For ordinary lives only the host may start; the logged-in userid must
                        // equal hostuserid.
                        if (!LiveManager.getInstance().getUserInfo().userid.equals(liveDetail.hostuserid)) {
                            DialogUtils.showMessageAndFinish(LoadingActivity.this, "您当前的身份无法发起直播!");
                            return;
                        }

                        // The server's currentTime is checked against the window from starttime up
                        // to but not including endtime. Before the start the screen closes with a
                        // wait message, inside the window the live proceeds, and at or after
                        // endtime it closes as ended.
                        if (Long.parseLong(recommendResponse.currentTime) < Long.parseLong(liveDetail.starttime)) {
                            DialogUtils.showMessageAndFinish(LoadingActivity.this, "直播时间未到,请耐心等待!");
                            return;
                        } else if (Long.parseLong(recommendResponse.currentTime) >= Long.parseLong(liveDetail.starttime) && Long.parseLong(recommendResponse.currentTime) < Long.parseLong(liveDetail.endtime)) {
                            // The host nickname from the live detail is preferred, falling back to
                            // the logged-in username when it is empty.
                            if (!CommonUtils.isEmpty(liveDetail.hostnickname)) {
                                Constants2.anchorNickName = liveDetail.hostnickname;
                            } else {
                                Constants2.anchorNickName = LiveManager.getInstance().getUserInfo().username;
                            }
                            Constants2.liveTimeLeft = Long.parseLong(liveDetail.endtime) - Long.parseLong(recommendResponse.currentTime);
                            // When isYy is "1", the user sign and app id are fetched first.
                            // startLive needs both to choose the VIP screen.
                            if ("1".equals(Constants2.isYy)) {
                                requestUserSign(); //下一步:请求UserSign
                            } else {
                                getStatusBarColor();    //下一步:申请权限
                            }
                        } else {
                            DialogUtils.showMessageAndFinish(LoadingActivity.this, "直播已结束，请重新创建直播!");
                            return;
                        }
                    }

                } else {
                    DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
                }
            }

            @Override
            public void onFailure2() {
                DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
            }

        });
    }

    /**
     * 是否是会议直播
     */
    private boolean isMeeting() {
        // Only the string "1" marks a meeting live; a null liveDetail or any other value counts as
        // an ordinary live.
        return liveDetail != null && "1".equals(liveDetail.isMeeting);

    }

    /**
     * Joins the chat meeting with the room id and password taken from liveDetail, so it must run
     * only after requestLiveInfo has set liveDetail.
     */
    private void joinChatMeeting() {
        HashMap<String, String> uploadInfo = new HashMap<>();
        uploadInfo.put("messagename", "joinChatMeeting");
        uploadInfo.put("service", "CompAppAndroid");
        uploadInfo.put("roomId", liveDetail.chatMeetingId);
        uploadInfo.put("meetPwd", liveDetail.chatMeetingInfo.meetPwd);
        uploadInfo.put("userId", LiveManager.getInstance().getUserInfo().userid);

        HttpClient2.getInstance().getWithClass("txycommon", uploadInfo, RoomConfigResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                RoomConfigResponse roomConfig = (RoomConfigResponse) data;
                // The response is accepted only when both streamId and zhiboId are non-empty;
                // otherwise the server's message is shown if it has one, else the generic one.
                if (roomConfig != null && roomConfig.data != null && !CommonUtils.isEmpty(roomConfig.data.streamId) && !CommonUtils.isEmpty(roomConfig.data.zhiboId)) {
                    streamId = roomConfig.data.streamId;
                    micState = roomConfig.data.micState;
                    sdkAppId = roomConfig.data.sdkAppId;
                    userSig = roomConfig.data.userSig;
                    getStatusBarColor();        //如果请求失败，就不能申请权限
                } else {
                    if (roomConfig != null && !CommonUtils.isEmpty(roomConfig.message)) {
                        DialogUtils.showMessageAndFinish(LoadingActivity.this, roomConfig.message);
                    } else {
                        DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
                    }
                }
            }

            @Override
            public void onFailure2() {
                DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
            }
        });
    }

    /**
     * Requests camera and audio under code 10002. When that call returns true, ordinary lives with
     * isFixed "1" also request fine location under code 10003 before startLive, other ordinary
     * lives call startLive directly, and meeting lives call startMeetingLive. When a request
     * returns false nothing further happens here, and onRequestPermissionsResult resumes the flow.
     */
    public void getStatusBarColor() {
        if (liveDetail != null) {
            boolean granted = PermissionUtils.requestPermissions3(activityContext, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            }, 10002);
            if (granted == true) {
                if (!"1".equals(liveDetail.isMeeting)) {    //如果不是会议直播,走正常流程
                    if ("1".equals(liveDetail.isFixed)) {
                        boolean granted2 = PermissionUtils.requestPermissions3(activityContext, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        }, 10003);

                        if (granted2 == true) {
                            startLive();    //5、进入直播间
                        }

                    } else {
                        startLive();    //5、进入直播间
                    }
                } else {  //如果是会议直播
                    startMeetingLive();    //5、进入直播间
                }
            }
        }
    }

    /**
     * Hands the meeting values gathered by joinChatMeeting to SFMeetingLiveActivity as extras,
     * then finishes this screen so it is not left on the back stack.
     */
    public void startMeetingLive() {
        Intent intent = new Intent();
        intent.putExtra("livedetail", liveDetail);
        intent.putExtra("systemconfig", systemConfig);
        intent.putExtra("user_sig", userSig);
        intent.putExtra("sdk_app_id", sdkAppId);
        intent.putExtra("micState", micState);
        intent.putExtra("streamId", streamId);
        intent.setClass(LoadingActivity.this, SFMeetingLiveActivity.class);
        startActivityWithAnim(intent);
        finish();
    }

    public void startLive() {
        Intent intent = new Intent();
        intent.putExtra("livedetail", liveDetail);
        intent.putExtra("systemconfig", systemConfig);
        // The VIP screen is used only when isYy is "1", a sign and a non-zero app id were
        // obtained, and screentype is "1". Otherwise screentype "0" opens the landscape screen and
        // any other value opens the portrait one.
        if ("1".equals(Constants2.isYy)
                && !CommonUtils.isEmpty(userSig)
                && 0 != sdkAppId
                && "1".equals(liveDetail.screentype)
                ) {
            // Beauty and whitening levels default to 5 and the front camera to false when the
            // launching intent lacks them; both branches copy the same four extras.
            if (getIntent() != null) {
                intent.putExtra("mBeautyLevel", getIntent().getIntExtra("mBeautyLevel", 5));
                intent.putExtra("mWhiteningLevel", getIntent().getIntExtra("mWhiteningLevel", 5));
                intent.putExtra("isliveimmediately", getIntent().getStringExtra("isliveimmediately"));
                intent.putExtra("mFrontCamera", getIntent().getBooleanExtra("mFrontCamera", false));
            }
            // Only the VIP screen receives the sign and the app id.
            intent.putExtra("usersign", userSig);
            intent.putExtra("appid", sdkAppId);
            intent.setClass(LoadingActivity.this, SFVIPLiveActivity.class);
        } else {
            if (getIntent() != null) {
                intent.putExtra("mBeautyLevel", getIntent().getIntExtra("mBeautyLevel", 5));
                intent.putExtra("mWhiteningLevel", getIntent().getIntExtra("mWhiteningLevel", 5));
                intent.putExtra("isliveimmediately", getIntent().getStringExtra("isliveimmediately"));
                intent.putExtra("mFrontCamera", getIntent().getBooleanExtra("mFrontCamera", false));
            }
            // Outside the VIP case, screentype "0" selects the landscape screen and any other
            // value, including null, selects the portrait one.
            if ("0".equals(liveDetail.screentype)) {
                intent.setClass(LoadingActivity.this, SFLandscapeLiveActivity.class);
            } else {
                intent.setClass(LoadingActivity.this, SFLiveActivity.class);
            }

        }
        startActivityWithAnim(intent);
        finish();
    }

    /**
     * android 6.0权限判定
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10002 re-enters getStatusBarColor only after handleGrantResult reports a grant, and
        // that call then moves on to the location request or the live screen.
        if (10002 == requestCode) {
            boolean granted = PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开拍照或录音权限，请在系统设置中开通权限", true);
            if (granted) {
                getStatusBarColor();
            }
        } else if (10003 == requestCode) {
            // Code 10003 goes to startLive without inspecting grantResults, so the live starts
            // whether or not location was granted.
            startLive();
        }
    }

    /**
     * Fetches the sign as a raw string and parses it with Gson into AppSign; an empty body, or any
     * exception thrown while parsing or reading the result, ends with the network message.
     */
    private void requestUserSign() {
        HashMap<String, String> uploadInfo = new HashMap<String, String>();
        uploadInfo.put("messagename", "GetUserSign");
        uploadInfo.put("userid", LiveManager.getInstance().getUserInfo().userid);
        uploadInfo.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getString("txyhost", uploadInfo, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    String userSignValue = (String) data;

                    if (!CommonUtils.isEmpty(userSignValue)) {

                        AppSign tSign = new com.google.gson.Gson().fromJson(userSignValue, AppSign.class);
                        userSig = tSign.sign;
                        sdkAppId = tSign.appid;
                        // Continues even if the parsed sign or app id is empty, because startLive
                        // rechecks userSig and sdkAppId and falls back to the non-VIP screens.
                        getStatusBarColor();
                    } else {
                        DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
                    }


                } catch (Exception e) {
                    DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
                }
            }

            @Override
            public void onFailure2() {
                DialogUtils.showMessageAndFinish(LoadingActivity.this, "网络不给力,请稍后再试!");
            }
        });
    }
}
