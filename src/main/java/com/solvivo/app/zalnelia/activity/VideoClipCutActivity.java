/*
 * Lets the user trim one video file named by the "videopath" intent extra, pick one of five
 * playback speeds and rotate it in quarter steps, then hands the result to VideoEffectEditActivity
 * through the shared TimelineData store. onCreate builds a timeline with the clip, and the
 * TimeLineEditor thumbnail strip reports trim edits back through listeners. m_trimIn and m_trimOut
 * hold positions in unscaled source time; every seek, playback and duration label divides them by
 * the selected speed to get timeline time. Playback loops over the trimmed range because the EOF
 * callback restarts it. When the next activity returns, its result is forwarded and this one
 * finishes.
 */
package com.solvivo.app.zalnelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseActivity;
import com.pelmetro.usertrack.FUTAnalytics;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.DFSDKUtils;
import com.solvivo.app.zalnelia.utils.TimeLineUtil;
import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.solvivo.app.zalnelia.utils.TongjiUtils;
import com.solvivo.app.zalnelia.view.TimeLineEditor;

import java.util.ArrayList;

public class VideoClipCutActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2 {
    private static final long TIMEBASE = 1000000L;
    /**
     * Trim start and end in source-time microseconds at speed 1; timeline positions are these
     * values divided by speed_group[currentChecked].
     */
    private long m_trimIn;
    private long m_trimOut;
    /**
     * Timeline length read once in createTimeline, at the clip's initial speed; updateSequenceView
     * and the minimum-length check reuse it.
     */
    private long m_timelineDuration;
    /**
     * Set when the source is wider than tall, flipped on every rotate press, and passed on to the
     * next activity.
     */
    private boolean isLandscape;
    private ImageView m_backBtn;
    private TextView m_trimFinishBtn;
    private NvsLiveWindow m_liveWindow;
    private TimeLineEditor m_timelineEditor;
    private TextView m_timespanDuration;

