/*
 * Shows a loading, network-error or replay overlay for the video player and, while loading, a live
 * download rate. showLoading records a starting byte count and time and starts a background timer.
 * Each tick, updateSpeed samples the counter, computes kilobytes per second into the shared speed
 * field, and posts a message to the handler, which writes the text on the UI thread. hide,
 * showNetworkError, showReplay and detaching from the window stop the timer. Reattaching restarts
 * it only if the view was still in the loading state.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerStateView extends RelativeLayout {
    private Context context;
    private View contentView;
    private ImageView refreshIcon;
    private ProgressBar progressBar;
    private TextView stateText;
    private LinearLayout stateLayout;
    /**
     * lastRxBytes and lastTime are the previous sample's kilobyte count and millisecond clock.
     * speed holds the latest computed rate, read by the handler.
     */
    private long lastRxBytes = 0, lastTime = 0, rxBytes = 0, currentTime = 0, speed = 0;

    private Timer speedTimer;
    private TimerTask speedTask;

    public VideoPlayerStateView(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_videostate, null);
        refreshIcon = (ImageView) contentView.findViewById(R.id.iv_staterefresh);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pg_state);
        stateText = (TextView) contentView.findViewById(R.id.tv_state);
        stateLayout = (LinearLayout) contentView.findViewById(R.id.ll_videostate);

        refreshIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        addView(contentView);
    }

    public void setRetryListener(OnClickListener listener) {
        stateLayout.setOnClickListener(listener);
    }

    public void hide() {
        stopSpeedTimer();
        setVisibility(GONE);
    }

    public void showLoading() {
        this.setVisibility(VISIBLE);

        progressBar.setVisibility(VISIBLE);
        refreshIcon.setVisibility(GONE);
        // The baseline is taken before the timer starts, so the first reading covers only traffic
        // since loading began.
        lastRxBytes = getTotalRxBytes();
        lastTime = System.currentTimeMillis();
        stateText.setText("0 kb/s");
        startSpeedTimer();
    }

    public void showNetworkError() {
        stopSpeedTimer();

        this.setVisibility(VISIBLE);

        progressBar.setVisibility(GONE);
        refreshIcon.setVisibility(VISIBLE);
        stateText.setText("网络不给力，点击刷新");
    }

    public void showReplay() {
        stopSpeedTimer();

        this.setVisibility(VISIBLE);

        progressBar.setVisibility(GONE);
        refreshIcon.setVisibility(VISIBLE);
        stateText.setText("重播");
    }

    /**
     * The no-argument Handler binds to the thread that constructs the view. The timer thread
     * computes the rate, and this handler applies the text on the view's own thread, since Android
     * widgets must not be touched from other threads.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stateText.setText(String.valueOf(speed) + " kb/s");
        }
    };

    /**
     * 开启定时器，实现定时任务
     */
    private void startSpeedTimer() {
        // Because of this null check, calling showLoading again while loading keeps the existing
        // timer instead of stacking a second one.
        if (speedTimer == null) {
            speedTimer = new Timer();
            if (speedTask == null) {
                speedTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (handler == null)
                            return;

                        updateSpeed();
                    }
                };
                if (speedTimer != null && speedTask != null)
                    try {
                        // The first sample comes after 1000 ms and later ones every 800 ms.
                        // updateSpeed divides by the measured elapsed time, so drift in the
                        // interval does not skew the rate.
                        speedTimer.schedule(speedTask, 1000, 800);
                    } catch (Exception e) {

                    }
            }
        }
    }

    /**
     * 停止定时器，清理定时任务
     */
    private void stopSpeedTimer(){
        // A cancelled java.util.Timer cannot schedule tasks again, so both references are nulled.
        // That lets startSpeedTimer build new ones.
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }

        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer restarts only when the overlay is visible with its progress bar shown, which
        // is the loading state. The counters are re-baselined so bytes received while detached are
        // not counted in the next sample.
        if (speedTimer == null && getVisibility() == VISIBLE && progressBar.getVisibility() == VISIBLE) {
            lastRxBytes = getTotalRxBytes();
            lastTime = System.currentTimeMillis();
            startSpeedTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpeedTimer();
        // Drops any speed update the timer queued before it was cancelled.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private long getTotalRxBytes() {
        // The result is in kilobytes, so updateSpeed yields KB/s. It is 0 when per-UID statistics
        // are unsupported, though the value returned otherwise is the device-wide total.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private void updateSpeed() {
        rxBytes = getTotalRxBytes();
        currentTime = System.currentTimeMillis();
        // Example: 400 KB received over 800 ms gives 400 * 1000 / 800 = 500 kb/s.
        speed = ((rxBytes - lastRxBytes) * 1000 / (currentTime - lastTime));
        lastTime = currentTime;
        lastRxBytes = rxBytes;
        handler.sendEmptyMessage(0);
    }
}
