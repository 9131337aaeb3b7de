/*
 * Drives the bottom control bar of a camera screen, which switches between photo capture,
 * tap-to-toggle video and press-and-hold video, and turns touches on the capture button into photo
 * snaps or record start and pause calls. Each snapped photo is written to a file, appended to
 * picList and shown in a horizontal RecyclerView whose adapter is created on the first photo; the
 * remaining count comes from maxPicNum minus picList.size(). The recording itself is delegated to
 * an IRecordBottomLayout listener set by the host. mStatus, captureType and currentMode are shared
 * state written by the mode indicator callback, the touch handler and the host. Photos go back to
 * the host activity through setResult, and the album picker is opened with startActivityForResult.
 */
package com.solvivo.app.zalnelia.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.activity.DFSelectPicsAndVideoActivity;
import com.solvivo.app.zalnelia.adapter.PicRecyclerViewAdapter;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.utils.CameraUtil;
import com.solvivo.app.zalnelia.utils.Constants;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.LocalMediaLoader;
import com.solvivo.app.zalnelia.utils.PathUtil;
import com.solvivo.app.zalnelia.utils.StringUtils;
import com.solvivo.app.zalnelia.utils.Utils;
import com.solvivo.app.zalnelia.view.CameraModeIndicator;
import com.im.kernel.widget.SolvivoDialog;
import com.tencent.qcloud.ugckit.module.record.RecordModeView;
import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig;
import com.tencent.qcloud.ugckit.module.record.VideoRecordSDK;
import com.tencent.qcloud.ugckit.module.record.interfaces.IRecordSpeedLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Context must be an Activity, because initViews casts it and later uses it to start
 * activities, set the result and finish.
 */
public class RecordBottomLayout extends RelativeLayout implements OnClickListener, CameraModeIndicator.EventListener {
    /**
     * Values of mStatus, which the touch handler flips in tap mode so that a second tap pauses
     * what the first tap started.
     */
    public static final int STATUS_NOT_RECORD = 0;
    public static final int STATUS_RECORDING = 1;
    /**
     * Index order matches captureType: entry 0 is photo, entry 1 is tap recording and entry 2 is
     * hold recording, and currentMode is compared against these entries throughout.
     */
    public static String[] CAMERA_MODES = new String[]{"拍照", "单击拍", "长按拍"};
    /**
     * Video-only label set, holding the same strings as entries 1 and 2 of CAMERA_MODES so the
     * comparisons against CAMERA_MODES still match.
     */
    public static final String[] MODES2 = new String[]{"单击拍", "长按拍"};
    /**
     * Starts in tap-recording mode, which agrees with the initial captureType of 1.
     */
    private String currentMode = CAMERA_MODES[1];
    public int captureType = 1;//0：拍照  1：单击拍  2：长按拍
    private PicRecyclerViewAdapter picListAdapter;
    /**
     * Static, so it is shared across instances; initData resets it to false each time a layout is
     * built.
     */
    public static boolean ClickNext = false;

    LinearLayout ll_selectalbum;
    ImageView bt_album;//显示相册最后一张图片
    ImageView iv_delete;//删上一段视频
    TextView tv_submit;
    ImageView iv_submit;//点击后提交选择图片或者提交视频
    ImageView iv_animation;
    RelativeLayout rl_startcapture;
    ImageView iv_startcapture;//开始拍摄按钮
    ImageView iv_shootout;
    ImageView iv_shootinner;
    Animation zoomAnimation;
    TextView tv_startcapture;//显示剩余图片数
    ImageView iv_cameratag;

    private RecyclerView picListView;
    private CameraModeIndicator mode_indicator;
    private TextView tv_mode_indicator;
    RelativeLayout rl_mode_indicator;
    ImageView iv_circle;
    private ArrayList<com.solvivo.app.zalnelia.entity.DFImageItem> picList;//用于保存图片
    private RecordSpeedLayout mRecordSpeedLayout;
    private Activity mActivity;
    boolean isShowSpeedView = false;
    private IRecordBottomLayout mRecordBottomLayoutListener;
    /**
     * -1 means no photo is being previewed; previewPic sets it, and the touch handler checks it
     * against picList.size() before cancelling the preview.
     */
    private int previewPosition = -1;

