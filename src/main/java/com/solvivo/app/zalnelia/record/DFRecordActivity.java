/*
 * Runs the capture screen. It wires up the title bar, side controls, bottom controls and beauty
 * panel, then opens the camera preview through the recorder SDK. Recording happens in parts: the
 * first start opens a file and begins the background music, and later starts resume the same
 * recording. recordedDuration follows progress callbacks and part deletions, and submitVideo
 * checks it against the minimum before stopping. Captured videos and album videos both land in the
 * REQUEST_CODE_EDIT_VIDEO branch of onActivityResult, where fromCapture decides "isCaptured".
 */
package com.solvivo.app.zalnelia.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solvivo.app.zalnelia.BaseFragmentActivity;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.activity.MusicListActivity;
import com.solvivo.app.zalnelia.activity.VideoClipCutActivity;
import com.solvivo.app.zalnelia.activity.VideoEffectEditActivity;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.utils.CameraUtil;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.PathUtil;
import com.solvivo.app.zalnelia.utils.Utils;
import com.solvivo.app.zalnelia.view.DFBeautyView;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.demo.beauty.IBeautyKit;
import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig;
import com.tencent.qcloud.ugckit.module.record.VideoRecordSDK;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recorder screen the host opens through ZalneLiaManager: take photos or record a video with the camera, or pick
 * them from the album. Photos go back at once as "picturespath"; a video goes through trimming (album videos) and the
 * effect editor, and its result ("videopath", "thumbpath") goes back with "isCaptured".
 */
