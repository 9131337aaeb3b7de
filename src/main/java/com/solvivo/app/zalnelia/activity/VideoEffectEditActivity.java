/*
 * Lets the user finish a recorded or picked video before export. It builds an NvsTimeline from the
 * clips held by the shared TimelineData singleton and plays it in a live window. The user can pick
 * one time effect (reverse, repeat or slow motion), press and hold timeline filter effects with
 * undo, choose a whole-clip builtin filter, add looping background music with two volume sliders,
 * and choose a cover frame. Working state lives in fields and is written back to TimelineData on
 * save, on close and after export. The streaming context reports position, end of playback and
 * compile results to this activity, and end of playback is turned into a handler message that
 * restarts or holds playback. Export grabs the cover JPEG, compiles the whole timeline, adds the
 * result to the media store and returns both paths through setResult.
 */
package com.solvivo.app.zalnelia.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.main.BaseActivity;
import com.pelmetro.usertrack.FUTAnalytics;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.FilterAdapter;
import com.solvivo.app.zalnelia.adapter.FilterFxAdapter;
import com.solvivo.app.zalnelia.adapter.TimeFxAdapter;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.FxResourceObj;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.entity.TimeFilterInfo;
import com.solvivo.app.zalnelia.entity.TimeLineFxInfo;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.utils.CameraUtil;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.DFSDKUtils;
import com.solvivo.app.zalnelia.utils.FilterFxData;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.PathUtil;
import com.solvivo.app.zalnelia.utils.StringUtils;
import com.solvivo.app.zalnelia.utils.TimeLineUtil;
import com.solvivo.app.zalnelia.utils.ToastUtil;
import com.solvivo.app.zalnelia.utils.TongjiUtils;
import com.solvivo.app.zalnelia.view.CoverSelectorView;
import com.solvivo.app.zalnelia.view.FxSeekView;
import com.solvivo.app.zalnelia.view.MaskView;
import com.solvivo.app.zalnelia.view.ScrollLinearLayout;
import com.im.kernel.widget.SolvivoDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoEffectEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        NvsStreamingContext.CompileCallback, NvsStreamingContext.CompileCallback2,
        NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2,
        NvsStreamingContext.StreamingEngineCallback, FilterFxAdapter.OnItemLongPressListener {
    private static final String TAG = "EditEffect";

    /**
     * Process-wide streaming context from getInstance; initContextListener makes this activity its
     * playback, engine and compile listener, and onDestroy detaches it again.
     */
    private NvsStreamingContext m_streamingContext;
    /**
     * Created in initTimeline; stays null if the context or timeline creation fails, which
     * startPlay, startPlay() and seekTimeline check before touching it.
     */
    private NvsTimeline m_timeline;
    private NvsVideoTrack m_videoTrack;
    /**
     * Holds the clips' own sound; onProgressChanged sets the gain of every clip on it from the
     * original-volume slider.
     */
    private NvsAudioTrack m_originAudioTrack;
    /**
     * Second audio track, filled by addMusic with the chosen music repeated until it is at least
     * as long as the video track.
     */
    private NvsAudioTrack m_musicTrack;
    /**
     * Gain for both channels of every music clip, mirrored into TimelineData; slider progress p
     * maps to p / 100 × 2, so 50 gives 1.0.
     */
    private float m_musicSoundGain = 1.0f;

    /**
     * Built by getFilterData; a list position here is the same position FilterAdapter passes to
     * onFilterSelected.
     */
    private List<FxResourceObj> filterList;
    private NvsMultiThumbnailSequenceView m_multiThumbnailSequenceView;
    private NvsLiveWindow m_liveWindow;

    private TextView m_textViewEffectTip;

    // filter and fx
    private FxSeekView m_processSeekView;

    /**
     * Undo history: each entry is a deep copy of m_tlFilterInfos taken right after an effect was
     * added, so the last entry always equals the current state. initData replaces this empty list
     * with the one kept in TimelineData.
     */
    private ArrayList<ArrayList<TimeFilterInfo>> m_tlFilterOperateList = new ArrayList<ArrayList<TimeFilterInfo>>();
    /**
     * Non-null only between startFilterFx adding an effect and endFilterFx fixing its out point; a
     * second long press is ignored while it is set.
     */
    private NvsTimelineVideoFx m_curTlFilterFx;
    /**
     * Timeline position where the held effect began; endFilterFx uses it as the start of the range
     * cut out of older effects.
     */
    private long m_filterFx_startPoint;
    private FilterAdapter m_filterAdapter;
    /**
     * Name of the builtin filter now on the clips; onFilterSelected returns early when the same
     * name is picked again.
     */
    private String m_currentFilterName = "None";
    private FilterFxAdapter m_filterFxAdapter;
    /**
     * Overlay image inside the pressed effect item, tinted with the item's color during a press
     * and hidden on release.
     */
    private ImageView m_filterFxLayer;

    private TimeFxAdapter m_timeFxAdapter;

    private Button m_buttonCancel;
    private Button m_buttonSave;
    private Button m_playButton;
    private Button m_filterBtn;
    private Button m_fxBtn;


    /**
     * True while the effect panel is open; decides whether tapping the preview toggles playback or
     * closes the filter panel, and whether stopPlay shows the play button.
     */
    private boolean isInEditMode;
    private boolean isInExporting;  // 视频正在合成中，不能进行任何相关操作
    /**
     * True while choosing a cover; onResume and the end-of-playback handler then loop the cover
     * window instead of playing from the start.
     */
    private boolean isInChooseCover;    // 正在选择封面


    /**
     * From the intent; for album videos it decides whether initTimeline swaps width and height.
     */
    private boolean isLandscape;
    private boolean fromCapture;    // 视频是否来自拍摄

    private Button m_undoBtn;
    private TextView tv_toast_view; // 使用TextView自定义Toast

    private boolean mEffectChanged = false;
    /**
     * Spinner shown while a time effect rebuilds the timeline in onTimeLineFxItemClick.
     */
    private ProgressBar m_waitProgressBar;

    //tab item
    private RecyclerView m_timelineFxRecyclerView;
    private RecyclerView m_filterFxRecyclerView;
    private RecyclerView m_filterRecylerView;
    private LinearLayout m_timeSelect;
    private LinearLayout m_filterSelect;

    // Compile
    private String m_compilePath;
    /**
     * Where saveCoverToJPG writes the cover frame; returned to the caller as "thumbpath" after a
     * successful compile.
     */
    private String m_coverPath;

    /**
     * Subtracted from the effect point before playing, and the result is clamped at 0 wherever it
     * is used.
     */
    private static final int FRONTTIME = TimeLineUtil.TIME_BASE; // 预览播放时提前的时间
    /**
     * Message code the handler reacts to; sent on end of playback and after a failed compile.
     */
    private static final int RESETTIMELINEPOSITION = 1;
    private static final int UPDATE_PLAYSTATE = 0;

    /**
     * Stays -1 until initData divides the stored microsecond position by the timeline duration;
     * initProgress turns any negative value into 0.5. A ratio of 0.3 on a 10 s timeline marks 3 s.
     */
    private float m_timelineFxPosition = -1.0f;  // 时间特效位置相对Timeline总长度的比例
    /**
     * Taken right after the first rebuild in initTimeline; ratios are multiplied by this value,
     * not by the current duration, so a repeat or slow effect that lengthens the timeline does not
     * shift its own point.
     */
    private long m_initTimelineDuration = -1;    // 初始Timeline的长度
    private MusicData m_selectedMusic;
    /**
     * The value equals the position of the chosen item in getTimeLineFxData, since
     * onTimeLineFxItemClick stores the clicked position directly.
     */
    private int m_timeFxMode = 0;   // 0:无 1:倒放 2:反复 3:慢动作
    private ArrayList<TimeFilterInfo> m_tlFilterInfos = new ArrayList<TimeFilterInfo>();  // 添加到timeline上的filter信息
    /**
     * Last second-marker ratio used with repeat, kept apart from slow motion so switching between
     * the two restores each one's own point.
     */
    private float m_repeatSecondValue = 0.5f;
    private float m_slowSecondValue = 0.5f;
    /**
     * Percent from 0 to 100 for the first marker; in reverse mode it is measured from the end, so
     * 100 is the start of playback.
     */
    private float m_progress;    // 进度条进度
    /**
     * Last fx returned by insertBuiltinFx; non-null tells onFilterSelected that every clip carries
     * a builtin filter at fx index 1 to remove.
     */
    private NvsVideoFx m_filter = null;  // 当前片段上的内置滤镜
    /**
     * "None" followed by the engine's builtin video fx names, in the order the engine returns
     * them.
     */
    private ArrayList m_lstCaptureFx;    // 内置的所有特效

    private AlphaAnimation m_showAnimation;

    /**
     * Receives RESETTIMELINEPOSITION; created with the activity so its messages run on the thread
     * that created the activity.
     */
    private PlayHandler m_handler = new PlayHandler(VideoEffectEditActivity.this);

    private RelativeLayout rl_preview_container;
    private LinearLayout ll_filter_entry;
    private LinearLayout ll_fx_entry;
    private LinearLayout ll_cover_entry;
    private LinearLayout ll_edit_container;
    private ScrollLinearLayout ll_filter_container;
    private RelativeLayout rl_preview_top_bar;
    private LinearLayout ll_edit_top_bar;
    private RelativeLayout rl_preview_bottom_bar;
    private LinearLayout ll_modify_volume;
    private LinearLayout ll_choose_cover_top_bar;
    private LinearLayout ll_choose_cover_bottom_bar;
    /**
     * Thumbs swapped onto the music slider by modifyVolume, depending on whether music is chosen.
     */
    private BitmapDrawable sb_audio_thumb_normal;
    private BitmapDrawable sb_audio_thumb_disable;
    private SeekBar sb_original_audio_volume;
    private SeekBar sb_music_audio_volume;
    private Button btn_next;
    private ImageButton btn_modify_volume_finish;
    private LinearLayout ll_to_modify_volume;
    private TextView tv_compile_tip;
    private Button btn_choose_cover_cancel;
    private Button btn_choose_cover_confirm;
    private CoverSelectorView csv_cover_seletor;
    /**
     * Start and end of the range looped while choosing a cover; set by the cover selector's scroll
     * end and by enterChooseCover.
     */
    private long coverFrameTimeIn;
    private long coverFrameTimeOut;
    /**
     * -1 means no cover chosen yet: next() refuses to compile and showCoverTip keeps the tip
     * visible.
     */
    private long coverFramePosition = -1;

    /**
     * Holds whichever confirm dialog is showing so its key listener can dismiss it.
     */
    private SolvivoDialog m_dialog = null;
    private ImageView iv_back;
    private TextView tv_filter_name;

    /**
     * Sets up the window, reads the intent and builds the timeline, then fills the views from it.
     * The order below matters: later steps read fields or the timeline duration set by earlier
     * ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_streamingContext = NvsStreamingContext.getInstance();

        setContentView(R.layout.df_activity_edit_effect);

        // Must run before initTimeline, which reads fromCapture and isLandscape.
        fetchIntent();

        // initView creates the adapters that initProgress uses; initTimeline must run before
        // initData, which divides by the timeline duration, and before addMusic, which needs the
        // tracks.
        initView();
        initTimeline();
        initData();
        addMusic();

        // Needs the rebuilt timeline's clips and duration, and also hands them to the cover
        // selector.
        updateSequenceView();
        initContextListener();
        initProgress();
        setControlListener();

        // The editor opens on the filter-effect tab; undo is shown at once when a history came
        // back from TimelineData.
        m_processSeekView.setFilterMode();
        if (null != m_tlFilterOperateList && !m_tlFilterOperateList.isEmpty()) {
            m_undoBtn.setVisibility(View.VISIBLE);
        }

        // The seek view can only draw the stored filter ranges once it has a size, so this waits
        // for the first layout and then removes itself so it runs once.
        m_processSeekView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                m_processSeekView.endAddingFilter(m_tlFilterInfos, m_timeline.getDuration());
                m_processSeekView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if ("fangapp".equals(DFSDKConstants.LICFILENAME)) {
            new TongjiUtils().tongjiPVUV("df_sp_bianji_app");
        }
    }

    /**
     * Both flags default to false when the caller leaves them out.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        // 是否来自视频拍摄页面
        fromCapture = intent.getBooleanExtra("fromCapture", false);
        isLandscape = intent.getBooleanExtra("isLandscape", false);
    }

    /**
     * Looks up every view, sets the volume slider state from whether music is already chosen, and
     * builds the three effect lists. It runs before initData, so fields restored from TimelineData
     * are not yet set here.
     */
    private void initView() {
        m_filterSelect = (LinearLayout) findViewById(R.id.filter_select);
        m_timeSelect = (LinearLayout) findViewById(R.id.time_select);
        m_buttonSave = (Button) findViewById(R.id.saveButton);
        m_buttonCancel = (Button) findViewById(R.id.cancelButton);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        m_buttonChooseMusic = (ImageView) findViewById(R.id.iv_choose_music);
        m_textViewEffectTip = (TextView) findViewById(R.id.effectTipTextView);
        m_filterBtn = (Button) findViewById(R.id.filterBtn);
        m_fxBtn = (Button) findViewById(R.id.fxBtn);
        m_liveWindow = (NvsLiveWindow) findViewById(R.id.liveWindow);
        // Fill mode for the live window as the SDK defines it; the window size itself is set later
        // from the timeline size.
        m_liveWindow.setFillMode(1);
        m_processSeekView = (FxSeekView) findViewById(R.id.fxSeekView);

        m_playButton = (Button) findViewById(R.id.playButton);

        m_waitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);

        m_multiThumbnailSequenceView = (NvsMultiThumbnailSequenceView) findViewById(R.id.sequenceView);

        m_undoBtn = (Button) findViewById(R.id.undoBtn);

        btn_next = (Button) findViewById(R.id.btn_next);

        ll_filter_entry = (LinearLayout) findViewById(R.id.ll_filter_entry);
        ll_fx_entry = (LinearLayout) findViewById(R.id.ll_fx_entry);
        ll_cover_entry = (LinearLayout) findViewById(R.id.ll_cover_entry);
        rl_preview_container = (RelativeLayout) findViewById(R.id.rl_preview_container);
        ll_edit_container = (LinearLayout) findViewById(R.id.ll_edit_container);
        ll_filter_container = (ScrollLinearLayout) findViewById(R.id.ll_filter_container);
        rl_preview_top_bar = (RelativeLayout) findViewById(R.id.rl_preview_top_bar);
        ll_edit_top_bar = (LinearLayout) findViewById(R.id.ll_edit_topbar);
        rl_preview_bottom_bar = (RelativeLayout) findViewById(R.id.rl_preview_bottom_bar);
        ll_modify_volume = (LinearLayout) findViewById(R.id.ll_modify_volume);
        sb_original_audio_volume = (SeekBar) findViewById(R.id.sb_original_audio);
        sb_music_audio_volume = (SeekBar) findViewById(R.id.sb_music_audio);


        btn_modify_volume_finish = (ImageButton) findViewById(R.id.btn_modify_volume_finish);
        ll_to_modify_volume = (LinearLayout) findViewById(R.id.ll_to_modify_volume);
        tv_compile_tip = (TextView) findViewById(R.id.tv_compile_tip);
        tv_filter_name = (TextView) findViewById(R.id.tv_filtername);

        sb_audio_thumb_normal = DFSDKUtils.getBitmapDrawable(this, R.drawable.df_ic_seekbar_thumb_enable, 28, 28);
        sb_audio_thumb_disable = DFSDKUtils.getBitmapDrawable(this, R.drawable.df_ic_seekbar_thumb_disable, 28, 28);

        // With music already chosen the original sound is muted in TimelineData and its slider is
        // locked at 0; without music the slider stays usable.
        if (null != TimelineData.instance().getMusicInfo()) {
            TimelineData.instance().setOriginAudioGain(0f);
            sb_original_audio_volume.setProgress(0);
            sb_original_audio_volume.setClickable(false);
            sb_original_audio_volume.setEnabled(false);
            sb_original_audio_volume.setThumb(DFSDKUtils.getBitmapDrawable(this, R.drawable.df_ic_seekbar_thumb_disable, 28, 28));
        } else {
            sb_original_audio_volume.setClickable(true);
            sb_original_audio_volume.setEnabled(true);
            sb_original_audio_volume.setThumb(DFSDKUtils.getBitmapDrawable(this, R.drawable.df_ic_seekbar_thumb_enable, 28, 28));
        }

        btn_modify_volume_finish.setImageDrawable(DFSDKUtils.getBitmapDrawable(this, R.drawable.df_ic_duihao, 23, 23));

        ll_choose_cover_top_bar = (LinearLayout) findViewById(R.id.ll_choose_cover_topbar);
        ll_choose_cover_bottom_bar = (LinearLayout) findViewById(R.id.ll_choose_cover_bottombar);
        btn_choose_cover_cancel = (Button) findViewById(R.id.btn_choose_cover_cancel);
        btn_choose_cover_confirm = (Button) findViewById(R.id.btn_choose_cover_confirm);
        csv_cover_seletor = (CoverSelectorView) findViewById(R.id.csv_cover_seletor);
        iv_cover_tip = (ImageView) findViewById(R.id.iv_cover_tip);
        initTimeLineFxRecyclerView();
        initFilterFxRecyclerView();
        initFilterRecyclerView();

        // Posted so it runs after layout, when widths are known. The tip is centered over the
        // cover entry: for an entry at x 300 with width 200 and a tip 60 wide, tipX = 100 + 300 −
        // 30 = 370, clamped at 0 on the left.
        ll_cover_entry.post(new Runnable() {
            @Override
            public void run() {
                int entryWidth = ll_cover_entry.getWidth();
                int tipWidth = iv_cover_tip.getWidth();
                int tipX = (int) (entryWidth / 2 + ll_cover_entry.getX()) - tipWidth / 2;
                if (tipX < 0) {
                    tipX = 0;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_cover_tip.getLayoutParams();
                layoutParams.leftMargin = tipX;
                iv_cover_tip.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Builds the timeline at a size taken from TimelineData or the source file, connects it to the
     * live window, appends one video and two audio tracks, and rebuilds the clips with the stored
     * time effect and filters. Each failure logs and returns early.
     */
    private void initTimeline() {
        if (m_streamingContext == null) {
            Log.e(TAG, "streamingContext is null!");
            return;
        }

        NvsSize videoSize = TimelineData.instance().getTimelineSize();
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imagePAR = new NvsRational(1, 1);

        // Album videos use the first clip's own dimensions, swapped to match the requested
        // orientation: a 1920×1080 file with isLandscape false becomes 1080×1920. Captured videos
        // keep the size already in TimelineData.
        if (!fromCapture) {
            // 视频来自用户相册时，timeline为视频的宽高，并按横竖版调整
            NvsAVFileInfo fileInfo = m_streamingContext.getAVFileInfo(
                    ((ClipInfo) TimelineData.instance().getClipInfoData().get(0)).getFilePath());
            NvsSize size = TimeLineUtil.getTimelineDimension(fileInfo);

            if (isLandscape && size.width < size.height) {
                size = new NvsSize(size.height, size.width);
            } else if (!isLandscape && size.width > size.height) {
                size = new NvsSize(size.height, size.width);
            }
            videoSize = size;
        }

        Log.e("wahaha", "timelineSize.width == " + videoSize.width);
        Log.e("wahaha", "timelineSize.height == " + videoSize.height);

        // The size is adapted and then aligned, and the result is stored back so every later call
        // to getLiveWindowSize works from the same size.
        videoSize = TimeLineUtil.adaptTimeLineSize(videoSize);

        videoSize = TimeLineUtil.alignTimeLineSize(videoSize);
        TimelineData.instance().setTimelineSize(videoSize);

        videoEditRes.imageWidth = videoSize.width;
        videoEditRes.imageHeight = videoSize.height;

        // Edit settings are fixed: 25 fps, square pixels, 44100 Hz stereo audio.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        Log.e("wahaha", "videoEditRes.width == " + videoEditRes.imageWidth);
        Log.e("wahaha", "videoEditRes.height == " + videoEditRes.imageHeight);

        m_timeline = m_streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (m_timeline == null) {
            Log.e(TAG, "timeline is null!");
            return;
        }

        m_streamingContext.connectTimelineWithLiveWindow(m_timeline, m_liveWindow);

        m_videoTrack = m_timeline.appendVideoTrack();
        if (m_videoTrack == null) {
            Log.e(TAG, "videoTrack is null!");
            return;
        }

        // The original-sound track is appended before the music track; rebuildTimeline receives
        // only the first.
        m_originAudioTrack = m_timeline.appendAudioTrack();
        if (m_originAudioTrack == null) {
            Log.e(TAG, "m_originAudioTrack is null!");
            return;
        }

        m_musicTrack = m_timeline.appendAudioTrack();
        if (m_musicTrack == null) {
            Log.e(TAG, "m_musicTrack is null!");
            return;
        }
        // The stored position is an absolute time in microseconds; it is passed on unchanged here
        // and turned into a ratio later by initData.
        TimeLineFxInfo timelineInfo = TimelineData.instance().getTimeFxInfo();
        TimelineData.instance().setFilter(null); // the editor opens with no filter chosen
        TimeLineUtil.rebuildTimeline(m_timeline, m_videoTrack, m_originAudioTrack, fromCapture, timelineInfo.getTimeFxMode(),
                timelineInfo.getTimelineFxPosition(), TimelineData.instance().getTimeFilterInfos());

        TimelineData.instance().setMainTimeline(m_timeline);

        // 计算LiveWindow的宽高
        m_liveWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int containerWidth = rl_preview_container.getWidth();
                int containerHeight = rl_preview_container.getHeight();
                NvsSize videoSize = TimeLineUtil.getLiveWindowSize(TimelineData.instance().getTimelineSize(),
                        new NvsSize(containerWidth, containerHeight), false);

                ViewGroup.LayoutParams layoutParams = m_liveWindow.getLayoutParams();
                layoutParams.width = videoSize.width;
                layoutParams.height = videoSize.height;
                m_liveWindow.setLayoutParams(layoutParams);
                m_liveWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Taken after the rebuild, so it equals the duration initData divides by a moment later.
        m_initTimelineDuration = m_timeline.getDuration();
    }

    private ImageView m_buttonChooseMusic;

    /**
     * Restores the music, gains, time effect and filter lists kept in TimelineData and prepares
     * the tip fade-in.
     */
    private void initData() {
        m_coverPath = CameraUtil.getVideoThumbnailSavePath();
        m_musicSoundGain = TimelineData.instance().getMusicSoundGain();
        m_selectedMusic = TimelineData.instance().getMusicInfo();
        TimeLineFxInfo timeFxInfo = TimelineData.instance().getTimeFxInfo();
        m_timeFxMode = timeFxInfo.getTimeFxMode();
        m_timelineFxPosition = timeFxInfo.getTimelineFxPosition();
        // save() stored the point as ratio × m_initTimelineDuration, and here that duration still
        // equals getDuration(), so the division recovers the ratio: 2,000,000 µs on an 8,000,000
        // µs timeline gives 0.25.
        m_timelineFxPosition /= m_timeline.getDuration();
        m_tlFilterInfos = TimelineData.instance().getTimeFilterInfos();
        // The history is kept as returned, so undo works across a save and reopen of this screen.
        m_tlFilterOperateList = TimelineData.instance().gettlFilterOperateList();


        // Fade-in played on the tip text each time the time effect changes.
        m_showAnimation = new AlphaAnimation(0.0F, 1.0F);
        m_showAnimation.setDuration(200L);
        m_showAnimation.setFillAfter(true);
    }

    /**
     * Empties the music track and, when music is chosen, appends the music file again and again
     * until the music track is at least as long as the video track. Each clip is trimmed to the
     * music's stated length and gets the current gain. For a 25 s video and 10 s music this
     * appends three clips, 30 s in all.
     */
    private void addMusic() {
        m_musicTrack.removeAllClips();

        // No music leaves the track empty and keeps the button's default image.
        if (null == m_selectedMusic) {
            return;
        }
        long musicTotalDuration = 0;
        while (m_musicTrack.getDuration() < m_videoTrack.getDuration()) {
            // getTimelen is in seconds; times 1,000,000 gives the microseconds the SDK uses. A
            // length of 0 skips the trim and keeps the clip's full length.
            musicTotalDuration = m_selectedMusic.getTimelen() * 1000000;
            NvsAudioClip musicClip = m_musicTrack.appendClip(m_selectedMusic.getMusicfilepath());
            // A file that cannot be added stops the loop, leaving whatever clips were already
            // appended.
            if (musicClip == null) {
                Log.e(TAG, "添加音频文件失败");
                return;
            }

            if (musicTotalDuration > 0 && m_videoTrack.getDuration() > 0)
                musicClip.changeTrimOutPoint(musicTotalDuration, true);

            musicClip.setVolumeGain(m_musicSoundGain, m_musicSoundGain);
        }
        // The chosen music's cover image replaces the choose-music icon; this is reached only
        // after the loop has finished.
        LoaderImageExpandUtil.displayImage(this, m_selectedMusic.getCoverpicpath(), m_buttonChooseMusic, R.drawable.df_ic_choose_music);
    }

    /**
     * Describes every clip on the video track to the thumbnail strip and the cover selector. The
     * scale fits the whole timeline into the screen width minus 10 dp: 1070 px over 10,000,000 µs
     * gives 0.000107 px per microsecond.
     */
    private void updateSequenceView() {
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descArray = new ArrayList<>();
        for (int i = 0; i < m_videoTrack.getClipCount(); i++) {
            NvsVideoClip clip = m_videoTrack.getClipByIndex(i);
            if (clip != null) {
                NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.mediaFilePath = clip.getFilePath();
                desc.trimIn = clip.getTrimIn();
                desc.trimOut = clip.getTrimOut();
                desc.inPoint = clip.getInPoint();
                desc.outPoint = clip.getOutPoint();
                desc.stillImageHint = false;
                descArray.add(desc);
            }
        }
        int pixelWidth = DFSDKUtils.getScreenWidth(this) - DFSDKUtils.dip2px(this, 10);
        double pixelPerMicrosecond = (double) pixelWidth / m_timeline.getDuration();
        m_multiThumbnailSequenceView.setStartPadding(0);
        m_multiThumbnailSequenceView.setEndPadding(0);
        m_multiThumbnailSequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
        m_multiThumbnailSequenceView.setThumbnailSequenceDescArray(descArray);

        csv_cover_seletor.initTimelineEditor(descArray, m_timeline.getDuration());
    }

    /**
     * Places both seek-view markers from the restored time effect, selects the matching effect
     * item, seeks to the play position, and installs the marker listener.
     */
    private void initProgress() {
        m_progress = 0;
        // The -1 sentinel, or any negative ratio, becomes the midpoint.
        if (m_timelineFxPosition < 0) {
            m_timelineFxPosition = 0.5f;
        }

        m_processSeekView.setFirstValue(m_progress);
        m_processSeekView.setFxMode(m_timeFxMode);
        // Adapter positions 1, 2 and 3 are reverse, repeat and slow, the order getTimeLineFxData
        // builds; the restored ratio also seeds the per-mode memory for repeat and slow.
        if (m_timeFxMode == DFSDKConstants.TIMEMODE_REPEAT) {
            m_timeFxAdapter.setSelectedPos(2);
            m_processSeekView.setSecondValue(m_timelineFxPosition * 100);
            m_repeatSecondValue = m_timelineFxPosition;
        } else if (m_timeFxMode == DFSDKConstants.TIMEMODE_SLOW) {
            m_timeFxAdapter.setSelectedPos(3);
            m_processSeekView.setSecondValue(m_timelineFxPosition * 100);
            m_slowSecondValue = m_timelineFxPosition;
        } else if (m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
            m_timeFxAdapter.setSelectedPos(1);
        }
        // For slow and repeat this starts just before the effect point; for other modes it seeks
        // to 0.
        seekTimeline(getPlayPosition());

        m_processSeekView.setOnProgressChangedListener(new FxSeekView.OnProgressChangedListener() {
            @Override
            public void onFirstIndicatorChange(float progress, boolean byUser) {
                // Percent becomes microseconds; in reverse mode the marker counts from the end, so
                // on a 10 s timeline 30 percent seeks to 7 s.
                long position = (long) (m_timeline.getDuration() * progress / 100f);
                if (m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE)
                    seekTimeline(m_timeline.getDuration() - position);
                else
                    seekTimeline(position);

                m_playButton.setVisibility(View.VISIBLE);

                if (byUser) {
                    tongji("特效页面-选择位置-");
                }
            }

            @Override
            public void onSecondIndicatorChange(float progress, boolean byUser) {
                // The second marker moves the time effect point: percent becomes a ratio, negative
                // values become 0, and the ratio is remembered for the current mode.
                m_timelineFxPosition = progress / 100f;
                if (m_timelineFxPosition < 0) {
                    m_timelineFxPosition = 0f;
                }
                if (m_timeFxMode == DFSDKConstants.TIMEMODE_SLOW) {
                    m_slowSecondValue = m_timelineFxPosition;
                } else if (m_timeFxMode == DFSDKConstants.TIMEMODE_REPEAT) {
                    m_repeatSecondValue = m_timelineFxPosition;
                }
                stopPlay();
                // 第二个游标改变只改变时间特效的变化
                TimeLineUtil.rebuildTimeline(m_timeline, m_videoTrack, m_originAudioTrack, fromCapture, m_timeFxMode,
                        m_initTimelineDuration * m_timelineFxPosition, m_tlFilterInfos);
                addMusic(); // a moved point can lengthen the video the music has to cover

                // The new point is found on the rebuilt timeline and playback starts FRONTTIME
                // before it, never before 0.
                long playPosition = (long) (m_timeline.getDuration() * progress / 100f) - FRONTTIME;
                if (playPosition < 0)
                    playPosition = 0;
                startPlay(playPosition);
            }
        });
    }

    /**
     * Routes the main buttons and both sliders to onClick and onProgressChanged, and installs the
     * listeners that need their own logic: undo, tab switching, tap to play, and cover scrolling.
     */
    private void setControlListener() {
        iv_back.setOnClickListener(this);
        m_buttonChooseMusic.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ll_fx_entry.setOnClickListener(this);
        ll_filter_entry.setOnClickListener(this);
        ll_cover_entry.setOnClickListener(this);
        m_buttonCancel.setOnClickListener(this);
        m_buttonSave.setOnClickListener(this);
        btn_choose_cover_cancel.setOnClickListener(this);
        btn_choose_cover_confirm.setOnClickListener(this);
        ll_to_modify_volume.setOnClickListener(this);
        btn_modify_volume_finish.setOnClickListener(this);
        sb_original_audio_volume.setOnSeekBarChangeListener(this);
        sb_music_audio_volume.setOnSeekBarChangeListener(this);

        // The preview top bar is hidden while the filter panel is fully scrolled in and shown
        // otherwise; the cover tip is refreshed either way.
        ll_filter_container.setOnScrollChangedListener(new ScrollLinearLayout.OnScrollChangedListener() {
            @Override
            public void onScrollEnd(boolean end) {
                if (end) {
                    rl_preview_top_bar.setVisibility(View.GONE);
                } else {
                    rl_preview_top_bar.setVisibility(View.VISIBLE);
                }
                showCoverTip();
            }
        });

        //撤销
        m_undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tongji("特效页面-撤销-");
                // Every filter effect comes off the timeline first; the restored snapshot, if any,
                // is laid on again below.
                TimeLineUtil.resetTimelineFilter(m_timeline);

                // The seek target is the start of the newest filter, mirrored when it was added in
                // the other direction: on a 10 s initial timeline a filter added in reverse at 2–4
                // s lands at 10 − 4 = 6 s in normal mode.
                long playPosistion = m_streamingContext.getTimelineCurrentPosition(m_timeline);
                if (!m_tlFilterInfos.isEmpty()) {
                    TimeFilterInfo info = m_tlFilterInfos.get(m_tlFilterInfos.size() - 1);
                    playPosistion = info.getInPoint();
                    if (info.addInReverseMode() && m_timeFxMode != DFSDKConstants.TIMEMODE_REVERSE) {
                        long sourceInPoint = info.getOutPoint();
                        playPosistion = m_initTimelineDuration - sourceInPoint;
                    } else if (!info.addInReverseMode() && m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
                        playPosistion = m_initTimelineDuration - info.getOutPoint();
                    }
                }

                // The last snapshot is the current state, so undo restores the one before it and
                // drops the last. With 3 snapshots it restores index 1 and removes index 2; with
                // fewer than 2 the history is emptied and no filters remain.
                int filterCount = m_tlFilterOperateList.size();
                m_tlFilterInfos.clear();
                if (filterCount < 2) {
                    m_tlFilterOperateList.clear();
                } else {
                    // The restored snapshot itself becomes the live list, rather than a copy of
                    // it.
                    m_tlFilterInfos = m_tlFilterOperateList.get(filterCount - 2);
                    TimeLineUtil.rebuildTimelineFilter(m_tlFilterInfos, m_timeline, m_timeFxMode);
                    m_tlFilterOperateList.remove(filterCount - 1);
                }

                // The seek view redraws the remaining ranges, and undo hides once nothing is left
                // to undo.
                m_processSeekView.endAddingFilter(m_tlFilterInfos, m_timeline.getDuration());
                if (m_tlFilterOperateList.isEmpty()) {
                    m_undoBtn.setVisibility(View.INVISIBLE);
                }
                seekTimeline(playPosistion);
            }
        });

        // 滤镜
        m_filterBtn.setOnClickListener(new View.OnClickListener() {
            // Switches to the filter-effect tab: playback stops, the effect list and tip change,
            // and undo is shown only when there is history.
            @Override
            public void onClick(View v) {
                tongji("页面底部-滤镜特效-");
                stopPlay();

                m_filterFxRecyclerView.setVisibility(View.VISIBLE);
                m_timelineFxRecyclerView.setVisibility(View.INVISIBLE);
                m_filterBtn.setTextColor(Color.parseColor("#ffffff"));
                m_fxBtn.setTextColor(Color.parseColor("#aaaaab"));
                m_textViewEffectTip.setText("选择位置后，按住使用效果");
                if (!m_tlFilterOperateList.isEmpty()) {
                    m_undoBtn.setVisibility(View.VISIBLE);
                }
                m_processSeekView.setFilterMode();

                m_filterSelect.setVisibility(View.VISIBLE);
                m_timeSelect.setVisibility(View.INVISIBLE);
            }
        });

        // 时间特效
        m_fxBtn.setOnClickListener(new View.OnClickListener() {
            // Switches to the time-effect tab; undo is always hidden here because it only reverts
            // filter effects, and the seek view shows the second marker for the current mode.
            @Override
            public void onClick(View v) {
                tongji("页面底部-时间特效-");
                stopPlay();
                m_timelineFxRecyclerView.setVisibility(View.VISIBLE);
                m_filterFxRecyclerView.setVisibility(View.INVISIBLE);
                m_fxBtn.setTextColor(Color.parseColor("#ffffff"));
                m_filterBtn.setTextColor(Color.parseColor("#aaaaab"));
                m_textViewEffectTip.setText("点击选择时间特效");
                m_undoBtn.setVisibility(View.INVISIBLE);
                m_processSeekView.setFxMode(m_timeFxMode);

                m_filterSelect.setVisibility(View.INVISIBLE);
                m_timeSelect.setVisibility(View.VISIBLE);
            }
        });
        // 触摸LiveWindow开始与停止播放
        m_liveWindow.setOnClickListener(new View.OnClickListener() {
            // Outside edit mode a tap closes the filter panel. In edit mode it toggles playback; a
            // stopped timeline resumes where it stopped, or from 0 when it stopped at the very
            // end.
            @Override
            public void onClick(View v) {
                if (!isInEditMode) {
                    if (ll_filter_container.isVisible()) {
                        tongji("滤镜选择页-关闭点击区域-");
                    }
                    ll_filter_container.scrollToInvisibleFromBottom();
                    return;
                }
                int engineState = getCurrentEngineState();
                // 正在播放
                if (NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK != engineState) {
                    long playPosistion = m_streamingContext.getTimelineCurrentPosition(m_timeline);
                    if (playPosistion == m_timeline.getDuration()) {
                        playPosistion = 0;
                    }

                    tongji("特效页面-视频播放按钮-");

                    startPlay(playPosistion);
                } else {
                    tongji("特效页面-视频播放按钮-");
                    stopPlay();
                }
            }
        });

        // The play button shares the preview tap's logic instead of keeping its own.
        m_playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_liveWindow.callOnClick();
            }
        });

        // While the cover frame is dragged the preview seeks to the window's start; on release
        // that window becomes the loop range and plays.
        csv_cover_seletor.setOnScrollListener(new MaskView.OnScrollListener() {
            @Override
            public void onScrolling(float xRatio, float yRatio, long timeIn, long timeOut) {
                seekTimeline(timeIn);
            }

            @Override
            public void onScrollEnd(float xRatio, float yRatio, long timeIn, long timeOut) {
                if (m_timeline == null) return;

                tongji("选封面底部-封面选择-");
                m_playButton.setVisibility(View.INVISIBLE);
                coverFrameTimeIn = timeIn;
                coverFrameTimeOut = timeOut;
                startPlay();
            }
        });
    }

    /**
     * One object receives every callback from the shared context; onDestroy clears the same five.
     */
    private void initContextListener() {
        m_streamingContext.setStreamingEngineCallback(this);
        m_streamingContext.setPlaybackCallback(this);
        m_streamingContext.setPlaybackCallback2(this);
        m_streamingContext.setCompileCallback(this);
        m_streamingContext.setCompileCallback2(this);
    }


    /**
     * A picked music item replaces the old one at gain 1.0; progress 50 maps back to 1.0 through p
     * / 100 × 2, and addMusic rebuilds the music clips with that gain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DFSDKConstants.REQUEST_MUSIC && resultCode == RESULT_OK) {
            m_selectedMusic = (MusicData) data.getSerializableExtra("MusicData");
            TimelineData.instance().setMusicInfo(m_selectedMusic);
            TimelineData.instance().setMusicSoundGain(1.0f);
            m_musicSoundGain = 1.0f;
            sb_music_audio_volume.setProgress(50); // the slider shows the new track's gain 1.0
            addMusic();
        }

    }

    /**
     * Playback stops when the screen leaves the foreground, unless a compile is running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isInExporting) {
            stopPlay();
        }
    }

    /**
     * Coming back loops the cover window while choosing a cover, restarts from 0 in plain preview,
     * and leaves edit mode paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isInChooseCover) {
            startPlay();
        } else if (!isInEditMode && !isInExporting) {
            startPlay(0);
        }
    }

    /**
     * Pending end-of-playback messages are dropped and the callbacks detached, so the shared
     * context no longer reports to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_handler.removeCallbacksAndMessages(null);
        m_streamingContext.setStreamingEngineCallback(null);
        m_streamingContext.setPlaybackCallback(null);
        m_streamingContext.setPlaybackCallback2(null);
        m_streamingContext.setCompileCallback(null);
        m_streamingContext.setCompileCallback2(null);
    }

    /**
     * Back closes whichever mode is open first: edit panel, volume panel, cover choice, and only
     * then the screen.
     */
    @Override
    public void onBackPressed() {
        if (isInEditMode) {
            cancel();
        } else if (ll_modify_volume.getVisibility() == View.VISIBLE) {
            modifyVolumeFinish();
        } else if (isInChooseCover) {
            cancelChooseCover();
        } else {
            closeActivity();
        }
    }

    /**
     * Leaving throws away all edits: the shared TimelineData gains, size, time effect, filters,
     * history and main timeline are reset before finish(). With no effects this happens at once;
     * otherwise a confirm dialog asks first, and its "继续" button runs the same reset.
     */
    public void closeActivity() {
        if (isInExporting) return;

        if (m_tlFilterInfos.size() == 0 && m_timeFxMode == DFSDKConstants.TIMEMODE_NONE) {
            m_streamingContext.stop();
            TimelineData.instance().setOriginAudioGain(1.0f);
            TimelineData.instance().setMusicSoundGain(1.0f);
            TimelineData.instance().resetTimelineSize();
            TimelineData.instance().setTimeFxInfo(null);
            TimelineData.instance().setTimeFilterInfos(null);
            TimelineData.instance().settlFilterOperateList(null);
            TimelineData.instance().setMainTimeline(null);
            finish();
        } else {
            SolvivoDialog.Builder builder = new SolvivoDialog.Builder(VideoEffectEditActivity.this);
            SpannableString spanStr = new SpannableString("返回拍摄界面将会清空所有特效，\n是否继续？");
            spanStr.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setMessage(spanStr).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    tongji("页面顶部返回按钮-弹框-1");
                    dialog.dismiss();
                }
            }).setNegativeButton("继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    tongji("页面顶部返回按钮-弹框-2");
                    dialog.dismiss();
                    m_streamingContext.stop();
                    TimelineData.instance().setOriginAudioGain(1.0f);
                    TimelineData.instance().setMusicSoundGain(1.0f);
                    TimelineData.instance().resetTimelineSize();
                    TimelineData.instance().setTimeFxInfo(null);
                    TimelineData.instance().setTimeFilterInfos(null);
                    TimelineData.instance().settlFilterOperateList(null);
                    TimelineData.instance().setMainTimeline(null);
                    finish();
                }
            });
            // The dialog ignores outside taps; the key listener dismisses it on the back key's
            // down event instead.
            builder.setCancelable(false);
            m_dialog = builder.create();
            m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (m_dialog != null && m_dialog.isShowing()) {
                            m_dialog.dismiss();
                            return false;
                        }
                    }
                    return false;
                }
            });
            m_dialog.show();
        }
    }

    /**
     * Locks the preview, markers, cancel/save and time-effect list during a filter press, a
     * time-effect rebuild or a compile.
     */
    private void setControllerEnabled(boolean shown) {
        m_liveWindow.setEnabled(shown);
        m_playButton.setEnabled(shown);
        m_processSeekView.setEnabled(shown);
        m_buttonCancel.setEnabled(shown);
        m_buttonSave.setEnabled(shown);
        m_timelineFxRecyclerView.setEnabled(shown);
    }

    /**
     * Time effects are listed horizontally. m_timeFxMode is still its default 0 here because
     * initData runs later; initProgress selects the restored item afterwards.
     */
    private void initTimeLineFxRecyclerView() {
        m_timelineFxRecyclerView = (RecyclerView) findViewById(R.id.time_fx_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_timelineFxRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        m_timelineFxRecyclerView.setLayoutManager(linearLayoutManager);
        m_timeFxAdapter = new TimeFxAdapter(this, getTimeLineFxData());
        m_timelineFxRecyclerView.setAdapter(m_timeFxAdapter);
        m_timeFxAdapter.setSelectedPos(m_timeFxMode);
        m_timeFxAdapter.setOnItemClickListener(new TimeFxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onTimeLineFxItemClick(view, position);
            }
        });
    }

    /**
     * The order is the contract: positions 0 to 3 are none, reverse, repeat and slow, the same
     * numbers stored in m_timeFxMode. The color field holds a drawable id.
     */
    private List<FxResourceObj> getTimeLineFxData() {
        List<FxResourceObj> timeFxDatas = new ArrayList<>();
        FxResourceObj noneData = new FxResourceObj();
        noneData.imageId = R.drawable.df_time_fx_none;
        noneData.color = R.drawable.df_none_fx_selected;
        noneData.name = "无";
        timeFxDatas.add(noneData);

        FxResourceObj reverseData = new FxResourceObj();
        reverseData.imageId = R.drawable.df_time_fx_reverse;
        reverseData.color = R.drawable.df_reverse_fx_selected;
        reverseData.name = "倒放";
        timeFxDatas.add(reverseData);

        FxResourceObj repeatData = new FxResourceObj();
        repeatData.imageId = R.drawable.df_time_fx_repeat;
        repeatData.color = R.drawable.df_repeat_fx_selected;
        repeatData.name = "反复";
        timeFxDatas.add(repeatData);

        FxResourceObj slowData = new FxResourceObj();
        slowData.imageId = R.drawable.df_time_fx_slow;
        slowData.color = R.drawable.df_slow_fx_selected;
        slowData.name = "慢动作";
        timeFxDatas.add(slowData);
        return timeFxDatas;
    }

    /**
     * Effects start on an item's long press and end when the finger lifts. The touch listener only
     * watches for up or cancel, hides the overlay and calls endFilterFx; it returns false so the
     * items still get their touches.
     */
    private void initFilterFxRecyclerView() {
        m_filterFxRecyclerView = (RecyclerView) findViewById(R.id.filter_fx_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m_filterFxRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        m_filterFxRecyclerView.setLayoutManager(linearLayoutManager);
        m_filterFxAdapter = new FilterFxAdapter(FilterFxData.instance().getFilterFxList(m_streamingContext));
        m_filterFxRecyclerView.setAdapter(m_filterFxAdapter);
        m_filterFxAdapter.setOnItemLongPressListener(this);

        m_filterFxRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        if (m_filterFxLayer != null) {
                            m_filterFxLayer.setVisibility(View.GONE);
                        }
                        endFilterFx();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if (m_filterFxLayer != null) {
                            m_filterFxLayer.setVisibility(View.GONE);
                        }
                        endFilterFx();
                        break;

                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * The adapter is built once; a later call with an adapter already set only looks the view up
     * again.
     */
    private void initFilterRecyclerView() {
        m_filterRecylerView = (RecyclerView) findViewById(R.id.rv_filter);
        if (m_filterAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            m_filterRecylerView.setLayoutManager(linearLayoutManager);
            m_filterAdapter = new FilterAdapter(getFilterData());
            m_filterRecylerView.setAdapter(m_filterAdapter);
            m_filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    onFilterSelected(position);
                }
            });
        }
    }

    /**
     * Pairs the first eleven entries of "None" plus the builtin names with their thumbnails by
     * index, so get(10) needs at least ten builtin names from the engine.
     */
    private List<FxResourceObj> getFilterData() {
        m_lstCaptureFx = new ArrayList();
        m_lstCaptureFx.add("None");

        m_lstCaptureFx.addAll(m_streamingContext.getAllBuiltinVideoFxNames());

        filterList = new ArrayList<FxResourceObj>();


        FxResourceObj noneFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(0)), R.drawable.df_none);
        filterList.add(noneFilter);

        FxResourceObj sageFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(1)), R.drawable.df_sage);
        filterList.add(sageFilter);

        FxResourceObj maidFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(2)), R.drawable.df_maid);
        filterList.add(maidFilter);

        FxResourceObj maceFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(3)), R.drawable.df_mace);
        filterList.add(maceFilter);

        FxResourceObj laceFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(4)), R.drawable.df_lace);
        filterList.add(laceFilter);

        FxResourceObj mallFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(5)), R.drawable.df_mall);
        filterList.add(mallFilter);

        FxResourceObj sapFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(6)), R.drawable.df_sap);
        filterList.add(sapFilter);

        FxResourceObj saraFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(7)), R.drawable.df_sara);
        filterList.add(saraFilter);

        FxResourceObj pinkyFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(8)), R.drawable.df_pinky);
        filterList.add(pinkyFilter);

        FxResourceObj sweetFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(9)), R.drawable.df_sweet);
        filterList.add(sweetFilter);

        FxResourceObj leviFilter = new FxResourceObj(String.valueOf(m_lstCaptureFx.get(10)), R.drawable.df_sweet);
        filterList.add(leviFilter);


        return filterList;
    }

    /**
     * Dispatches the shared click handler by view id; each branch logs an analytics label first,
     * except cancel and the cover and volume finishes, which log inside their own methods.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            tongji("页面顶部-返回按钮-");
            closeActivity();
        } else if (id == R.id.iv_choose_music) {
            tongji("页面顶部-选音乐-");
            chooseMusic();
        } else if (id == R.id.cancelButton) {
            cancel();
        } else if (id == R.id.saveButton) {
            tongji("页面顶部-保存-");
            save();
        } else if (id == R.id.btn_choose_cover_cancel) {
            cancelChooseCover();
        } else if (id == R.id.btn_choose_cover_confirm) {
            confirmChooseCover();
        } else if (id == R.id.ll_filter_entry) {
            tongji("视频编辑页底部-滤镜-");
            showFilters();
        } else if (id == R.id.ll_fx_entry) {
            tongji("页面底部-特效-");
            toEdit();
        } else if (id == R.id.ll_cover_entry) {
            tongji("视频编辑页底部-选封面-");
            toChooseCover();
        } else if (id == R.id.btn_next) {
            tongji("视频编辑页面-下一步-");
            next();
        } else if (id == R.id.ll_to_modify_volume) {
            tongji("页面顶部-音量按钮-");
            modifyVolume();
        } else if (id == R.id.btn_modify_volume_finish) {
            modifyVolumeFinish();
        }
    }

    private void showFilters() {
        ll_filter_container.scrollToVisibleFromBottom();
    }

    /**
     * Leaves edit mode at once when no effect was added or kept; otherwise asks, and "清除" clears
     * every effect on the way out while "取消" stays in edit mode.
     */
    private void cancel() {
        tongji("页面顶部-取消-");
        if (!isFxNeedClear()) {
            toPreview(false);
            return;
        }
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(VideoEffectEditActivity.this);
        builder.setMessage("是否清除已添加的特效?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tongji("页面顶部-取消弹框-1");
                        dialog.dismiss();
                    }
                }).setNegativeButton("清除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tongji("页面顶部-取消弹框-2");
                dialog.dismiss();
                toPreview(true);
            }
        });
        builder.setCancelable(false);
        m_dialog = builder.create();
        m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (m_dialog != null && m_dialog.isShowing()) {
                        m_dialog.dismiss();
                        return false;
                    }
                }
                return false;
            }
        });
        m_dialog.show();
    }

    /**
     * The time part counts as unchanged only when both the current and the stored mode are none;
     * the filter part only when both the current and stored filter lists are empty.
     */
    private boolean isFxNeedClear() {
        TimeLineFxInfo timeFxInfo = TimelineData.instance().getTimeFxInfo();
        // 时间特效是否需要清除
        int timeFxChange = m_timeFxMode == DFSDKConstants.TIMEMODE_NONE && m_timeFxMode == timeFxInfo.getTimeFxMode() ?
                0 : 1;

        // 滤镜特效是否发生变化
        int filterFxChange = m_tlFilterInfos.size() == 0 && TimelineData.instance().getTimeFilterInfos().size() == 0 ?
                0 : 1;

        // Any difference in either part makes cancel ask before clearing.
        return timeFxChange != 0 || filterFxChange != 0;
    }

    /**
     * Keeps the edits: the point is stored in microseconds, the ratio times the initial duration
     * (0.25 × 8,000,000 = 2,000,000 µs), which initData divides back into a ratio.
     */
    private void save() {
        TimeLineFxInfo timeFxInfo = new TimeLineFxInfo();
        timeFxInfo.setTimeFxMode(m_timeFxMode);
        timeFxInfo.setTimelineFxPosition(m_timelineFxPosition * m_initTimelineDuration);

        TimelineData.instance().setTimeFxInfo(timeFxInfo);
        TimelineData.instance().settlFilterOperateList(m_tlFilterOperateList);
        TimelineData.instance().setTimeFilterInfos(m_tlFilterInfos);

        // Returns to preview without clearing; the effects stay on the timeline.
        toPreview(false);
    }

    /**
     * Compiling requires a timeline of at least 3,000,000 µs and a chosen cover. The cover JPEG is
     * written on each try, so a cover chosen again after a failed compile replaces the first.
     * isInExporting then blocks closeActivity and stops onPause from halting the engine.
     */
    private void next() {
        // 编译中不能再点击下一步（正在合成）
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_COMPILE) {
            // A second tap while the engine is compiling does nothing.
            return;
        }

        if (m_timeline.getDuration() < 3000000L) {
            Toast.makeText(VideoEffectEditActivity.this, "视频大于3秒才行哦", Toast.LENGTH_LONG).show();
            return;
        }

        // No cover chosen shows the custom toast and stops here.
        if (coverFramePosition < 0) {
            showToast();
            return;    // 封面未设置
        }

        // The cover is written first, and compiling starts only if its file exists afterwards.
        saveCoverToJPG();
        if (!new File(m_coverPath).isFile()) {
            ToastUtil.showToast(this, "封面保存失败");
            return;
        }

        // 开始合成timeline
        m_compilePath = PathUtil.getCompileFilePath();
        // An empty compile path skips the compile without any message.
        if (!m_compilePath.isEmpty()) {
            Log.e("wahaha", m_compilePath);
            setControllerEnabled(false);
            isInExporting = true;
            tv_compile_tip.setVisibility(View.VISIBLE);
            // Compiles the whole timeline; progress and the result arrive in the compile callbacks
            // below.
            m_streamingContext.compileTimeline(m_timeline, 0, m_timeline.getDuration(), m_compilePath,
                    3, 2, 0);
        }
    }

    /**
     * <P>
     * 配乐音量及原声音量
     * </P>
     */
    private void modifyVolume() {
        // The music slider is usable only when music is chosen.
        if (m_selectedMusic == null) {
            sb_music_audio_volume.setClickable(false);
            sb_music_audio_volume.setEnabled(false);
            sb_music_audio_volume.setThumb(sb_audio_thumb_disable);
        } else {
            sb_music_audio_volume.setClickable(true);
            sb_music_audio_volume.setEnabled(true);
            sb_music_audio_volume.setThumb(sb_audio_thumb_normal);
        }
        // The volume panel takes the place of both preview bars until modifyVolumeFinish brings
        // them back.
        ll_modify_volume.setVisibility(View.VISIBLE);
        rl_preview_bottom_bar.setVisibility(View.GONE);
        rl_preview_top_bar.setVisibility(View.GONE);
        showCoverTip();
    }

    private void modifyVolumeFinish() {
        tongji("音量弹框-对号关闭按钮-");
        ll_modify_volume.setVisibility(View.GONE);
        rl_preview_bottom_bar.setVisibility(View.VISIBLE);
        rl_preview_top_bar.setVisibility(View.VISIBLE);
        showCoverTip();
    }

    /**
     * Leaves cover choice without changing the cover: the selector goes back to the old cover, or
     * to 0 when there is none, and playback restarts there.
     */
    private void cancelChooseCover() {
        tongji("选封面-取消-");
        isInChooseCover = false;
        exitChooseCover();
        if (coverFramePosition < 0) {
            csv_cover_seletor.update(0);
        } else {
            csv_cover_seletor.update(coverFramePosition);
        }
        startPlay(coverFramePosition < 0 ? 0 : coverFramePosition);
    }

    /**
     * The selector's frame becomes the cover. exitChooseCover refreshes the tip only when its
     * animation ends, after this assignment, so the tip hides as soon as a cover is set.
     */
    private void confirmChooseCover() {
        tongji("选封面顶部-确定-");
        isInChooseCover = false;
        exitChooseCover();
        coverFramePosition = csv_cover_seletor.getSelectedFrame();
        startPlay(coverFramePosition);
    }

    /**
     * Grabs the frame at coverFramePosition and writes it as a quality-100 JPEG to m_coverPath. A
     * path that cannot be opened deletes the file, so next() sees no file; the stream is closed in
     * every case.
     */
    private void saveCoverToJPG() {
        Bitmap bitmap = m_streamingContext.grabImageFromTimeline(m_timeline, coverFramePosition, null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(m_coverPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(m_coverPath).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ImageView iv_cover_tip;

    /**
     * Collapses the cover bars (129 dp and 50 dp) to 0 over 300 ms, then resizes the live window
     * to the larger container and restores the preview bars.
     */
    private void exitChooseCover() {
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(DFSDKUtils.dip2px(this, 129), 0);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_choose_cover_bottom_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_choose_cover_bottom_bar.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(DFSDKUtils.dip2px(this, 50), 0);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_choose_cover_top_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_choose_cover_top_bar.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(bottomAnimator, topAnimator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int liveWindowWidth = rl_preview_container.getWidth();
                int liveWindowHeight = rl_preview_container.getHeight();
                NvsSize videoSize = TimeLineUtil.getLiveWindowSize(TimelineData.instance().getTimelineSize(),
                        new NvsSize(liveWindowWidth, liveWindowHeight), true);
                ViewGroup.LayoutParams layoutParams = m_liveWindow.getLayoutParams();
                layoutParams.width = videoSize.width;
                layoutParams.height = videoSize.height;
                m_liveWindow.setLayoutParams(layoutParams);
                rl_preview_top_bar.setVisibility(View.VISIBLE);
                rl_preview_bottom_bar.setVisibility(View.VISIBLE);
                showCoverTip();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Grows the cover bars from 0 over 300 ms, hiding the preview bars at the start; at the end
     * the live window is resized and the loop range is set.
     */
    private void enterChooseCover() {
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(0, DFSDKUtils.dip2px(this, 129));
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_choose_cover_bottom_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_choose_cover_bottom_bar.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(0, DFSDKUtils.dip2px(this, 50));
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_choose_cover_top_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_choose_cover_top_bar.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(bottomAnimator, topAnimator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rl_preview_top_bar.setVisibility(View.GONE);
                rl_preview_bottom_bar.setVisibility(View.GONE);
                showCoverTip();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int liveWindowWidth = rl_preview_container.getWidth();
                int liveWindowHeight = rl_preview_container.getHeight();
                NvsSize videoSize = TimeLineUtil.getLiveWindowSize(TimelineData.instance().getTimelineSize(),
                        new NvsSize(liveWindowWidth, liveWindowHeight), false);
                ViewGroup.LayoutParams layoutParams = m_liveWindow.getLayoutParams();
                layoutParams.width = videoSize.width;
                layoutParams.height = videoSize.height;
                m_liveWindow.setLayoutParams(layoutParams);

                // With no cover yet the loop starts at 0; otherwise it starts at the chosen frame.
                // A cover at 4 s with a 1 s frame length loops 4–5 s.
                if (coverFramePosition < 0) {
                    coverFrameTimeIn = 0;
                    coverFrameTimeOut = csv_cover_seletor.getFrameTimeLength();
                } else {
                    coverFrameTimeIn = coverFramePosition;
                    coverFrameTimeOut = coverFramePosition + csv_cover_seletor.getFrameTimeLength();
                }
                startPlay();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    private void toChooseCover() {
        isInChooseCover = true;
        enterChooseCover();
    }

    /**
     * The tip invites choosing a cover and stays until one is confirmed.
     */
    private void showCoverTip() {
        if (coverFramePosition < 0) {
            iv_cover_tip.setVisibility(View.VISIBLE);
        } else {
            iv_cover_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the effect panel and starts at the beginning of the timeline.
     */
    private void toEdit() {
        isInEditMode = true;
        switchToEditMode();
        seekTimeline(0);
    }

    /**
     * Grows the edit container to 243 dp and the edit top bar to 50 dp over 300 ms; the live
     * window is resized to the smaller container and the play button appears at the end.
     */
    private void switchToEditMode() {
        ValueAnimator containerAnimator = ValueAnimator.ofInt(0, DFSDKUtils.dip2px(this, 243));
        containerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_edit_container.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_edit_container.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(0, DFSDKUtils.dip2px(this, 50));
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_edit_top_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_edit_top_bar.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(containerAnimator, topAnimator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rl_preview_top_bar.setVisibility(View.GONE);
                rl_preview_bottom_bar.setVisibility(View.GONE);
                showCoverTip();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int liveWindowWidth = rl_preview_container.getWidth();
                int liveWindowHeight = rl_preview_container.getHeight();
                NvsSize videoSize = TimeLineUtil.getLiveWindowSize(TimelineData.instance().getTimelineSize(),
                        new NvsSize(liveWindowWidth, liveWindowHeight), false);
                ViewGroup.LayoutParams layoutParams = m_liveWindow.getLayoutParams();
                layoutParams.width = videoSize.width;
                layoutParams.height = videoSize.height;
                m_liveWindow.setLayoutParams(layoutParams);

                m_playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Leaves edit mode, optionally wiping every effect and resetting the seek view, then plays
     * from 0.
     */
    private void toPreview(boolean clear) {
        isInEditMode = false;
        if (clear) {
            resetFilterFx();
            resetFilterFxView();
        }
        switchToPreviewMode();
        startPlay(0);
    }

    /**
     * Shrinks the edit panel and top bar back to 0; at the end the live window grows to the
     * container and the preview controls return.
     */
    private void switchToPreviewMode() {
        ValueAnimator containerAnimator = ValueAnimator.ofInt(DFSDKUtils.dip2px(this, 243), 0);
        containerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_edit_container.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_edit_container.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(DFSDKUtils.dip2px(this, 50), 0);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_edit_top_bar.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                ll_edit_top_bar.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(containerAnimator, topAnimator);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int liveWindowWidth = rl_preview_container.getWidth();
                int liveWindowHeight = rl_preview_container.getHeight();
                NvsSize videoSize = TimeLineUtil.getLiveWindowSize(TimelineData.instance().getTimelineSize(),
                        new NvsSize(liveWindowWidth, liveWindowHeight), true);
                ViewGroup.LayoutParams layoutParams = m_liveWindow.getLayoutParams();
                layoutParams.width = videoSize.width;
                layoutParams.height = videoSize.height;
                m_liveWindow.setLayoutParams(layoutParams);

                rl_preview_top_bar.setVisibility(View.VISIBLE);
                rl_preview_bottom_bar.setVisibility(View.VISIBLE);
                m_playButton.setVisibility(View.GONE);
                showCoverTip();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * The picked music comes back through onActivityResult.
     */
    private void chooseMusic() {
        Intent intent = new Intent(this, MusicListActivity.class);
        startActivityForResult(intent, DFSDKConstants.REQUEST_MUSIC);
    }

    /**
     * Drops the time effect and all filter effects both here and in TimelineData, then rebuilds
     * the clips with no time effect and an empty filter list.
     */
    private void resetFilterFx() {
        m_timeFxMode = DFSDKConstants.TIMEMODE_NONE;
        m_timelineFxPosition = 0.5f;

        m_tlFilterInfos.clear();
        m_tlFilterOperateList.clear();

        TimelineData.instance().setTimeFxInfo(null);
        TimelineData.instance().setTimeFilterInfos(null);
        TimelineData.instance().settlFilterOperateList(null);

        TimeLineUtil.rebuildTimeline(m_timeline, m_videoTrack, m_originAudioTrack, fromCapture,
                m_timeFxMode, m_timelineFxPosition * m_initTimelineDuration, m_tlFilterInfos);
    }

    /**
     * The seek view drops back to filter mode with the first marker at 0, the second at 50, and no
     * filter ranges.
     */
    private void resetFilterFxView() {
        // 将左侧Fx界面恢复初始值
        m_processSeekView.setFirstValue(0);
        m_processSeekView.setFxMode(m_timeFxMode);
        m_processSeekView.setSecondValue(m_timelineFxPosition * 100);
        m_processSeekView.setFilterMode();
        m_timeFxAdapter.resetState();

        m_processSeekView.endAddingFilter(m_tlFilterInfos, m_initTimelineDuration);
    }

    // ////////////////////////////////////////////////////////////// 滤镜处理///////////////////////////////////////////////
    public void onFilterSelected(int position) {
        tongji("页面底部-滤镜-" + (position + 1));
        String filterName = filterList.get(position).name;
        if (filterName.equals(m_currentFilterName)) {
            return;
        }


        m_currentFilterName = filterName;
        TimelineData.instance().setFilter(filterName); // a time effect's rebuilt clips take it again
        // Removing index 1 on each clip relies on the previous filter having been inserted at that
        // index.
        if (m_filter != null) {// 将之前的滤镜移除
            for (int i = 0; i < m_videoTrack.getClipCount(); i++) {
                m_videoTrack.getClipByIndex(i).removeFx(1);
            }
            m_filter = null;
        }

        tv_filter_name.setVisibility(View.VISIBLE);
        tv_filter_name.setText(DFSDKUtils.getFilterCN(filterName));
        // The name label hides again after 1000 ms.
        tv_filter_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_filter_name.setVisibility(View.GONE);
            }
        }, 1000);


        if (filterName.equals("None")) {
            m_filter = null;
        } else {
            // 遍历videoClip，将当前滤镜加入进去
            for (int i = 0; i < m_videoTrack.getClipCount(); i++) {
                // m_filter ends up holding the fx of the last clip; its only use is to mark that a
                // filter is on.
                m_filter = m_videoTrack.getClipByIndex(i).insertBuiltinFx(filterName, 1);
            }
            Log.e(TAG, "onFilterSelected: " + filterName);
        }
        // Replays from the effect point for slow and repeat, or from 0 otherwise, so the new look
        // is visible.
        startPlay(getPlayPosition());
    }

    /**
     * Picking the current effect again does nothing. Otherwise the markers are reset for the new
     * mode, the clips are rebuilt with the new time effect and current filters, and music is laid
     * out again.
     */
    private void onTimeLineFxItemClick(View view, int position) {
        if (position == m_timeFxMode) {
            return;
        }
        tongji("页面底部-时间特效-" + (position + 1));
        mEffectChanged = true;
        m_waitProgressBar.setVisibility(View.VISIBLE);
        setControllerEnabled(false);

        m_playButton.setVisibility(View.INVISIBLE);
        m_processSeekView.setFxMode(position);
        m_processSeekView.setFirstValue(m_progress);

        // 当特效变化时，左侧进度条需要复位，并将第二个进度标示理为上一个特效上的值
        if (position == 0) {
            m_progress = 0;
        } else if (position == 1) {
            // Reverse measures progress from the end, so 100 puts the first marker at the start of
            // playback.
            m_progress = 100;
        } else if (position == 2) {
            // Repeat and slow each restore their own last point, and the second marker moves to
            // it.
            m_timelineFxPosition = m_repeatSecondValue;
            m_processSeekView.setSecondValue(m_timelineFxPosition * 100);
            m_progress = 0;
        } else if (position == 3) {
            m_timelineFxPosition = m_slowSecondValue;
            m_processSeekView.setSecondValue(m_timelineFxPosition * 100);
            m_progress = 0;
        }
        m_timeFxMode = position;

        // 切换效果时，提示文字做淡入动画
        m_textViewEffectTip.startAnimation(m_showAnimation);


        TimeLineUtil.rebuildTimeline(m_timeline, m_videoTrack, m_originAudioTrack, fromCapture, m_timeFxMode,
                m_timelineFxPosition * m_initTimelineDuration, m_tlFilterInfos);
        addMusic(); // a repeat or slow motion lengthens the video the music has to cover

        startPlay(getPlayPosition());
        setControllerEnabled(true);
        m_waitProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a filter effect at the current position on a long press. It refuses when less than a
     * tenth of TIME_BASE remains before the end, or when an effect is already being held.
     */
    @Override
    public void onItemLongPress(View view, final FxResourceObj fxObj) {
        double distance = m_timeline.getDuration() - m_streamingContext.getTimelineCurrentPosition(m_timeline);
        if (distance < TimeLineUtil.TIME_BASE * 0.1)
            return;
        if (m_curTlFilterFx != null)
            return;

        // The item's tag holds its list position; the +1 makes the logged label count from 1.
        tongji("页面底部-滤镜特效-" + ((int) view.getTag() + 1));
        m_filterFxLayer = (ImageView) view.findViewById(R.id.layer);
        m_filterFxLayer.setColorFilter(fxObj.color);
        m_filterFxLayer.setVisibility(View.VISIBLE);
        mEffectChanged = true;
        // Controls stay disabled for the whole press and are enabled again in endFilterFx, or at
        // once if the effect cannot be added.
        setControllerEnabled(false);

        m_playButton.setVisibility(View.INVISIBLE);
        m_processSeekView.setFirstValue(m_progress);
        startFilterFx(fxObj);
    }

    /**
     * Adds the effect from the current position to the end of the timeline; endFilterFx later
     * moves its out point to where the finger lifted. "Video Echo" is a builtin effect and every
     * other id a packaged one.
     */
    private void startFilterFx(FxResourceObj fxId) {
        if (null != m_curTlFilterFx) {
            return;
        }

        // Filter effects come off the timeline while this one is held; endFilterFx rebuilds them
        // from the list.
        TimeLineUtil.resetTimelineFilter(m_timeline);
        m_filterFx_startPoint = m_streamingContext.getTimelineCurrentPosition(m_timeline);
        long filterFx_duration = m_timeline.getDuration() - m_filterFx_startPoint;
        if ("Video Echo".equals(fxId.fxId)) {
            m_curTlFilterFx = m_timeline.addBuiltinTimelineVideoFx(m_filterFx_startPoint, filterFx_duration, fxId.fxId);
        } else {
            m_curTlFilterFx = m_timeline.addPackagedTimelineVideoFx(m_filterFx_startPoint, filterFx_duration, fxId.fxId);
        }
        // When the effect cannot be added no press is tracked, so the controls are enabled again
        // here.
        if (m_curTlFilterFx == null) {
            ToastUtil.showToast(this, "滤镜素材安装失败");
            setControllerEnabled(true);
            return;
        }
        m_processSeekView.addingFilter(fxId.fxId);
        startPlay(m_filterFx_startPoint);
    }

    /**
     * Fixes the held effect's end at the current position, cuts its range out of older effects,
     * records it and snapshots the list for undo.
     */
    private void endFilterFx() {
        Log.e(TAG, "endFilterFx");
        if (m_curTlFilterFx == null) {
            return;
        }
        long curPosition = m_streamingContext.getTimelineCurrentPosition(m_timeline);
        double distance = m_timeline.getDuration() - curPosition;
        // Lifting within 0.05 of TIME_BASE of the end snaps the effect to the full end.
        if (distance < TimeLineUtil.TIME_BASE * 0.05) {
            curPosition = m_timeline.getDuration();
        }
        m_curTlFilterFx.changeOutPoint(curPosition);
        // Older ranges are cut before the new one is added, so the new range is never cut against
        // itself.
        updateFilterFxList(m_filterFx_startPoint, curPosition);
        String typeName;
        // 内置特效
        if (m_curTlFilterFx.getTimelineVideoFxType() == NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_BUILTIN)
            typeName = m_curTlFilterFx.getBuiltinTimelineVideoFxName();
        else
            typeName = m_curTlFilterFx.getTimelineVideoFxPackageId();
        // The reverse flag records which direction the in and out points were measured in, so
        // later mirroring can convert them.
        TimeFilterInfo filterInfo = new TimeFilterInfo(typeName, m_curTlFilterFx.getInPoint(), m_curTlFilterFx.getOutPoint(),
                m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE);
        m_tlFilterInfos.add(filterInfo);
        addFilterFxOperate();
        m_processSeekView.endAddingFilter(m_tlFilterInfos, m_timeline.getDuration());

        seekTimeline(m_curTlFilterFx.getOutPoint());
        m_playButton.setVisibility(View.VISIBLE);
        // Clearing the held effect lets the next long press start another one.
        m_curTlFilterFx = null;
        m_filterFxLayer = null;
        setControllerEnabled(true);
    }

    /**
     * Copies each info field by field, so later changes to the live list leave the history entry
     * as it was.
     */
    private void addFilterFxOperate() {
        if (null == m_tlFilterOperateList) {
            return;
        }
        ArrayList<TimeFilterInfo> aFilterOperate = new ArrayList<TimeFilterInfo>();
        for (int i = 0; i < m_tlFilterInfos.size(); ++i) {
            final TimeFilterInfo filterInfo = m_tlFilterInfos.get(i);
            TimeFilterInfo info = new TimeFilterInfo(filterInfo.getName(), filterInfo.getInPoint(),
                    filterInfo.getOutPoint(), filterInfo.addInReverseMode());
            aFilterOperate.add(info);
        }
        m_tlFilterOperateList.add(aFilterOperate);
        m_undoBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors each stored range into the current direction, then removes [start, end) from it. A
     * range 1–5 s cut by 2–3 s becomes 1–2 s and 3–5 s; a range inside the cut is dropped. Each
     * piece is rewritten with the current reverse flag, and the timeline filters are rebuilt.
     */
    private void updateFilterFxList(long start, long end) {
        ArrayList<TimeFilterInfo> tlFilterInfos = new ArrayList<TimeFilterInfo>();
        boolean curIsInReverseMode = (m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE);
        for (int i = 0; i < m_tlFilterInfos.size(); ++i) {
            final TimeFilterInfo filterInfo = m_tlFilterInfos.get(i);
            long inPoint = filterInfo.getInPoint();
            long outPoint = filterInfo.getOutPoint();
            // Mirroring around the duration turns a 2–4 s range on a 10 s timeline into 6–8 s.
            if (filterInfo.addInReverseMode() != curIsInReverseMode) {
                inPoint = m_timeline.getDuration() - outPoint;
                outPoint = m_timeline.getDuration() - filterInfo.getInPoint();
            }
            if (inPoint < start) {
                if (outPoint <= start) {
                    tlFilterInfos.add(new TimeFilterInfo(filterInfo.getName(), inPoint, outPoint, curIsInReverseMode));
                } else {
                    tlFilterInfos.add(new TimeFilterInfo(filterInfo.getName(), inPoint, start, curIsInReverseMode));
                    if (outPoint > end)
                        tlFilterInfos.add(new TimeFilterInfo(filterInfo.getName(), end, outPoint, curIsInReverseMode));
                }
            } else if (inPoint < end) {
                if (outPoint > end) {
                    tlFilterInfos.add(new TimeFilterInfo(filterInfo.getName(), end, outPoint, curIsInReverseMode));
                }
            } else {
                tlFilterInfos.add(new TimeFilterInfo(filterInfo.getName(), inPoint, outPoint, curIsInReverseMode));
            }
        }
        m_tlFilterInfos = tlFilterInfos;
        TimeLineUtil.rebuildTimelineFilter(m_tlFilterInfos, m_timeline, m_timeFxMode);
    }

    // ////////////////////////////////播放控制///////////////////////////////////
    private void startPlay(long startTime) {
        if (m_timeline == null)
            return;

        m_playButton.setVisibility(View.INVISIBLE);
        m_streamingContext.playbackTimeline(m_timeline, startTime, -1, 1,
                true, 0);
    }

    /**
     * Loops the cover window, from coverFrameTimeIn to coverFrameTimeOut.
     */
    private void startPlay() {
        if (m_timeline == null)
            return;

        m_playButton.setVisibility(View.INVISIBLE);
        m_streamingContext.playbackTimeline(m_timeline, coverFrameTimeIn, coverFrameTimeOut,
                1, true, 0);
    }

    /**
     * The play button reappears only in edit mode; preview and cover modes restart playback on
     * their own.
     */
    private void stopPlay() {
        m_streamingContext.stop();

        if (isInEditMode) {
            m_playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slow and repeat start FRONTTIME before the effect point, never below 0; for a 10 s timeline
     * at 0.5 that is 5 s minus FRONTTIME. All other modes start at 0.
     */
    private long getPlayPosition() {
        long position = 0;
        if (m_timeFxMode == DFSDKConstants.TIMEMODE_SLOW || m_timeFxMode == DFSDKConstants.TIMEMODE_REPEAT) {
            position = (long) (m_timeline.getDuration() * m_timelineFxPosition) - FRONTTIME;
            if (position < 0) {
                position = 0;
            }
        }
        return position;
    }

    /**
     * Seeks, then moves the first marker to match. In reverse mode progress counts from the end: 3
     * s on a 10 s timeline gives 70.
     */
    private void seekTimeline(long currentPosition) {
        if (m_timeline == null) {
            return;
        }
        m_streamingContext.seekTimeline(m_timeline, currentPosition, 1, 6);

        long duration = m_timeline.getDuration();
        if (m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
            m_progress = ((duration - currentPosition) * 100.0f / duration);
        } else {
            m_progress = (currentPosition * 100.0f / duration);
        }
        m_processSeekView.setFirstValue(m_progress);
    }

    private int getCurrentEngineState() {
        return m_streamingContext.getStreamingEngineState();
    }

    //////////////////视频保存
    @Override
    public void onStreamingEngineStateChanged(int state) {

    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {

    }

    /**
     * Posted to the handler, which decides between holding at the end, looping the cover window or
     * restarting.
     */
    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        m_handler.sendEmptyMessage(RESETTIMELINEPOSITION);
    }

    /**
     * Same percent mapping as seekTimeline, so the marker follows playback in both directions.
     */
    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long stamp) {
        long duration = m_timeline.getDuration();
        if (m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
            m_progress = ((duration - stamp) * 100.0f / duration);
        } else {
            m_progress = (stamp * 100.0f / duration);
        }
        m_processSeekView.setFirstValue(m_progress);
    }

    /**
     * Shows the compile percent in the tip text.
     */
    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        tv_compile_tip.setText("视频合成中..." + String.valueOf(progress) + "%");
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        isInExporting = false;
        tv_compile_tip.setVisibility(View.GONE);
        setControllerEnabled(true);
    }

    /**
     * A failed compile re-enables the controls and restarts preview playback through the handler.
     */
    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        isInExporting = false;
        tv_compile_tip.setVisibility(View.GONE);
        setControllerEnabled(true);
        ToastUtil.showToast(this, "视频合成失败");
        m_handler.sendEmptyMessage(RESETTIMELINEPOSITION);
    }

    /**
     * A finished compile clears the shared TimelineData, lists the video in the media store and
     * returns its path and the cover path to the caller; a canceled one only re-enables the
     * controls.
     */
    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
        isInExporting = false;
        tv_compile_tip.setVisibility(View.GONE);
        if (!isCanceled) {
            TimelineData.instance().clear();
            TimelineData.instance().resetTimelineSize();
            TimelineData.instance().setMainTimeline(null);
            saveToMediaStore(this, new File(m_compilePath));
            setResult(RESULT_OK, new Intent()
                    .putExtra("videopath", m_compilePath)
                    .putExtra("thumbpath", m_coverPath));
            finish();
        } else {
            setControllerEnabled(true);
            ToastUtil.showToast(this, "视频合成已取消");
        }
    }

    //保存系统相册
    private void saveToMediaStore(Context context, File file) {
        ContentValues values = new ContentValues();
        long timeInMillis = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeInMillis);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeInMillis / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, timeInMillis / 1000);
        // From Android 10 on an app may not name the file of a media row (_data); the scan below lists the video.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The scan broadcast is sent on every version.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    //////////////////////////  配乐／原声音量

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        float seekGain = (float) progress / 100.f * 2.f;

        if (seekBar.getId() == R.id.sb_original_audio) {
            TimelineData.instance().setOriginAudioGain(seekGain);
            for (int i = 0; i < m_originAudioTrack.getClipCount(); ++i) {
                m_originAudioTrack.getClipByIndex(i).setVolumeGain(seekGain, seekGain);
            }
        } else if (seekBar.getId() == R.id.sb_music_audio) {
            m_musicSoundGain = seekGain;
            TimelineData.instance().setMusicSoundGain(m_musicSoundGain);
            // 配乐可能被循环添加为多个clip
            for (int i = 0; i < m_musicTrack.getClipCount(); ++i) {
                m_musicTrack.getClipByIndex(i).setVolumeGain(m_musicSoundGain, m_musicSoundGain);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Analytics are logged once per drag, when the finger lifts, rather than on every change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_music_audio) {
            tongji("音量弹框-配乐-");
        } else if (seekBar.getId() == R.id.sb_original_audio) {
            tongji("音量弹框-原声-");
        }
    }


    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; a
     * cleared reference drops the message.
     */
    private static class PlayHandler extends Handler {
        WeakReference<VideoEffectEditActivity> mWeakReference;

        public PlayHandler(VideoEffectEditActivity activity) {
            mWeakReference = new WeakReference<VideoEffectEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoEffectEditActivity activity = mWeakReference.get();
            if (activity == null)
                return;

            if (msg.what == RESETTIMELINEPOSITION) {
                // While an effect is held past the end the timeline stays at its end; in cover
                // choice the cover window loops; otherwise playback restarts from 0 with the
                // marker reset, 100 in reverse mode.
                if (activity.m_processSeekView.isAddingFilter()) {
                    activity.seekTimeline(activity.m_timeline.getDuration());
                } else if (activity.isInChooseCover) {
                    activity.startPlay();
                } else {
                    // 播放到结尾后从头重新播放
                    if (activity.m_timeFxMode == DFSDKConstants.TIMEMODE_REVERSE) {
                        activity.m_progress = 100.0f;
                    } else {
                        activity.m_progress = 0;
                    }
                    activity.m_processSeekView.setFirstValue(activity.m_progress);
                    activity.startPlay(0);
                }
            }
        }
    }

    /**
     * Built once by showToast and reused, so repeated taps show one toast.
     */
    private Toast coverToast;

    /**
     * The toast view is built on first use and shown 145 dp above the bottom, centered.
     */
    private void showToast() {
        if (tv_toast_view == null) {
            int padding16 = StringUtils.dip2px(this, 16);
            int padding20 = StringUtils.dip2px(this, 20);
            tv_toast_view = new TextView(this);
            tv_toast_view.setPadding(padding20, padding16, padding20, padding16);
            tv_toast_view.setBackgroundResource(R.drawable.df_bg_round_rect_black_6dp);
            tv_toast_view.setText("请先设置封面图");
            tv_toast_view.setTextColor(getResources().getColor(R.color.df_white));
            tv_toast_view.setTextSize(16);
        }

        if (coverToast == null) {
            coverToast = new Toast(this);
            coverToast.setDuration(Toast.LENGTH_SHORT);
            coverToast.setView(tv_toast_view);
            coverToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, StringUtils.dip2px(this, 145));
        }
        coverToast.show();
    }

    /**
     * Sends the label to the analytics tracker with no extra fields.
     */
    private void tongji(String baseTongjiUrl) {
        FUTAnalytics.trackEvent(baseTongjiUrl, null);
    }
}