    private NvsTimeline m_timeline;
    private NvsVideoTrack m_videoTrack;
    private NvsAudioTrack m_originAudioTrack;
    private ArrayList<ClipInfo> m_videoClips;
    private NvsVideoClip m_videoClip;
    private NvsStreamingContext m_streamingContext;
    private ImageView m_rotateButton;
    private RadioGroup rg_speed_group;
    /**
     * Indexed in the same order as speed_group, so one index selects both a button and its speed.
     */
    private RadioButton[] rb_speed_group = new RadioButton[5];
    /**
     * Index into speed_group and rb_speed_group; the default of 2 selects the 1x speed.
     */
    private int currentChecked = 2;
    private float[] speed_group = new float[]{0.33f, 0.5f, 1f, 2f, 3f};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which is why it precedes super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_streamingContext = NvsStreamingContext.getInstance();
        setContentView(R.layout.df_activity_videoclip_edit);
        String videopath = getIntent().getStringExtra("videopath");
        // Order matters: createTimeline resizes the live window found by initUI, initSequenceView
        // needs the clip created by createTimeline, and updateTrimDuration needs the trim values
        // and label set up by both.
        initUI();
        createTimeline(videopath);
        initSequenceView(videopath);
        updateTrimDuration(m_trimIn, m_trimOut);
        operationListener();
        // Page-view statistics are sent only when the licence file constant equals "fangapp".
        if ("fangapp".equals(DFSDKConstants.LICFILENAME)){
            TongjiUtils tongjiUtils = new TongjiUtils();
            tongjiUtils.tongjiPVUV("df_sp_xcbianji_app");
        }

    }

    private void initUI() {
        m_backBtn = (ImageView) findViewById(R.id.clipEdit_back);
        m_trimFinishBtn = (TextView) findViewById(R.id.trimFinish);
        m_liveWindow = (NvsLiveWindow) findViewById(R.id.clipEdit_liveWindow);
        m_liveWindow.setFillMode(1);
        m_timespanDuration = (TextView) findViewById(R.id.tv_timespan_duration);
        m_rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        m_timelineEditor = (TimeLineEditor) findViewById(R.id.timelineEditor);

        rg_speed_group = (RadioGroup) findViewById(R.id.rg_speed_group);
        // Filled in slow-to-fast order to match speed_group.
        rb_speed_group[0] = (RadioButton) findViewById(R.id.rb_speed_slow_more);
        rb_speed_group[1] = (RadioButton) findViewById(R.id.rb_speed_slow);
        rb_speed_group[2] = (RadioButton) findViewById(R.id.rb_speed_normal);
        rb_speed_group[3] = (RadioButton) findViewById(R.id.rb_speed_fast);
        rb_speed_group[4] = (RadioButton) findViewById(R.id.rb_speed_fast_more);
        rg_speed_group.setOnCheckedChangeListener(this);
    }

    private void createTimeline(String filePath) {
        //获取拍摄视频的分辨率
        NvsSize nvsSize = TimeLineUtil.getTimelineDimension(m_streamingContext.getAVFileInfo(filePath));
        if (nvsSize.width > nvsSize.height) {
            isLandscape = true;
        }
        // The timeline takes its resolution from the shared TimelineData size, not from the source
        // file's own dimensions.
        NvsSize capatureSize = TimelineData.instance().getTimelineSize();
        //创建timeline
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = capatureSize.width;
        videoEditRes.imageHeight = capatureSize.height;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        // Fixed at 25 fps with 48 kHz stereo audio.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 48000;
        audioEditRes.channelCount = 2;
        m_timeline = m_streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);

        //根据比例设置预览播放窗口的大小
        int livewindow_W = DFSDKUtils.getScreenWidth(this);
        int livewindow_H = DFSDKUtils.getScreenHeight(this);
        // Fits the timeline aspect ratio inside the screen size and resizes the preview view to
        // match before connecting it.
        NvsSize livewindow_size = TimeLineUtil.getLiveWindowSize(capatureSize, new NvsSize(livewindow_W, livewindow_H), true);
        ViewGroup.LayoutParams layoutParam = m_liveWindow.getLayoutParams();
        layoutParam.width = livewindow_size.width;
        layoutParam.height = livewindow_size.height;
        m_liveWindow.setLayoutParams(layoutParam);
        m_streamingContext.connectTimelineWithLiveWindow(m_timeline, m_liveWindow);
        m_streamingContext.setPlaybackCallback(this);
        m_streamingContext.setPlaybackCallback2(this);

        // One video track plus two audio tracks: the first carries the source sound, the second is
        // kept for background music.
        m_videoTrack = m_timeline.appendVideoTrack();
        m_originAudioTrack = m_timeline.appendAudioTrack();   //浏览视频音轨
        m_timeline.appendAudioTrack();                        //背景音乐音轨

        // The new ClipInfo is appended to the shared list; the finish handler later reads and
        // replaces element 0 of that list.
        m_videoClips = TimelineData.instance().getClipInfoData();
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setFilePath(filePath);
        m_videoClips.add(clipInfo);
        m_videoClip = m_videoTrack.appendClip(clipInfo.getFilePath());
        // If the file can't be added, m_videoClip stays null and initSequenceView finishes the
        // activity.
        if (m_videoClip == null) {
            Log.e("VideoClipCut", "素材有错误");
            return;
        }
        // Mutes the video clip's own sound, since the audio track below plays the same file.
        m_videoClip.setVolumeGain(0, 0);
        if (clipInfo.rotation != 0) {
            m_videoClip.setExtraVideoRotation(clipInfo.rotation);
        }
        m_videoClip.setPanAndScan(0, 0);
        // The true argument asks the engine to keep audio pitch when the speed changes; the audio
        // clip gets the same speed so both stay in step.
        m_videoClip.changeSpeed(clipInfo.getSpeed(), true);

        NvsAudioClip audioClip = m_originAudioTrack.appendClip(clipInfo.getFilePath());
        if (audioClip == null) {
            Log.e("VideoClipCut", "素材有错误");
            return;
        }
        audioClip.changeSpeed(clipInfo.getSpeed(), true);

        // The initial selection spans the whole timeline, capped at MAX_CAPTURE_TIME seconds
        // converted with TIME_BASE.
        m_trimIn = 0;
        m_timelineDuration = m_timeline.getDuration();
        if (m_timelineDuration > DFSDKConstants.MAX_CAPTURE_TIME * TimeLineUtil.TIME_BASE) {
            m_trimOut = DFSDKConstants.MAX_CAPTURE_TIME * TimeLineUtil.TIME_BASE;
        } else {
            m_trimOut = m_timelineDuration;
        }
    }

    private void initSequenceView(String mediaFilePath) {
        // Reached with a null clip only when createTimeline failed to append the file.
        if (m_videoClip == null) {
            finish();
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray = new ArrayList<>();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        thumbnailSequenceDesc.mediaFilePath = mediaFilePath;
        thumbnailSequenceDesc.trimIn = m_videoClip.getTrimIn();
        thumbnailSequenceDesc.trimOut = m_videoClip.getTrimOut();
        thumbnailSequenceDesc.inPoint = m_videoClip.getInPoint();
        thumbnailSequenceDesc.outPoint = m_videoClip.getOutPoint();
        thumbnailSequenceDesc.stillImageHint = false;
        thumbnailSequenceDescArray.add(thumbnailSequenceDesc);
        // The editor receives the full timeline length and the current speed so that it can map
        // strip positions to source time.
        m_timelineEditor.initTimelineEditor(thumbnailSequenceDescArray, m_timeline.getDuration(), speed_group[currentChecked]);
        // setOnChangeListener is overloaded by listener type; this one handles the left (trim-in)
        // handle and the next handles the right one.
        m_timelineEditor.setOnChangeListener(new TimeLineEditor.OnTrimInChangeListener() {
            @Override
            public void onChange(long trimIn, boolean isManual) {
                // Non-manual changes only refresh the label; manual ones also store the value and
                // restart playback from the new range.
                updateTrimDuration(trimIn, m_trimOut);
                if (isManual) {
                    tongji("相册视频编辑-视频时间选择-");
                    m_trimIn = trimIn;
                    playback();
                }
            }
        });
        m_timelineEditor.setOnChangeListener(new TimeLineEditor.OnTrimOutChangeListener() {
            @Override
            public void onChange(long trimOut, boolean isManual) {
                updateTrimDuration(m_trimIn, trimOut);
                if (isManual) {
                    tongji("相册视频编辑-视频时间选择-");
                    m_trimOut = trimOut;
                    playback();
                }
            }
        });
    }

    private void operationListener() {
        m_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tongji("视频编辑顶部-返回-");
                m_streamingContext.stop();
                // Leaving discards the shared clip data so that a later session starts empty.
                TimelineData.instance().clear();
                finish();
            }
        });

        m_trimFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a rapid second tap so the next screen is not started twice.
                if (DFSDKUtils.isDoubleClick()){
                    return;
                }

                tongji("视频编辑顶部-下一步-");
                m_streamingContext.stop();
                // Trims are written to the engine clip and to the ClipInfo so that the next
                // activity sees the same range, rotation and speed.
                m_videoClip.changeTrimInPoint(m_trimIn, true);
                m_videoClip.changeTrimOutPoint(m_trimOut, true);
                ClipInfo clipInfo = m_videoClips.get(0);
                clipInfo.changeTrimIn(m_trimIn);
                clipInfo.changeTrimOut(m_trimOut);
                clipInfo.rotation = m_videoClip.getExtraVideoRotation();
                clipInfo.setSpeed(speed_group[currentChecked]);
                m_videoClips.set(0, clipInfo);
                TimelineData.instance().setClipInfoData(m_videoClips);
                Intent intent = new Intent(VideoClipCutActivity.this, VideoEffectEditActivity.class);
                intent.putExtra("isLandscape", isLandscape);
                // The reply arrives in onActivityResult under the same request code.
                startActivityForResult(intent, DFSDKConstants.REQUEST_CODE_EDIT_VIDEO);
            }
        });

        m_rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the extra rotation 0, 1, 2, 3 and back to 0; any other value is left
                // unchanged.
                if (m_videoClip.getExtraVideoRotation() == 0) {
                    m_videoClip.setExtraVideoRotation(1);
                } else if (m_videoClip.getExtraVideoRotation() == 1) {
                    m_videoClip.setExtraVideoRotation(2);
                } else if (m_videoClip.getExtraVideoRotation() == 2) {
                    m_videoClip.setExtraVideoRotation(3);
                } else if (m_videoClip.getExtraVideoRotation() == 3) {
                    m_videoClip.setExtraVideoRotation(0);
                }
                // Each quarter step swaps width and height, so the orientation flag is toggled on
                // every press.
                isLandscape = !isLandscape;
            }
        });

        m_timelineEditor.setOnScrollListener(new TimeLineEditor.OnScrollListener() {
            @Override
            public void onScrollX(long in, long out) {
                // While dragging, both ends move together and the preview seeks to the new start,
                // converted to timeline time by dividing by the speed.
                m_trimIn = in;
                m_trimOut = out;
                m_streamingContext.seekTimeline(m_timeline, TimeUtils.double2long(m_trimIn / speed_group[currentChecked]), 1, 6);
            }

            @Override
            public void onScrollEnd() {
                // Playback resumes only once the scroll ends, not on every scroll step.
                tongji("相册视频编辑-视频时间选择-");
                playback();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DFSDKConstants.REQUEST_CODE_EDIT_VIDEO:
                // The edit result is forwarded only on RESULT_OK with data; either way the shared
                // state is cleared and this screen closes.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    setResult(Activity.RESULT_OK, data);
                }
                TimelineData.instance().clear();
                TimelineData.instance().setMainTimeline(null);
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts looping playback of the trimmed range whenever the screen becomes visible;
        // onPause stops it.
        playback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopEngine();
    }

    @Override
    protected void onDestroy() {
        // The streaming context comes from getInstance and is shared, so the callbacks are removed
        // to stop it calling into a destroyed activity.
        if (m_streamingContext != null) {
            m_streamingContext.setPlaybackCallback(null);
            m_streamingContext.setPlaybackCallback2(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only a button the user is pressing counts; the programmatic setChecked used below to
        // undo a rejected choice is filtered out here.
        if (!group.findViewById(checkedId).isPressed()) {
            return;
        }
        int checkedIndex;
        if (checkedId == R.id.rb_speed_slow_more) {
            checkedIndex = 0;
        } else if (checkedId == R.id.rb_speed_slow) {
            checkedIndex = 1;
        } else if (checkedId == R.id.rb_speed_normal) {
            checkedIndex = 2;
        } else if (checkedId == R.id.rb_speed_fast) {
            checkedIndex = 3;
        } else if (checkedId == R.id.rb_speed_fast_more) {
            checkedIndex = 4;
        } else {
            checkedIndex = 0;
        }
        // The statistics label numbers the speeds 1 to 5.
        tongji("相册视频编辑-快慢速-" + (checkedIndex+1));
        // A speed that would make the timeline too short is refused and the previous button is
        // checked again.
        if (isDurationSmallerThanMinCaptureTime(checkedIndex)) {
            rb_speed_group[currentChecked].setChecked(true);
            return;
        }
        currentChecked = checkedIndex;
        updateSequenceView();
    }

    private void updateSequenceView() {
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray = new ArrayList<>();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
        // The clip is set back to speed 1 first, so the trim and in/out points read next describe
        // the unscaled source for the thumbnail strip.
        m_videoClip.changeSpeed(1, true);
        thumbnailSequenceDesc.mediaFilePath = m_videoClip.getFilePath();
        thumbnailSequenceDesc.trimIn = m_videoClip.getTrimIn();
        thumbnailSequenceDesc.trimOut = m_videoClip.getTrimOut();
        thumbnailSequenceDesc.inPoint = m_videoClip.getInPoint();
        thumbnailSequenceDesc.outPoint = m_videoClip.getOutPoint();
        thumbnailSequenceDesc.stillImageHint = false;
        thumbnailSequenceDescArray.add(thumbnailSequenceDesc);
        m_timelineEditor.initTimelineEditor(thumbnailSequenceDescArray, m_timelineDuration, speed_group[currentChecked]);
        // The editor rebuilds its handles, so the trim fields are reloaded from it before the new
        // speed is applied and playback restarts.
        m_trimIn = m_timelineEditor.getInPoint();
        m_trimOut = m_timelineEditor.getOutPoint();
        updateTrimDuration(m_trimIn, m_trimOut);
        m_videoClip.changeSpeed(speed_group[currentChecked], true);
        playback();
    }

    /**
     * Divides the stored timeline duration by the candidate speed and compares it with
     * MIN_CAPTURE_TIME in microseconds; for example, a 6,000,000 µs timeline at speed 3 gives
     * 2,000,000 µs, which fails any minimum above 2 s.
     */
    private boolean isDurationSmallerThanMinCaptureTime(int checkedIndex) {
        float selectedSpeed = speed_group[checkedIndex];
        long minCaptureTime = TimeUtils.second2microsecond(DFSDKConstants.MIN_CAPTURE_TIME);
        if (TimeUtils.double2long(m_timelineDuration / selectedSpeed) < minCaptureTime) {
            // The message gives the source length needed, which is the minimum multiplied by the
            // speed.
            ToastUtil2.showToast(this, "视频必须大于" + String.format("%.1f", DFSDKConstants.MIN_CAPTURE_TIME * selectedSpeed) + "秒才行哦");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the selected length in timeline time; for example, trimIn 1,000,000, trimOut 4,000,000
     * at speed 0.5 gives 6,000,000 µs and the label reads 已选取6.0s.
     */
    private void updateTrimDuration(long trimIn, long trimOut) {
        float selected_s = TimeUtils.microsecond2second(TimeUtils.double2long((trimOut - trimIn) / speed_group[currentChecked]));
        m_timespanDuration.setText("已选取" + String.format("%.1f", selected_s) + "s");
    }

    /**
     * Converts both trim ends to timeline time and plays only that range; for example, 4,000,000
     * to 10,000,000 at speed 2 plays 2,000,000 to 5,000,000.
     */
    private void playback() {
        long trimIn = TimeUtils.double2long(m_trimIn / speed_group[currentChecked]);
        long trimOut = TimeUtils.double2long(m_trimOut / speed_group[currentChecked]);
        m_streamingContext.playbackTimeline(m_timeline, trimIn, trimOut, 1, true, 0);
    }

    private void stopEngine() {
        if (m_streamingContext != null)
            m_streamingContext.stop();
    }

    private int getCurrentEngineState() {
        return m_streamingContext.getStreamingEngineState();
    }

    private void tongji(String event) {
        // Sends the event name with no extra properties.
        FUTAnalytics.trackEvent(event, null);
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long position) {

    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        // Starting the same range again at its end makes the preview loop over the trimmed range.
        playback();
    }
}