public class DFRecordActivity extends BaseFragmentActivity implements IRecordBottomLayout, IRecordRightLayout,
        TXRecordCommon.ITXVideoRecordListener {
    private static final String TAG = "DFRecordActivity";
    private TitleBarLayout titleBar;
    private RecordRightLayout rightLayout;
    private RecordBottomLayout bottomLayout;
    private RecordPicPreView picPreView;
    private DFBeautyView beautyPanel;
    private FrameLayout videoContainer;
    private TXUGCRecord recorder;
    /**
     * True after a camera recording and false after an album video; it is read only once the edit
     * result comes back.
     */
    private boolean fromCapture;
    /**
     * Milliseconds recorded so far, taken from progress callbacks or, after a deletion, from the
     * parts manager.
     */
    private long recordedDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming or locking during a long recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.df_activity_record);
        videoContainer = findViewById(R.id.video_container);
        titleBar = findViewById(R.id.title_bar);
        rightLayout = findViewById(R.id.record_right_layout);
        bottomLayout = findViewById(R.id.record_bottom_layout);
        picPreView = findViewById(R.id.record_pic_preview);
        beautyPanel = findViewById(R.id.beauty_panel);

        // The constants are in seconds, so multiplying by 1000 gives milliseconds; a minimum of 3
        // would become 3000. These values must be set before startCamera reads them into the
        // recorder config.
        UGCKitRecordConfig.getInstance().mMinDuration = DFSDKConstants.MIN_CAPTURE_TIME * 1000;
        UGCKitRecordConfig.getInstance().mMaxDuration = DFSDKConstants.MAX_CAPTURE_TIME * 1000;
        titleBar.initDuration();
        titleBar.resetMusicSelectButton(TimelineData.instance().getMusicInfo());
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setSelectMusicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DFRecordActivity.this, MusicListActivity.class), DFSDKConstants.REQUEST_MUSIC);
            }
        });
        // The camera flag must be read before startCamera, because config.isFront takes its value.
        rightLayout.mFrontCameraFlag = Utils.getCurrentCamera(this);
        rightLayout.updateCameraView();
        rightLayout.setRecordRightLayoutListener(this);
        bottomLayout.setRecordBottomLayoutListener(this);
        picPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picPreView.setVisibility(View.GONE);
            }
        });
        // Called last, because it needs the views and the camera flag set up above.
        startCamera();
    }

    /** Opens the camera preview; without a camera recorder (no native engine) the album still works. */
    private void startCamera() {
        try {
            // Any LinkageError, such as a missing native library, or any RuntimeException from
            // here down leaves recorder null. Every other method treats null as "no camera" while
            // the album stays usable.
            VideoRecordSDK.getInstance().initSDK(this);
            recorder = VideoRecordSDK.getInstance().getRecorder();
            TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
            config.videoResolution = TXRecordCommon.VIDEO_RESOLUTION_720_1280;
            config.videoFps = 25;
            config.videoBitrate = 4800;
            config.isFront = rightLayout.mFrontCameraFlag;
            // These come from the shared config filled in onCreate, so the recorder uses the same
            // limits that submitVideo checks.
            config.minDuration = UGCKitRecordConfig.getInstance().mMinDuration;
            config.maxDuration = UGCKitRecordConfig.getInstance().mMaxDuration;
            TXCloudVideoView videoView = new TXCloudVideoView(this);
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The listener is registered before the preview starts so that progress and completion
            // reach this activity.
            recorder.setVideoRecordListener(this);
            recorder.startCameraCustomPreview(config, videoView);
            // The beauty panel gets a proxy only when the recorder came up.
            beautyPanel.setProxy(new BeautyKit(recorder.getBeautyManager()));
        } catch (LinkageError | RuntimeException e) {
            Log.w(TAG, "camera recorder not available", e);
            // Reset because the recorder may already have been assigned before a later step
            // failed.
            recorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == DFSDKConstants.REQUEST_ALBUM) {
            Serializable pics = data.getSerializableExtra("pics");
            String videoPath = data.getStringExtra(DFSDKConstants.VIDEOPATH);
            // A non-empty picture list takes precedence over a video path, and it is returned at
            // once with "isCaptured" set to false.
            if (pics instanceof ArrayList && !((ArrayList<?>) pics).isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra(DFSDKConstants.PICTURESPATH, pics).putExtra("isCaptured", false));
                finish();
            } else if (videoPath != null) {
                fromCapture = false;
                // The shared timeline is cleared so that clips and settings from an earlier edit
                // do not carry into the trimming screen.
                TimelineData.instance().clear();
                startActivityForResult(new Intent(this, VideoClipCutActivity.class).putExtra(DFSDKConstants.VIDEOPATH, videoPath),
                        DFSDKConstants.REQUEST_CODE_EDIT_VIDEO);
            }
        } else if (requestCode == DFSDKConstants.REQUEST_MUSIC) {
            MusicData music = (MusicData) data.getSerializableExtra("MusicData");
            // The choice is stored and shown even when it is null. Only a non-null track with a
            // working recorder is handed over, using its downloaded local file.
            TimelineData.instance().setMusicInfo(music);
            titleBar.resetMusicSelectButton(music);
            if (recorder != null && music != null) {
                recorder.setBGM(music.getMusicfilepath());
            }
        } else if (requestCode == DFSDKConstants.REQUEST_CODE_EDIT_VIDEO) {
            // The editor's own result intent is passed back, tagged with the source recorded in
            // fromCapture.
            setResult(RESULT_OK, data.putExtra("isCaptured", fromCapture));
            finish();
        }
    }

    @Override
    public void onTakePhoto() {
    }

    @Override
    public void onRecordStart() {
        if (recorder == null) {
            Utils.toast(this, "相机不可用");
            return;
        }
        // An empty part list means nothing has been recorded yet, so a new file is started;
        // otherwise the current recording resumes.
        if (recorder.getPartsManager().getPartsPathList().isEmpty()) {
            recorder.startRecord(PathUtil.getCompileFilePath(), CameraUtil.getVideoThumbnailSavePath());
            MusicData music = TimelineData.instance().getMusicInfo();
            if (music != null) {
                // timelen is in seconds, so 30 becomes an end of 30000 ms; the music starts only
                // with the first part.
                recorder.playBGMFromTime(0, (int) (music.getTimelen() * 1000));
            }
        } else {
            recorder.resumeRecord();
        }
        bottomLayout.startRecord();
    }

    @Override
    public void onRecordPause() {
        if (recorder != null) {
            recorder.pauseRecord();
        }
        // The bottom bar is paused even without a recorder so that its state still follows the
        // button.
        bottomLayout.pauseRecord();
    }

    @Override
    public void onRecordButtonChanged(boolean enabled) {
    }

    @Override
    public void onDeleteParts(int remain, long remain_duration) {
        // Keeping the remaining duration here means submitVideo checks only what is left after a
        // deletion.
        recordedDuration = remain_duration;
        titleBar.updateProgress(remain_duration);
    }

    @Override
    public void submitVideo() {
        // With nothing recorded, pressing submit does nothing.
        if (recorder == null || recorder.getPartsManager().getPartsPathList().isEmpty()) {
            return;
        }
        // For example, with a minimum of 5000 ms and 3200 ms recorded, a toast is shown and
        // recording can go on.
        if (recordedDuration < UGCKitRecordConfig.getInstance().mMinDuration) {
            Utils.toast(this, "至少拍摄" + DFSDKConstants.MIN_CAPTURE_TIME + "秒");
            return;
        }
        // The finished file comes back through onRecordComplete.
        recorder.stopRecord();
    }

    @Override
    public void onReRecord() {
        // Only the counters and controls are reset here; the recorder's parts are left untouched.
        recordedDuration = 0;
        titleBar.updateProgress(0);
        bottomLayout.completeResetStatus();
    }

    @Override
    public void deletePic() {
        picPreView.setVisibility(View.GONE);
    }

    @Override
    public void previewPic(String path) {
        picPreView.setVisibility(View.VISIBLE);
        LoaderImageExpandUtil.displayImage(this, "file://" + path, picPreView.iv_pic);
    }

    @Override
    public void deleteLastPart(boolean switchCameraBack) {
        if (recorder != null) {
            // After a part is removed, the count and the duration are read again from the parts
            // manager rather than worked out here.
            onDeleteParts(recorder.getPartsManager().getPartsPathList().size(), recorder.getPartsManager().getDuration());
        }
    }

    @Override
    public void captureingHideView(boolean isVisiable) {
        // INVISIBLE hides the controls while they keep their layout space, so nothing shifts
        // during capture.
        int visibility = isVisiable ? View.INVISIBLE : View.VISIBLE;
        rightLayout.setVisibility(visibility);
        titleBar.getMusicView().setVisibility(visibility);
    }

    @Override
    public void onShowBeautyPanel() {
        beautyPanel.setVisibility(beautyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShowSpeedPanel() {
        View speed = bottomLayout.getRecordSpeedLayout();
        // The flag in bottomLayout is kept in step with the panel's visibility.
        bottomLayout.isShowSpeedView = speed.getVisibility() != View.VISIBLE;
        speed.setVisibility(bottomLayout.isShowSpeedView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        recordedDuration = milliSecond;
        titleBar.updateProgress(milliSecond);
    }

    /** The recording is done: its file becomes the only clip of the edit, which the effect editor opens. */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // The controls are reset before the result is checked so that they return to idle after a
        // failure too.
        bottomLayout.completeResetStatus();
        // A negative return code or a missing path counts as a failed recording.
        if (result.retCode < 0 || result.videoPath == null) {
            Utils.toast(this, "录制失败");
            return;
        }
        fromCapture = true;
        // The timeline is cleared first so that the recording becomes its single clip; isRecFile
        // marks it as camera footage.
        TimelineData.instance().clear();
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(result.videoPath);
        clip.isRecFile = true;
        TimelineData.instance().addClip(clip);
        startActivityForResult(new Intent(this, VideoEffectEditActivity.class).putExtra("fromCapture", true),
                DFSDKConstants.REQUEST_CODE_EDIT_VIDEO);
    }

    @Override
    protected void onDestroy() {
        // The preview is stopped and the listener detached so that no recorder callbacks reach a
        // destroyed activity.
        super.onDestroy();
        if (recorder != null) {
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
        }
    }

    /** The beauty panel's settings applied to the camera's beauty filter. */
    private static class BeautyKit implements IBeautyKit {
        private final TXBeautyManager manager;

        BeautyKit(TXBeautyManager manager) {
            this.manager = manager;
        }

        @Override
        public void setBeautyStyle(int beautyStyle) {
            manager.setBeautyStyle(beautyStyle);
        }

        @Override
        public void setBeautyLevel(int beautyLevel) {
            manager.setBeautyLevel(beautyLevel);
        }

        @Override
        public void setWhitenessLevel(int whitenessLevel) {
            manager.setWhitenessLevel(whitenessLevel);
        }

        @Override
        public void setFilter(Bitmap filterImage, int index) {
            manager.setFilter(filterImage);
        }

        @Override
        public void setFilterStrength(float strength) {
            manager.setFilterStrength(strength);
        }
    }
}
