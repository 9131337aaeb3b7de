/*
 * A RelativeLayout that inflates the horizontal video layout, sizes the video area to 16:9 of the
 * screen width below a top margin, and wires a play/pause button, a full-screen toggle and a seek
 * bar to a TXLivePlayer supplied through setHVideoView. Play state and duration live in static
 * fields of LiveDetailPlayerActivity, which this view both reads and flips. Full screen rotates
 * the host activity to landscape and swaps the container's width and height, and exit reverts
 * both; each direction first notifies the FullScreenListener, so
 * setLiveHorizontalVideoViewListener must be called before any toggle. The play button and seek
 * bar start disabled until the host enables them.
 */
package com.live.viewer.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.zalnelia.app.base.util.DisplayUtil
import com.zalnelia.app.base.util.ImageLoader2
import com.zalnelia.app.base.util.StringUtils2
import com.zalnelia.app.base.view.FangImageView
import com.live.viewer.R
import com.live.viewer.activity.LiveDetailPlayerActivity
import com.live.viewer.utils.AppUtils
import com.live.viewer.utils.LiveConstants
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 直播间视频视图
 */
class LiveHorizontalVideoView : RelativeLayout, SeekBar.OnSeekBarChangeListener {

    private lateinit var mContext: Context
    private lateinit var mView: View
    lateinit var rl_horizontal: RelativeLayout //视频布局
    var hPlayerView: TXCloudVideoView? = null //视频控件
    lateinit var rl_horiontalbottomvod: RelativeLayout //点播底部布局
    lateinit var btn_full: Button //全屏按钮
    lateinit var btn_horiontalplay: Button //开始按钮
    lateinit var horiontalseekbar: SeekBar
    lateinit var horiontalvodtime: TextView
    lateinit var iv_horizontalbg: FangImageView
    var mLivePlayer: TXLivePlayer? = null
    /**
     * Being lateinit, any call to enterFullScreen or exitFullScreen before
     * setLiveHorizontalVideoViewListener throws UninitializedPropertyAccessException.
     */
    lateinit var mLiveHorizontalVideoViewListener: FullScreenListener
    @JvmField
    var bannerView: LiveBannerView? = null
    @JvmField
    var stateView: LiveStateView? = null
    // 100: 小屏, 101: 全屏
    @JvmField
    var screenMode: Int = 100
    private var lastSeekTime: Long = 0
    /**
     * True only between the start and the end of a user drag on the seek bar.
     */
    private var tracking: Boolean = false
    /**
     * Given in dp and converted to pixels each time the small-screen layout is applied.
     */
    val videoTopMargin: Float = 110F

    /**
     * One instance serves both btn_full and btn_horiontalplay and tells them apart by view id.
     */
    internal var onClickListener: View.OnClickListener = ControlClickListener()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    fun setLiveHorizontalVideoViewListener(mLiveHorizontalVideoViewListener: FullScreenListener) {
        this.mLiveHorizontalVideoViewListener = mLiveHorizontalVideoViewListener
    }

