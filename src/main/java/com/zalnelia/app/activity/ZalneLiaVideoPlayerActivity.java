/*
 * Single-video player screen, reachable through the router path on the class, that loads one item
 * by the douid intent extra and plays it in ZalneLiaVideoDetailView. loadVideo sends a
 * shakingRoom_detail request: success binds and plays index 0, while any other reply shows a toast
 * and finishes. Pause and resume are paired through needRefreshOnResume. RESULT_OK activity
 * results and storage permission results call share, getVideoZanTask or followUser on the same
 * view. ProgressView shows loading and, in its error state, retries the load on tap.
 */
package com.zalnelia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chenenyu.router.annotation.Route;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.d.CommentListHelper;
import com.zalnelia.app.model.ComplaintResponse;
import com.zalnelia.app.view.ZalneLiaVideoDetailView;

import java.util.HashMap;

@Route("/app/ZalneLiaVideoPlayerActivity")
public class ZalneLiaVideoPlayerActivity extends BaseFragmentActivity {

    ZalneLiaVideoDetailView videoView;
    ImageView backButton;
    /**
     * Replaced by the douid extra in initData, and null when that extra is absent. loadVideo and
     * the retry tap both depend on it.
     */
    private String douId = "";
    ProgressView progressView;
    private String pageType;
    /**
     * Set in onPause and cleared in onResume, so onPlayStarted is called only on a resume that
     * follows a pause, not on the first resume after onCreate.
     */
    private Boolean needRefreshOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_dfdetailplayer);

        // initViews must run first, because initData calls loadVideo, which uses progressView
        // straight away.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null){
            // The share UI is closed before the player is released.
            videoView.closeShare();
            videoView.release();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setZalneLiaVideoViewInter(new ZalneLiaVideoDetailView.OnVideoActionListener() {
            @Override
            public void onDelete() {
                // Deleting the shown video ends the screen. The remaining callbacks are left empty
                // here.
                finish();
            }

            @Override
            public void onCollectChanged(int index, String isCollect) {

            }

            @Override
            public void onFollowChanged(int index, boolean isFollow) {

            }

            @Override
            public void onLikeChanged(int index, boolean isLiked, String count) {

            }

            @Override
            public void onCommentChanged(int index, String count) {

            }
        });

        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the progress view retries the load only when an id was received.
                if (!StringUtils2.isEmpty(douId)) {
                    loadVideo();
                }
            }
        });
    }

    private void initData() {
        if (getIntent() != null){
            // The key here is lowercase douid, unlike the douId extra read by the list screen.
            douId = getIntent().getStringExtra("douid");
            pageType = getIntent().getStringExtra("pagetype");
        }

        loadVideo();
    }

    private void initViews(){
        videoView = (ZalneLiaVideoDetailView) findViewById(R.id.videoview);
        backButton = (ImageView) findViewById(R.id.iv_back);
        progressView = (ProgressView) findViewById(R.id.view_progress);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        lp.topMargin = StatusBarUtils.getStatusBarHeight(mContext) + StringUtils2.dp2px(20.0F);
        backButton.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needRefreshOnResume){
            needRefreshOnResume = false;

            if (videoView != null){
                videoView.onPlayStarted();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!CommentListHelper.toggleCommentList(mContext, false, null, null)){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null){
            needRefreshOnResume = true;
            videoView.onPlayPaused();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results continue. Each code then replays an action on videoView: 10006
        // calls share, 10007 calls getVideoZanTask and 10008 calls followUser.
        if (RESULT_OK != resultCode){
            return;
        }

        if (10006 == requestCode){
            if (videoView != null){
                videoView.share();
            }
        }else if (10007 == requestCode){
            if (videoView != null){
                videoView.getVideoZanTask();
            }
        }else if (10008 == requestCode){
            if (videoView != null) {
                videoView.followUser();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10002) {
            // Request 10002 also ends in share when PermissionUtils.handlePermissionResult returns
            // true.
            if (PermissionUtils.handlePermissionResult(grantResults, mContext, "存储权限未开启，请先开启权限", false)) {
                if (videoView != null){
                    videoView.share();
                }
            }
        }
    }

    private void loadVideo(){
        progressView.showLoadingAgain();

        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_detail");
        // douId may be null or empty here. passportId is added only for a logged-in user.
        params.put("id", douId);
        if (ZalneLiaApp.getInstance().getLoginUser() != null){
            params.put("passportId", ZalneLiaApp.getInstance().getLoginUser().userid);
        }
        params.put("imei", NetworkConfig.imei);
        HttpUtils.getInstance().getObject(params, ComplaintResponse.class
                , new ResponseCallback<ComplaintResponse>() {
                    @Override
                    public void onSuccess(ComplaintResponse response) {
                        // Only code "1" counts as success. A null response or any other code shows
                        // the expired-video toast and closes the screen. With code 1 but null
                        // data, the progress view is hidden and nothing is bound.
                        if (response != null && "1".equals(response.code)){
                            progressView.setVisibility(View.GONE);
                            if (response.data != null){
                                if (!StringUtils2.isEmpty(response.tousuurl)){
                                    // A non-empty tousuurl replaces the global
                                    // ApiUrls.runtimeValue. An empty one keeps the previous value.
                                    ApiUrls.runtimeValue = response.tousuurl;
                                }
                                // isOnMeasure is set only when both sizes are positive and
                                // AppUtils.safeDivide(ysize, xsize, 2) is above 1.7, so a result
                                // of 1.78 sets it and 1.33 clears it. The size check also keeps a
                                // zero xsize out of that call.
                                if (response.data.xsize > 0 && response.data.ysize > 0 && AppUtils.safeDivide(response.data.ysize, response.data.xsize, 2) > 1.7){
                                    response.data.isOnMeasure = true;
                                }else {
                                    response.data.isOnMeasure = false;
                                }

                                // The single item is bound as index 0, and the page type is passed
                                // on before playback starts with playVideo(0, 0).
                                videoView.bindVideo(response.data, 0, false);
                                videoView.setPageType(pageType);
                                videoView.playVideo(0, 0);
                            }
                        }else {
                            ToastUtil2.showToastShort(mContext, "视频已失效");
                            finish();
                        }
                    }

                    @Override
                    public void onStart() {
                        // onStart switches the progress view to its network-error state, where a
                        // tap calls loadVideo again.
                        progressView.showNetworkError();
                    }
                });
    }
}
