/*
 * Shows one of four states over the video by toggling a progress bar, a status text and a reload
 * text inside an inflated layout; each show method also makes the whole layer visible, and
 * hideStateView hides it again. Only the reload text takes clicks, so the listener can fire only
 * in the failed and reconnect states, where that text is visible.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

/**
 * The state layer over the live video: loading, load failed (tap "重新加载" to retry),
 * reconnecting after a broken stream, and live ended.
 */
public class LiveStateView extends RelativeLayout {
    private ProgressBar progress;
    private TextView stateText;
    private TextView reloadText;

    public LiveStateView(Context context) {
        super(context);
        init(context);
    }

    public LiveStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view lets the following findViewById calls find the children; every
        // show method depends on these three fields being set here.
        LayoutInflater.from(context).inflate(R.layout.live_view_state, this, true);
        progress = findViewById(R.id.pb_state);
        stateText = findViewById(R.id.tv_state);
        reloadText = findViewById(R.id.tv_reload);
    }

    /** true: loading; false: the load failed and the reload button shows. */
    public void setStateViewLoading(boolean loading) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        stateText.setText(loading ? "加载中..." : "加载失败");
        reloadText.setVisibility(loading ? GONE : VISIBLE);
    }

    public void showReconnect() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        stateText.setText("网络不给力，请重新加载");
        reloadText.setVisibility(VISIBLE);
    }

    public void showEndState() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        stateText.setText("直播已结束");
        reloadText.setVisibility(GONE);
    }

    public void hideStateView() {
        setVisibility(GONE);
    }

    /**
     * The listener replaces any earlier one on the reload text, and the state methods never change
     * it.
     */
    public void setStateViewClickListener(View.OnClickListener listener) {
        reloadText.setOnClickListener(listener);
    }
}