    private inner class ControlClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.btn_full) {

                // Any mode other than 100 is treated as full screen, so the button toggles between
                // the two states.
                if (screenMode == 100) {
                    enterFullScreen()
                } else {
                    exitFullScreen()
                }
            } else if (id == R.id.btn_horiontalplay) {
                // The icon is set to the opposite action, so it always shows what the next tap
                // will do.
                if (LiveDetailPlayerActivity.vodPlaying) {
                    AppUtils.trackPage(3, "暂停", null)
                    mLivePlayer?.pause()
                    btn_horiontalplay.setBackgroundResource(R.drawable.live_vodplay)
                } else {
                    AppUtils.trackPage(3, "开始", null)
                    mLivePlayer?.resume()
                    btn_horiontalplay.setBackgroundResource(R.drawable.live_vodpause)
                }
                // Flipped after either branch so the next tap takes the other path and other code
                // reading the shared flag sees the new state.
                LiveDetailPlayerActivity.vodPlaying = !LiveDetailPlayerActivity.vodPlaying
            }
        }
    }


    /**
     * 初始化视图
     */
    private fun initView(context: Context) {
        this.mContext = context
        // Inflated without a parent and attached by addView below, so rl_horizontal must sit
        // inside a RelativeLayout in the XML for the cast to work.
        mView = LayoutInflater.from(context).inflate(R.layout.live_view_horizontalvideo, null)
        rl_horizontal = mView.findViewById(R.id.rl_horizontal)
        hPlayerView = mView.findViewById(R.id.horizontalplayerview)
        bannerView = mView.findViewById(R.id.view_horizontalbanner)
        stateView = mView.findViewById(R.id.view_horizaontalstate)
        iv_horizontalbg = mView.findViewById(R.id.iv_horizontalbg)
        rl_horiontalbottomvod = mView.findViewById(R.id.rl_horiontalbottomvod)
        btn_full = mView.findViewById(R.id.btn_full)
        btn_horiontalplay = mView.findViewById(R.id.btn_horiontalplay)
        horiontalseekbar = mView.findViewById(R.id.horiontalseekbar)
        horiontalvodtime = mView.findViewById(R.id.horiontalvodtime)

        // Keeps a 16:9 ratio; a 1080 px wide screen gives 1080 / 16 * 9 = 607.5, truncated to 607.
        val height = (DisplayUtil.screenWidth / 16f * 9).toInt()
        val params: RelativeLayout.LayoutParams =
            rl_horizontal.layoutParams as RelativeLayout.LayoutParams
        params.height = height
        params.topMargin = StringUtils2.dpToPx(videoTopMargin)
        rl_horizontal.layoutParams = params
        // Location 0 goes with small-screen mode and 1 with full screen.
        bannerView?.setViewLocation(0)
        addView(mView)
        initListeners()
    }


    /**
     * 初始化按钮事件
     */
    fun initListeners() {
        // Disabled until setmBtnPlayClickable and setHorizontalSeekBarEnabled turn them on.
        btn_horiontalplay.isEnabled = false
        horiontalseekbar.isEnabled = false

        btn_full.setOnClickListener(onClickListener)
        btn_horiontalplay.setOnClickListener(onClickListener)
        horiontalseekbar.setOnSeekBarChangeListener(this)
    }


    /**
     * 设置封面
     */
    fun setHorizontalVideoBg(imgUrl: String) {
        ImageLoader2.loadImage(iv_horizontalbg, imgUrl, -1)
    }

    /**
     * 设置播放按钮是否可点击
     */
    fun setmBtnPlayClickable(state: Boolean) {
        this.btn_horiontalplay.isEnabled = state
    }

    /**
     * 设置播放按钮背景
     */
    fun setmBtnPlayBackgroundResource(resid: Int) {
        this.btn_horiontalplay.setBackgroundResource(resid)
    }

    /**
     * 设置剩余时间
     */
    fun setremainingTimeText(time: String) {
        this.horiontalvodtime.text = time
    }

    /**
     * 设置Seek是否可点击
     */
    fun setHorizontalSeekBarEnabled(state: Boolean) {
        this.horiontalseekbar.isEnabled = state
    }

    /**
     * 设置Seek进度
     */
    fun setHorizontalSeekBarProgress(progress: Int) {
        this.horiontalseekbar.progress = progress
    }

    /**
     * 设置Seek最大值
     */
    fun setSeekBarMax() {
        // Progress and max share the unit of vodDuration, and onStopTrackingTouch passes progress
        // to seek unchanged.
        this.horiontalseekbar.max = LiveDetailPlayerActivity.vodDuration
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Shows remaining time: with vodDuration 600 and progress 150 it formats 450. It also runs
        // for progress set from code, not only from drags.
        horiontalvodtime.text = AppUtils.formatClock(LiveDetailPlayerActivity.vodDuration - progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        tracking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Seeks once on release rather than on every progress change during the drag.
        mLivePlayer?.seek(seekBar.progress)
        bannerView?.hideAll()
        lastSeekTime = System.currentTimeMillis()
        tracking = false
    }

    /**
     * 开启全屏
     */
    fun enterFullScreen() {
        // The listener call and tracking happen even when already full screen; the guard below
        // only skips the layout changes.
        mLiveHorizontalVideoViewListener.onFullScreenChange(true)
        // Tracking category 2 is used when screenOrientation is 1, otherwise 3.
        if (1 == LiveConstants.screenOrientation) {
            AppUtils.trackPage(2, "全屏", null)
        } else {
            AppUtils.trackPage(3, "全屏", null)
        }
        if (screenMode == 101) return
        AppUtils.setFullScreen(AppUtils.getActivity(mContext))
        AppUtils.getActivity(mContext).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        screenMode = 101
        btn_full.setBackgroundResource(R.drawable.baike_img_fjs_small)
        val params = rl_horizontal.layoutParams as RelativeLayout.LayoutParams
        // Width takes the screen height and height the screen width, so a 1080x1920 reading yields
        // a 1920x1080 container for the landscape activity.
        params.width = DisplayUtil.screenHeight
        params.height = DisplayUtil.screenWidth
        params.topMargin = 0
        rl_horizontal.setLayoutParams(params)
        bannerView?.setViewLocation(1)
    }

    /**
     * 退出全屏
     */
    fun exitFullScreen() {
        mLiveHorizontalVideoViewListener.onFullScreenChange(false)
        if (1 == LiveConstants.screenOrientation) {
            AppUtils.trackPage(2, "返回小屏icon", null)
        } else {
            AppUtils.trackPage(3, "返回小屏icon", null)
        }
        // Outside full screen only the listener call and tracking above take effect.
        if (screenMode == 101) {
            AppUtils.getActivity(mContext).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            AppUtils.getActivity(mContext).window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            AppUtils.getActivity(mContext).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Same formula as initView, so the container returns to its initial small-screen size.
            val height = (DisplayUtil.screenWidth / 16f * 9).toInt()
            val params: RelativeLayout.LayoutParams =
                rl_horizontal.layoutParams as RelativeLayout.LayoutParams
            params.width = DisplayUtil.screenWidth
            params.height = height
            params.topMargin = StringUtils2.dpToPx(videoTopMargin)
            rl_horizontal.layoutParams = params
            screenMode = 100
            btn_full.setBackgroundResource(R.drawable.baike_img_fjs_full)
            bannerView?.setViewLocation(0)
        }
    }

    /**
     * Binds the player's rendering to hPlayerView; until this runs, the play, pause and seek calls
     * are skipped because mLivePlayer is null.
     */
    fun setHVideoView(livePlayer: TXLivePlayer) {
        this.mLivePlayer = livePlayer
        this.mLivePlayer?.setPlayerView(hPlayerView)
    }

    /**
     * Forwards host lifecycle events to the TXCloudVideoView; the host must call these from its
     * own lifecycle.
     */
    fun destroyPlayerView() {
        hPlayerView?.onDestroy()
    }

    fun pausePlayerView() {
        hPlayerView?.onPause()
    }

    fun resumePlayerView() {
        hPlayerView?.onResume()
    }


    /**
     * Implemented by the host, which is called with true or false at the start of enterFullScreen
     * and exitFullScreen.
     */
    interface FullScreenListener {
        fun onFullScreenChange(fullScreen: Boolean)
    }

    companion object
}
