/*
 * Shows the details of one live broadcast or recorded video and offers actions on it through a
 * bottom popup. The starting record comes from the launching intent. Each onResume fetches a fresh
 * copy from the "txylive" service, choosing the live or the recorded request by
 * Constants2.liveChannel. A valid reply replaces both currentDetail and detailInfo, fills the
 * views and opens the action popup. Popup buttons start playback, sharing, editing, project
 * binding, recommendation, or a confirm dialog whose delete request sets
 * Constants2.liveListChanged and closes the page. The popup only appears after a reply has set
 * currentDetail, since both bindData and the guarded onRightClick open it.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.share.model.ShareInfo;
import com.zalnelia.app.base.view.CommonDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.model.SimpleResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.view.LiveOperatePopup;
import com.pelmetro.livevideo.view.SharePopup;

import java.util.HashMap;

public class LiveVodDetailActivity extends BaseActivity {
    private FrameLayout addLayout;//弹框依附的容器
    private TextView titleView, timeView, statusView;//直播标题及状态
    private ImageView coverImage;//封面图片

    private LiveRoomInfo currentDetail;//当前获取到的详细信息
    /**
     * Starts as the record passed in the intent and is replaced by currentDetail after each
     * successful fetch. onResume reads its id for the request, and the share, bind and recommend
     * buttons read its fields.
     */
    private LiveRoomInfo detailInfo;
    /**
     * Created on first use and then reused; later calls only update its button states.
     */
    private LiveOperatePopup actionPopup;
    /**
     * Server time from the latest successful reply, kept as a decimal string and compared against
     * endtime in showActionPopup.
     */
    private String currentTime;

    /**
     * Share sheet used when LiveManager has no callback; it is created lazily and wired to the
     * same clickListener as the action popup.
     */
    private SharePopup sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_livevoddetail, 3);
        // The progress stays visible until bindData hides it after a successful reply.
        showProgress();
        // getStatusBarColor binds the views and loads detailInfo from the intent; it must run
        // here, before onResume reads detailInfo.
        getStatusBarColor();
    }

    private void getStatusBarColor() {
        coverImage = (ImageView) findViewById(R.id.iv_headimg);
        titleView = (TextView) findViewById(R.id.tv_livetitle);
        timeView = (TextView) findViewById(R.id.tv_livetime);
        statusView = (TextView) findViewById(R.id.tv_livestatus);
        addLayout = (FrameLayout) findViewById(R.id.fl_add);
        // getSerializableExtra returns null when the "detailinfo" extra is absent, and onResume
        // dereferences detailInfo, so launchers must supply it.
        detailInfo = (LiveRoomInfo) getIntent().getSerializableExtra("detailinfo");
    }

    /**
     * Runs only after requestData has stored a reply, so currentDetail is non-null here. It opens
     * the action popup first, then picks the title prefix and status text. On the live list,
     * livestatus "3" means ended, "1" means preview and anything else means live; the vod list
     * always shows replay. If liveChannel is neither value, the title button and status text are
     * left unchanged.
     */
    private void bindData() {
        showActionPopup();
        if ("live".equals(Constants2.liveChannel)) {
            if ("3".equals(currentDetail.livestatus)) {
                setTitleButton("结束: " + currentDetail.channelname, null, R.drawable.zb_btn_right);
                statusView.setText("状态: 结束");
            } else if ("1".equals(currentDetail.livestatus)) {
                setTitleButton("预告: " + currentDetail.channelname, null, R.drawable.zb_btn_right);
                statusView.setText("状态: 预告");
            } else {
                setTitleButton("直播: " + currentDetail.channelname, null, R.drawable.zb_btn_right);
                statusView.setText("状态: 直播");
            }
        } else if ("vod".equals(Constants2.liveChannel)) {
            setTitleButton("回放: " + currentDetail.channelname, null, R.drawable.zb_btn_right);
            statusView.setText("状态: 回放");
        }
        // An empty cover URL shows the default cover directly; otherwise MediaHelper loads the URL
        // with that same image as its fallback.
        if (!CommonUtils.isEmpty(currentDetail.coverimgurl)) {
            MediaHelper.displayImage2(currentDetail.coverimgurl, coverImage, R.drawable.zb_img_defaultcover);
        } else {
            coverImage.setImageResource(R.drawable.zb_img_defaultcover);
        }
        titleView.setText(currentDetail.channelname);
        timeView.setText("直播时间: " + CommonUtils.formatTimestamp(currentDetail.starttime) + "至" + CommonUtils.formatTimestamp(currentDetail.endtime));


        hideProgress();


    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("live".equals(Constants2.liveChannel)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messagename", "GetLiveInfoDetail");
            params.put("zhiboid", detailInfo.zhiboid);
            params.put("service", "CompAppAndroid");
            params.put("UseCache", "false");
            requestData(params, SimpleResponse.class);
        } else if ("vod".equals(Constants2.liveChannel)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messagename", "GetVodDetail");
            params.put("videoid", detailInfo.videoid);
            params.put("service", "CompAppAndroid");
            requestData(params, SimpleResponse.class);
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Returning early keeps showActionPopup, which dereferences currentDetail, from running
        // before the first reply.
        if (currentDetail == null) {

            return;
        }
        showActionPopup();
    }

    /**
     * Maps livestatus "1", "2" and "3" onto the same numbered state for the close, primary and
     * second buttons; any other status keeps the states the popup already had. For status "3" with
     * multitype "2", the primary button gets state 2 while the current time is under endtime plus
     * 24 hours (86,400,000 ms). For example, with endtime 1,000,000,000 and currentTime
     * 1,080,000,000, the limit is 1,086,400,000, so state 2 is chosen.
     */
    private void showActionPopup() {
        if (actionPopup == null) {
            // multitype is fixed here when the popup is first created; a later reply with a
            // different multitype does not rebuild the popup.
            actionPopup = new LiveOperatePopup(this, clickListener, 0, currentDetail.multitype);
        }
        if ("1".equals(currentDetail.livestatus)) {
            actionPopup.setCloseButtonState(1);
            actionPopup.setPrimaryButtonState(1);
            actionPopup.setSecondButtonState(1);
        } else if ("2".equals(currentDetail.livestatus)) {
            actionPopup.setCloseButtonState(2);
            actionPopup.setPrimaryButtonState(2);
            actionPopup.setSecondButtonState(2);
        } else if ("3".equals(currentDetail.livestatus)) {
            actionPopup.setCloseButtonState(3);
            actionPopup.setSecondButtonState(3);
            // Long.parseLong throws NumberFormatException if currentTime or endtime is null or not
            // a decimal number; because of short-circuiting, only the multitype "2" case reaches
            // the parse.
            if ("2".equals(currentDetail.multitype) && Long.parseLong(currentTime) < (Long.parseLong(currentDetail.endtime) + 24 * 3600 * 1000)) {
                actionPopup.setPrimaryButtonState(2);
            } else {
                actionPopup.setPrimaryButtonState(3);
            }
        }
        // Keeps a repeated bind or click from showing the popup again while it is already open.
        if (!actionPopup.isShowing()) {
            actionPopup.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    //底部弹框点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if (R.id.btn_one == v.getId()) {
                if (Constants2.liveChannel.equals("live")) {//直播列表
                    //multitype 为 2 时播放录制视频
                    if ("2".equals(currentDetail.multitype)) {
                        // The target activity is named by a class-name string in Constants2, and
                        // the whole currentDetail goes along with the cookie flag as extras.
                        intent.setClassName(activityContext, Constants2.browserActivity);
                        intent.putExtra("voddetail", currentDetail);
                        intent.putExtra("isneedSyncCookie", true);
                    } else {
                        intent.setClass(LiveVodDetailActivity.this, LoadingActivity.class);
                        // The loading screen gets the stream through the static Constants2.liveId,
                        // not through an intent extra.
                        Constants2.liveId = currentDetail.streamid;
                    }

                } else {//回放列表

                    intent.setClassName(activityContext, Constants2.vodPlayerActivity);
                    intent.putExtra("zhiboid", currentDetail.zhiboid);
                    intent.putExtra("videoid", currentDetail.videoid);
                    intent.putExtra("screentype", currentDetail.screentype);
                    intent.putExtra("type", "1");

                }
                startActivityWithAnim(intent);
                // Even after this dismiss, the next onResume refetch calls bindData, which shows
                // the popup again.
                actionPopup.dismiss();
            } else if (R.id.btn_two == v.getId()) {//分享
                actionPopup.dismiss();
                // A registered LiveManager callback performs the share itself with a ShareInfo
                // built from detailInfo; without one, the local SharePopup is shown instead.
                if (LiveManager.getInstance().getCallback() != null) {
                    // The link starts at a fixed portal address and is replaced by detailInfo's
                    // liveurl or vodurl when liveChannel matches "live" or "vod".
                    String link = "http://www.portal.example/";
                    if (Constants2.liveChannel == "live") {
                        link = detailInfo.liveurl;
                    } else if (Constants2.liveChannel == "vod")
                        link = detailInfo.vodurl;
                    ShareInfo shareInfo = CommonUtils.buildShareInfo(detailInfo.channelname, detailInfo.channeldescribe, link, detailInfo, "zbsdk^room_app");
                    LiveManager.getInstance().getCallback().share(LiveVodDetailActivity.this, addLayout, shareInfo);
                } else {
                    if (sharePopup == null) {
                        sharePopup = new SharePopup(LiveVodDetailActivity.this, clickListener);
                    }
                    if (!sharePopup.isShowing()) {
                        sharePopup.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            } else if (R.id.btn_three == v.getId()) {//编辑或删除
                // On the live list this button opens the edit page; on the vod list it deletes the
                // recording after confirmation.
                if (Constants2.liveChannel.equals("live")) {
                    Intent intent3 = new Intent(LiveVodDetailActivity.this, LivealterActivity.class);
                    intent3.putExtra("detailInfo", currentDetail);
                    startActivity(intent3);
                } else {
                    showDeleteVodDialog();
                }

                actionPopup.dismiss();
            } else if (R.id.btn_close == v.getId()) {//直播关闭提示

                // The action popup stays open here; the dialog decides whether deleteLive runs.
                showCancelLiveDialog();
            } else if (R.id.btn_four == v.getId()) {
                actionPopup.dismiss();
            } else if (R.id.btn_five == v.getId()) {//绑定项目
                // Binding and recommending read detailInfo, which after the first reply is the
                // same object as currentDetail.
                Intent intent1 = new Intent(LiveVodDetailActivity.this, BindProjActivity.class).putExtra("zhiboid", detailInfo.zhiboid).putExtra("zhibocity", detailInfo.cityname);
                startActivityWithAnim(intent1);
                actionPopup.dismiss();
            } else if (R.id.btn_six == v.getId()) {//推荐至
                Intent intent2 = new Intent(LiveVodDetailActivity.this, RecommendActivity.class).putExtra("from", "detail").putExtra("zhiboId", detailInfo.zhiboid).putExtra("recommendCity", detailInfo.cityname);
                startActivityWithAnim(intent2);
                actionPopup.dismiss();
            } else if (R.id.iv_pyquan == v.getId()) {
                // The share popup's own buttons only close it; no share is sent from here.
                sharePopup.dismiss();
            } else if (R.id.iv_wxhy == v.getId()) {
                sharePopup.dismiss();
            } else if (R.id.btn_cancel == v.getId()) {
                sharePopup.dismiss();
            }

        }
    };

    // 分享结果提示
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    showToast("朋友圈分享成功");
                } else if (msg.arg1 == 2) {
                    showToast("微信好友分享成功");
                } else if (msg.arg1 == 3) {
                    showToast("QQ好友分享成功");
                } else if (msg.arg1 == 4) {
                    showToast("QZone分享成功");
                } else if (msg.arg1 == 5) {

                    showToast("新浪微博分享成功");
                }
            } else if (msg.what == 2) {
                if (msg.arg1 == 1) {
                    showToast("朋友圈分享失败");
                } else if (msg.arg1 == 2) {
                    showToast("微信好友分享失败");
                } else if (msg.arg1 == 3) {
                    showToast("QQ好友分享失败");
                } else if (msg.arg1 == 4) {
                    showToast("QZone分享失败");
                } else if (msg.arg1 == 5) {

                    showToast("新浪微博分享失败");
                }
            } else if (msg.what == 3) {
                // 分享取消不提示
            }


            if (msg.obj != null) {
                // obj is cast to Throwable, so any other non-null object here throws
                // ClassCastException.
                Throwable t = (Throwable) msg.obj;
                Logger.info("okhttp", "action:" + msg.arg2 + "||" + t.getMessage().toString());
            } else {
                Logger.info("okhttp", "action:" + msg.arg2);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    });

    //=========================================================
    //取消直播弹框提示
    private void showCancelLiveDialog() {
        CommonDialog alertDialog = new CommonDialog.Builder(this).setTitle("提示").setMessage("是否取消直播").setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLive();
                dialog.dismiss();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // With cancel disabled, only the two buttons close the dialog, and only "是" sends the
        // delete.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends DeleteLiveInfo with deleted set to "1" and currentDetail's update user, IP and
     * zhiboid, and reads the reply as RecommendResponse. Only code "000000" counts as success: it
     * sets Constants2.liveListChanged and closes this page. A null reply, any other code or a
     * transport failure only shows a failure toast.
     */
    private void deleteLive() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "DeleteLiveInfo");
        params.put("service", "CompAppAndroid");
        params.put("deleted", "1");
        params.put("updateuserid", currentDetail.updateuserid);
        params.put("zhiboid", currentDetail.zhiboid);
        params.put("updateip", currentDetail.updateip);
        // updateuser is filled from hostusername, not from a field of the same name.
        params.put("updateuser", currentDetail.hostusername);
        HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                RecommendResponse response = (RecommendResponse) result;
                if (response != null && "000000".equals(response.code)) {
                    showToast("删除成功");
                    Constants2.liveListChanged = true;
                    finish();
                } else
                    showToast("删除失败");
            }

            @Override
            public void onFailure2() {
                showToast("删除失败");
            }
        });
    }

    private void showDeleteVodDialog() {
        // Here the negative button is the one labelled "删除" and runs deleteVod, while the positive
        // "取消" only dismisses; swapping the builder calls would swap which label deletes.
        CommonDialog alertDialog = new CommonDialog.Builder(activityContext).setTitle("提示").setMessage("确认删除?").setNegativeButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVod();
                dialog.dismiss();
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same reply handling as deleteLive, but the request uses messagename DeleteVodInfo and is
     * keyed only by videoid.
     */
    private void deleteVod() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "DeleteVodInfo");
        params.put("service", "CompAppAndroid");
        params.put("deleted", "1");
        params.put("videoid", currentDetail.videoid);
        HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                RecommendResponse response = (RecommendResponse) result;
                if (response != null && "000000".equals(response.code)) {
                    showToast("删除成功");
                    Constants2.liveListChanged = true;
                    finish();
                } else
                    showToast("删除失败");
            }

            @Override
            public void onFailure2() {
                showToast("删除失败");
            }
        });
    }

    /**
     * Shared by the live and vod fetches in onResume. A failed call or an error reply shows the
     * network error page only while no detail has loaded yet, so a failed refresh keeps the last
     * good data on screen. A null reply is ignored.
     */
    private void requestData(HashMap<String, String> params, Class<SimpleResponse> clazz) {
        HttpClient2.getInstance().getWithClass("txylive", params, clazz, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                SimpleResponse response = (SimpleResponse) result;
                if (response != null) {
                    // currentDetail and currentTime are only replaced by a response whose code is
                    // "000000" and whose data is set; any other response is not bound to the
                    // views.
                    if ("000000".equals(response.code) && response.data != null) {
                        currentDetail = response.data;
                        currentTime = response.currentTime;
                        // 记下旧状态，用于判断状态是否变化
                        String oldStatus = detailInfo.livestatus;
                        // From here detailInfo and currentDetail are one object, so the next
                        // refresh compares against this reply's status, and the share, bind and
                        // recommend buttons read it.
                        detailInfo = currentDetail;
                        // bindData also opens the action popup, so every successful refresh brings
                        // it up.
                        bindData();
                        if ("live".equals(Constants2.liveChannel)) {
                            // A changed live status sets Constants2.liveListChanged, the same flag set
                            // after a deletion.
                            if (!currentDetail.livestatus.equals(oldStatus)) {
                                Constants2.liveListChanged = true;
                            }
                        }
                    } else if (currentDetail == null) {
                        showNetworkError(LiveVodDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure2() {
                if (currentDetail == null) {
                    showNetworkError(LiveVodDetailActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still held by the ShareDialogManager singleton when this page is
        // destroyed.
        com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
    }
}