    public RecordBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public RecordBottomLayout(Context context) {
        super(context);
        initViews();
    }

    public RecordBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout, looks up every child, then picks one of three setups from Constants.
     * The photo-only branch is tested first, so when both MAX_VIDEO_NUMBER and MAX_PIC_NUMBER are
     * 0 the bar is set up for photos only.
     */
    private void initViews() {
        // A non-Activity context makes this cast throw ClassCastException while the view is being
        // constructed.
        mActivity = (Activity) getContext();
        inflate(mActivity, R.layout.df_record_bottom_layout, this);

        ll_selectalbum = (LinearLayout) findViewById(R.id.ll_selectalbum);
        bt_album = (ImageView) findViewById(R.id.bt_album);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rl_startcapture = (RelativeLayout) findViewById(R.id.rl_startcapture);
        iv_startcapture = (ImageView) findViewById(R.id.iv_startcapture);
        iv_shootout = (ImageView) findViewById(R.id.iv_shootout);
        iv_shootinner = (ImageView) findViewById(R.id.iv_shootinner);
        tv_startcapture = (TextView) findViewById(R.id.tv_startcapture);
        iv_cameratag = (ImageView) findViewById(R.id.iv_cameratag);
        picListView = (RecyclerView) findViewById(R.id.piclistview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置列表横向显示
        picListView.setLayoutManager(linearLayoutManager);
        mode_indicator = (CameraModeIndicator) findViewById(R.id.mode_indicator);
        tv_mode_indicator = (TextView) findViewById(R.id.tv_mode_indicator);
        rl_mode_indicator = (RelativeLayout) findViewById(R.id.rl_mode_indicator);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        mRecordSpeedLayout = (RecordSpeedLayout) findViewById(R.id.record_speed_layout);
        iv_animation = (ImageView) findViewById(R.id.iv_animation);
        if (Constants.MAX_VIDEO_NUMBER==0){//只能拍照
            //把拍摄模式框掩藏起来
            captureType = 0;
            currentMode = CAMERA_MODES[0];
            iv_startcapture.setImageResource(R.drawable.df_takephoto);
            tv_startcapture.setVisibility(View.GONE);
            tv_mode_indicator.setVisibility(View.VISIBLE);
            mode_indicator.setVisibility(View.GONE);
            tv_mode_indicator.setText(CAMERA_MODES[0]);
            iv_delete.setVisibility(View.GONE);
            iv_submit.setVisibility(View.INVISIBLE);
            tv_submit.setVisibility(View.INVISIBLE);
        } else if (Constants.MAX_PIC_NUMBER==0){//只能拍视频
            captureType = 1;
            iv_startcapture.setImageResource(R.drawable.df_shoot);
            tv_startcapture.setVisibility(View.GONE);
            mode_indicator.setLabels(currentMode, MODES2);
        } else {//可拍图加视频
            mode_indicator.setLabels(currentMode, CAMERA_MODES);
        }
        // Both calls must run after the lookups above, because initData posts the album thumbnail
        // into bt_album and initListener attaches handlers to the views it found.
        initData();
        initListener();
    }

    private void initListener() {
        ll_selectalbum.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_submit.setOnClickListener(this);
        mode_indicator.setEventListener(this);
        // The chosen speed is stored in the shared record config and also applied to the running
        // SDK instance, so later recordings and the current one both use it.
        mRecordSpeedLayout.setOnRecordSpeedListener(new IRecordSpeedLayout.OnRecordSpeedListener() {
            @Override
            public void onSpeedSelect(int mRecordSpeed) {
                UGCKitRecordConfig.getInstance().mRecordSpeed = mRecordSpeed;
                VideoRecordSDK.getInstance().setRecordSpeed(mRecordSpeed);
            }
        });

        // Returning true consumes the gesture, so the ACTION_UP that follows an ACTION_DOWN
        // reaches this listener; hold mode depends on that UP to pause. The early returns of false
        // in photo and tap modes do not consume the touch.
        rl_startcapture.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (captureType == 0) {
                            tongji("首页底部-拍照-拍照按钮");
                            // In photo mode, while the indicator shows the return-to-camera text
                            // set by previewPic, a touch leaves the preview instead of taking a
                            // photo; cancelPreview is called only for a position that is still
                            // inside the list.
                            if (!StringUtils.isNullOrEmpty(tv_mode_indicator.getText().toString()) && "点击返回拍照".equals(tv_mode_indicator.getText().toString())) {
                                tv_mode_indicator.setText("拍照");
                                iv_cameratag.setVisibility(View.GONE);
                                tv_startcapture.setVisibility(View.VISIBLE);
                                if (previewPosition != -1 && previewPosition < picList.size()) {
                                    picListAdapter.cancelPreview(previewPosition);
                                }
                                return false;
                            }
                            // When two or fewer slots remain, a tap that Utils.isDoubleClick flags
                            // is dropped, so a quick double tap cannot queue extra snaps. For
                            // example, with maxPicNum 8 and 6 photos taken, only 2 slots are left
                            // and the repeated tap is ignored.
                            if (maxPicNum - picList.size() <= 2 && Utils.isDoubleClick()) {
                                return false;
                            }
                            if (maxPicNum - picList.size() <= 0) {
                                return false;
                            }
                            // The snap is asynchronous, so the photo is added only when onSnap
                            // runs, not during this touch event.
                            VideoRecordSDK.getInstance().takePhoto(new RecordModeView.OnSnapListener() {
                                @Override
                                public void onSnap(Bitmap bitmap) {
                                    // Rechecks the limit because other snaps may have filled the
                                    // list between the tap and this callback.
                                    if (maxPicNum - picList.size() <= 0) {
                                        return;
                                    }
                                    // The bitmap is written only when it is non-null, and an
                                    // IOException is printed rather than thrown. The
                                    // exists-and-non-empty check then keeps a missing or
                                    // zero-length file out of picList.
                                    File file = new File(CameraUtil.getPicSavePath());
                                    if (bitmap != null) {
                                        try {
                                            file.createNewFile();
                                            CameraUtil.saveToFile(bitmap, 0, file);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (file.exists() && file.length() > 0) {
                                        updatePicList(file.getAbsolutePath());
                                    }
                                }
                            });
                        } else if (1 == captureType) {
                            // Tap mode alternates start and pause on each press. mStatus changes
                            // only when a listener is set, so without a listener every press stays
                            // in the not-recording branch. A press while the activity is in the
                            // background is ignored.
                            if (mStatus == STATUS_NOT_RECORD) {
                                if (Utils.isBackground(mActivity)) {
                                    return false;
                                }
                                if (mRecordBottomLayoutListener != null) {
                                    mRecordBottomLayoutListener.onRecordStart();
                                    mStatus = STATUS_RECORDING;
                                }
                                tongji("首页底部-单击拍-单击拍按钮开始");
                            } else {
                                if (mRecordBottomLayoutListener != null) {
                                    mRecordBottomLayoutListener.onRecordPause();
                                    mStatus = STATUS_NOT_RECORD;
                                }
                                tongji("首页底部-单击拍-单击拍按钮结束");
                            }
                        } else if (2 == captureType) {
                            // Hold mode starts on ACTION_DOWN and relies on the ACTION_UP case
                            // below to pause, so each press-and-hold records one segment.
                            if (mRecordBottomLayoutListener != null) {
                                mRecordBottomLayoutListener.onRecordStart();
                                mStatus = STATUS_RECORDING;
                            }
                            tongji("首页底部-长按拍-长按拍按钮开始");
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (2 == captureType) {
                            if (mRecordBottomLayoutListener != null) {
                                mRecordBottomLayoutListener.onRecordPause();
                                mStatus = STATUS_NOT_RECORD;
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Derives how many photos may still be added. For example, MAX_PIC_NUMBER 9 and LOADED_PIC_NUM
     * 3 give 6. Under the "fangapp" license name, the earlier capture files under CameraUtil.path
     * are deleted first, and in photo-only mode with a video in the loaded image list one extra
     * slot is allowed, giving 9 - 3 + 1 = 7.
     */
    private void initData() {
        ClickNext = false;
        if ("fangapp".equals(Constants.LICFILENAME) ){
            PathUtil.deleteFile(CameraUtil.path);
            if (Constants.MAX_VIDEO_NUMBER==0&& LocalMediaLoader.getInstance().isHasVideoInImageList){
                maxPicNum = Constants.MAX_PIC_NUMBER-Constants.LOADED_PIC_NUM+1;
            }else{
                maxPicNum = Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM;
            }
        }else{
            maxPicNum = Constants.MAX_PIC_NUMBER - Constants.LOADED_PIC_NUM;//还能插入的照片数目
        }
        // Loaded once here and replayed on the outer shoot ring each time captureingHideView
        // starts a recording.
        zoomAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.df_zoom_circle);
        picList = new ArrayList<com.solvivo.app.zalnelia.entity.DFImageItem>();
        initAlbumImg();
    }

    /**
     * Callbacks from the thumbnail adapter, which was built over the same picList. For this reason
     * picList.size() here reflects the list as the adapter left it after a delete.
     */
    private PicRecyclerViewAdapter.PicClickListener mPreviewAdapterListener = new PicRecyclerViewAdapter.PicClickListener() {
        @Override
        public void deletePic(View v, int position) {
            // Shows the remaining slots after the delete. For example, maxPicNum 6 with 2 photos
            // left shows 4.
            tv_startcapture.setText(maxPicNum - picList.size() + "");
            // Once the last photo is gone, the host is told and the bar returns to its no-photo
            // state: the album entry comes back in photo-only mode, or the full mode selector
            // otherwise. The count text ends up hidden, because the later setVisibility(GONE)
            // overrides the earlier VISIBLE.
            if (picList.size() == 0) {
                if (mRecordBottomLayoutListener != null) {
                    mRecordBottomLayoutListener.deletePic();
                }
                iv_circle.setVisibility(View.VISIBLE);
                iv_cameratag.setVisibility(View.GONE);
                tv_startcapture.setVisibility(View.VISIBLE);
                if (Constants.MAX_VIDEO_NUMBER==0){//只能拍照，没有拍视频模式
                    ll_selectalbum.setVisibility(View.VISIBLE);
                    iv_submit.setVisibility(View.INVISIBLE);
                    tv_submit.setVisibility(View.GONE);
                }else {
                    updateMode_indicator(true);
                }
                tv_mode_indicator.setText("拍照");
                tv_startcapture.setVisibility(View.GONE);
            }
        }

        @Override
        public void previewPic(int position) {
            // Records the position so the next capture-button touch can cancel this preview. The
            // text set here is the exact string that the touch handler compares against.
            previewPosition = position;
            if (mRecordBottomLayoutListener != null) {
                mRecordBottomLayoutListener.previewPic(picList.get(position).path);
            }
            iv_circle.setVisibility(View.INVISIBLE);
            tv_mode_indicator.setText("点击返回拍照");
            iv_cameratag.setVisibility(View.VISIBLE);
            tv_startcapture.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete) {// 弹窗提示是否删除上一段视频
            showDelDialog();
        } else if (id == R.id.ll_selectalbum) {// 打开图片选择界面
            {
                tongji("首页底部-从相册选-");
                Intent intent = new Intent(mActivity, DFSelectPicsAndVideoActivity.class);
                // The picker receives the remaining photo slots and the video length limits.
                // isVideoLoaded is added only in photo-only mode.
                intent.putExtra("PIC_NUM", maxPicNum);
                intent.putExtra("maxVideoTime", Constants.MAX_VIDEO_TIME);
                intent.putExtra("minVideoTime", Constants.MIN_CAPTURE_TIME);
                if (Constants.MAX_VIDEO_NUMBER==0){//只能拍照，没有拍视频模式
                    intent.putExtra("isVideoLoaded", true);
                }
                mActivity.startActivityForResult(intent, Constants.REQUEST_ALBUM);
            }
        } else if (id == R.id.iv_submit) {//发布
            // A repeated tap is ignored, so the result is not set twice and the submit call is not
            // sent twice.
            if (Utils.isDoubleClick()){
                return;
            }
            // In photo mode the collected items go back to the caller under "picturespath" and the
            // screen finishes. In either video mode the host performs the submit.
            if (currentMode.equals(CAMERA_MODES[0])) {
                mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("picturespath", picList));
                mActivity.finish();
            } else {
                if (mRecordBottomLayoutListener != null) {
                    mRecordBottomLayoutListener.submitVideo();
                }
            }

        }
    }

    /**
     * Public, so the host can read it; it is also reset through completeResetStatus.
     */
    public int mStatus = STATUS_NOT_RECORD;
    /**
     * The default of 8 is always overwritten by initData during construction.
     */
    public int maxPicNum = 8;

    /**
     * Lets the host mark recording as stopped, for example when recording ends without a tap, so
     * the next tap-mode press starts a new recording instead of pausing.
     */
    public void completeResetStatus() {
        mStatus = STATUS_NOT_RECORD;
    }


    /**
     * Kept in a field so the button handlers, which are created before the dialog exists, can
     * dismiss it.
     */
    SolvivoDialog m_dialog = null;

    /**
     * The dialog is not cancelable, so only its two buttons close it. The negative button carries
     * the confirm label and performs the delete; the positive button carries the cancel label and
     * only dismisses.
     */
    private void showDelDialog() {
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mActivity);
        builder.setMessage("确定删除上一段视频?")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tongji("页面底部删除叉号按钮-弹框-1");
                        // The host is notified before the SDK part is removed by deleteLastPart
                        // below.
                        if (mRecordBottomLayoutListener != null) {
                            mRecordBottomLayoutListener.deleteLastPart(true);
                        }
                        deleteLastPart();
                        m_dialog.dismiss();
                    }

                })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tongji("页面底部删除叉号按钮-弹框-2");
                                m_dialog.dismiss();
                            }

                        });
        builder.setCancelable(false);
        m_dialog = builder.create();
        m_dialog.show();
    }

    /**
     * If no parts exist, the host is asked to re-record. Otherwise the last part is deleted, and
     * if that empties the part list the host is also asked to re-record. For example, with one
     * recorded part, the delete leaves 0 parts and onReRecord runs.
     */
    private void deleteLastPart() {
        if (VideoRecordSDK.getInstance().getPartManager().getPartsPathList().size() == 0) {
            mRecordBottomLayoutListener.onReRecord();
            return;
        }
        VideoRecordSDK.getInstance().deleteLastPart();
        if (VideoRecordSDK.getInstance().getPartManager().getPartsPathList().size() == 0) {
            mRecordBottomLayoutListener.onReRecord();
        }
    }

    public void setRecordBottomLayoutListener(IRecordBottomLayout listener) {
        mRecordBottomLayoutListener = listener;
    }

    /**
     * Hides the speed selector; a later call to onSelectionChanged or pauseRecord shows it again
     * only when isShowSpeedView is set.
     */
    public void disableRecordSpeed() {
        mRecordSpeedLayout.setVisibility(View.GONE);
    }

    public void disableLongPressRecord() {
    }

    public void disableTakePhoto() {
    }

    /**
     * The host calls this when recording begins, so the controls hide and the animated ring
     * appears.
     */
    public void startRecord() {
        captureingHideView(true);
    }

    /**
     * The host calls this when recording pauses, so the normal controls come back.
     */
    public void pauseRecord() {
        captureingHideView(false);
    }

    public RecordSpeedLayout getRecordSpeedLayout() {
        return mRecordSpeedLayout;
    }

    @Override
    public void onSelectionChanged(String mode, boolean track) {
        if (!StringUtils.isNullOrEmpty(mode)) {
            currentMode = mode;
            if (currentMode.equals(CAMERA_MODES[0])) {
                if (track){
                    tongji("首页底部-拍照-");
                }
                captureType = 0;
                iv_startcapture.setImageResource(R.drawable.df_takephoto);
                tv_startcapture.setVisibility(View.GONE);
                mRecordSpeedLayout.setVisibility(View.GONE);
                if (mRecordBottomLayoutListener != null) {
                    // false tells the host the button now takes photos; the two video modes pass
                    // true.
                    mRecordBottomLayoutListener.onRecordButtonChanged(false);
                }
            } else if (currentMode.equals(CAMERA_MODES[1])) {
                if (track){
                    tongji("首页底部-单击拍-");
                }
                captureType = 1;
                iv_startcapture.setImageResource(R.drawable.df_shoot);
                tv_startcapture.setVisibility(View.GONE);
                if (mRecordBottomLayoutListener != null) {
                    mRecordBottomLayoutListener.onRecordButtonChanged(true);
                }
                if (isShowSpeedView) {
                    mRecordSpeedLayout.setVisibility(View.VISIBLE);
                }
            } else if (currentMode.equals(CAMERA_MODES[2])) {
                if (track) {
                    tongji("首页底部-长按拍-");
                }
                captureType = 2;
                // Hold mode shows a text prompt on the button at 16sp. updatePicList later reuses
                // the same view for the red remaining count.
                iv_startcapture.setImageResource(R.drawable.df_circlered);
                tv_startcapture.setVisibility(View.VISIBLE);
                tv_startcapture.setTextColor(Color.parseColor("#FFFFFF"));
                tv_startcapture.setText("按住拍");
                tv_startcapture.setTextSize(16);
                if (mRecordBottomLayoutListener != null) {
                    mRecordBottomLayoutListener.onRecordButtonChanged(true);
                }
                if (isShowSpeedView) {
                    mRecordSpeedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * true hides every control except the pulsing outer ring, which is white with an inner dot in
     * tap mode and plain in other modes. false stops the animation and restores the controls,
     * including the hold-mode prompt. tv_submit is hidden in both cases.
     */
    private void captureingHideView(boolean isCapChat) {
        tv_submit.setVisibility(View.GONE);
        if (mRecordBottomLayoutListener != null) {
            mRecordBottomLayoutListener.captureingHideView(isCapChat);
        }
        if (isCapChat) {
            tv_startcapture.setVisibility(View.GONE);
            iv_delete.setVisibility(View.INVISIBLE);
            iv_submit.setVisibility(View.INVISIBLE);
            ll_selectalbum.setVisibility(View.GONE);
            iv_circle.setVisibility(View.INVISIBLE);
            rl_mode_indicator.setVisibility(View.INVISIBLE);
            mRecordSpeedLayout.setVisibility(View.GONE);
            iv_startcapture.setVisibility(View.INVISIBLE);
            if (currentMode.equals(CAMERA_MODES[1])) {
                iv_shootinner.setVisibility(View.VISIBLE);
                iv_shootout.setImageResource(R.drawable.df_shoot_out_white);
            } else {
                iv_shootout.setImageResource(R.drawable.df_shoot_out);
                iv_shootinner.setVisibility(View.GONE);
            }
            iv_shootout.setVisibility(View.VISIBLE);
            iv_shootout.startAnimation(zoomAnimation);
        } else {
            iv_shootout.clearAnimation();
            iv_startcapture.setVisibility(View.VISIBLE);
            iv_shootinner.setVisibility(View.GONE);
            iv_shootout.setVisibility(View.GONE);
            if (currentMode.equals(CAMERA_MODES[1])) {
                iv_startcapture.setImageResource(R.drawable.df_shoot);
            } else {
                iv_startcapture.setImageResource(R.drawable.df_circlered);
                tv_startcapture.setVisibility(View.VISIBLE);
            }
            iv_delete.setVisibility(View.VISIBLE);
            iv_submit.setVisibility(View.VISIBLE);
            ll_selectalbum.setVisibility(View.VISIBLE);
            rl_mode_indicator.setVisibility(View.VISIBLE);
            iv_circle.setVisibility(View.VISIBLE);
            if (isShowSpeedView) {
                mRecordSpeedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true is passed when the photo list becomes empty and restores the selectable mode indicator.
     * false is passed after a photo is added and swaps the selector for a fixed label of the
     * current mode, so the mode cannot be changed while photos are pending; in photo mode it also
     * shows the submit controls.
     */
    public void updateMode_indicator(boolean isHasPhoto) {
        tv_submit.setVisibility(View.GONE);
        if (isHasPhoto) {
            tv_mode_indicator.setVisibility(View.GONE);
            mode_indicator.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.INVISIBLE);
            iv_submit.setVisibility(View.INVISIBLE);
            ll_selectalbum.setVisibility(View.VISIBLE);
        } else {
            ll_selectalbum.setVisibility(View.GONE);
            tv_mode_indicator.setVisibility(View.VISIBLE);
            mode_indicator.setVisibility(View.GONE);
            if (currentMode == CAMERA_MODES[0]) {
                iv_submit.setImageResource(R.drawable.df_submit);
                tv_mode_indicator.setText(CAMERA_MODES[0]);
                iv_delete.setVisibility(View.GONE);
                iv_submit.setVisibility(View.VISIBLE);
                tv_submit.setVisibility(View.VISIBLE);
            } else if (currentMode == CAMERA_MODES[1]) {
                tv_mode_indicator.setText(CAMERA_MODES[1]);
                iv_delete.setVisibility(View.VISIBLE);
                iv_submit.setVisibility(View.VISIBLE);
            } else if (currentMode == CAMERA_MODES[2]) {
                tv_mode_indicator.setText(CAMERA_MODES[2]);
                iv_delete.setVisibility(View.VISIBLE);
                iv_submit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter is created lazily on the first photo and shares picList. Each new item goes at
     * the end and the list scrolls to it. The capture button then shows the remaining slots in
     * large red text: for example, maxPicNum 6 with 2 photos shows 4.
     */
    private void updatePicList(String path) {
        if (picListAdapter == null) {
            picListAdapter = new PicRecyclerViewAdapter(mActivity, picList);
            picListAdapter.setOnItemClickListener(mPreviewAdapterListener);
            picListView.setAdapter(picListAdapter);
        }
        DFImageItem imgItem = new DFImageItem();
        imgItem.path = path;
        picListAdapter.add(imgItem, picList.size());
        picListView.scrollToPosition(picList.size() - 1);//滚到最后一条
        if (picList.size() > 0) {
            tv_startcapture.setVisibility(View.VISIBLE);
            tv_startcapture.setTextSize(35);
            tv_startcapture.setTextColor(Color.parseColor("#DF3031"));
            tv_startcapture.setText(maxPicNum - picList.size() + "");
            // In photo-only mode the album entry is hidden and submit is shown directly, because
            // there is no mode selector to lock.
            if (Constants.MAX_VIDEO_NUMBER==0){//只能拍照，没有拍视频模式
                ll_selectalbum.setVisibility(View.GONE);
                iv_submit.setVisibility(View.VISIBLE);
                tv_submit.setVisibility(View.VISIBLE);
            }else {
                updateMode_indicator(false);
            }
        }

    }

    /**
     * The most recent photo is looked up on a background thread, and the result is posted back
     * through a Handler created on the constructing thread, so the thumbnail and the loader's
     * refresh state are updated there. The no-argument Handler needs a thread with a Looper, which
     * makes construction on the UI thread a precondition.
     */
    private void initAlbumImg() {//取相册最后一张图片
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String lastImage = CameraUtil.getLastPhotoByPath(mActivity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoaderImageExpandUtil.displayImage(mActivity, "file://" + lastImage, bt_album);
                        LocalMediaLoader.getInstance().setRefreshState(lastImage);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a named analytics event with no extra parameters; each tap, mode change and dialog
     * choice in this bar is reported through it.
     */
    public void tongji(String Event){
        FUTAnalytics.trackEvent(Event, null);
    }

}
