/*
 * Builds, in code, a translucent control row pinned to the bottom of a full-size frame, and drives
 * it from the MediaPlayerControl passed to setMediaPlayer. The play button toggles between pause
 * and start, and the seek bar maps its 0–1000 range onto the video's duration. show, hide and taps
 * on the frame switch the whole view between visible and gone. Owners hook in through three
 * listeners, for close, long press and play requests. The times refresh only on a play press, on
 * show, or when the owner calls setTextTime, and play and seek do nothing until setMediaPlayer has
 * been called.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * The control bar of the chat's video player: play/pause, elapsed and total time, a seek bar and
 * a close button. A tap on the picture toggles it; a long press asks the owner for its menu.
 */
public class IMMediaController extends FrameLayout implements IMediaController {

    public interface OnCloseListener {
        void onFinish();
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnPlayIconFromOutListener {
        void onClickPlay();
    }

    /**
     * Null until setMediaPlayer is called, and every use checks for it.
     */
    private MediaPlayerControl player;
    private OnCloseListener closeListener;
    private OnLongClickListener longClickListener;
    private OnPlayIconFromOutListener playIconListener;
    private final TextView playButton, currentTime, totalTime, closeButton;
    private final SeekBar seekBar;
    /**
     * Tracks the visibility set by show and hide; the frame tap uses it to choose between them.
     */
    private boolean showing;

    public IMMediaController(Context context) {
        this(context, null);
    }

    public IMMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.argb(120, 0, 0, 0));
        playButton = text(context, "播放");
        currentTime = text(context, "00:00");
        totalTime = text(context, "00:00");
        closeButton = text(context, "关闭");
        seekBar = new SeekBar(context);
        // Progress is in thousandths of the duration, so for example 500 means halfway.
        seekBar.setMax(1000);
        bar.addView(playButton);
        bar.addView(currentTime);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(totalTime);
        bar.addView(closeButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a player the button does nothing, not even a label change.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    // The outside listener is told of the start before player.start is called.
                    if (playIconListener != null) {
                        playIconListener.onClickPlay();
                    }
                    player.start();
                }
                // Refreshes the button label and the times right after the state change.
                update();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onFinish();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek here; setProgress calls from setTextTime arrive with
                // fromUser false and so cause no seek.
                if (fromUser && player != null && player.getDuration() > 0) {
                    // The position is the duration times progress over 1000, multiplied first in
                    // long arithmetic to keep precision. For example, 90000 ms at 250 gives 22500
                    // ms.
                    long pos = player.getDuration() * progress / 1000;
                    player.seekTo(pos);
                    setTextTime(pos, player.getDuration());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while paused also notifies the play listener, without starting playback
                // itself.
                if (playIconListener != null && player != null && !player.isPlaying()) {
                    playIconListener.onClickPlay();
                }
                if (showing) {
                    hide();
                } else {
                    show();
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onLongClick();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setPadding(16, 16, 16, 16);
        return t;
    }

    public void setmCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setmLongClick(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnPlayIconFromOutListener(OnPlayIconFromOutListener listener) {
        playIconListener = listener;
    }

    /** Puts the bar over the given view (inside it when it is a container, else beside it). */
    public void setAnchorView(View anchor) {
        // The view is added only once: a second call, or a call with a null anchor, does nothing.
        if (getParent() != null || anchor == null) {
            return;
        }
        // For a non-container anchor, its parent is used, so the bar covers that parent at full
        // size.
        ViewGroup host = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        if (host != null) {
            host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setTextTime(long current, long total) {
        currentTime.setText(format(current));
        totalTime.setText(format(total));
        // Maps the time onto the 0–1000 scale; a total of zero or less shows 0.
        seekBar.setProgress(total > 0 ? (int) (current * 1000 / total) : 0);
    }

    public void initProgress() {
        seekBar.setProgress(0);
        currentTime.setText(format(0));
        // Resets only the elapsed time and the button label; the total time text stays as it was.
        playButton.setText("播放");
    }

    private static String format(long ms) {
        // Formats the time as minutes and whole seconds. Minutes are not capped at 60, so 3725000
        // ms shows 62:05.
        long s = ms / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }

    private void update() {
        if (player != null) {
            // The label shows the action a press will take: pause while playing, play otherwise.
            playButton.setText(player.isPlaying() ? "暂停" : "播放");
            setTextTime(player.getCurrentPosition(), player.getDuration());
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // Only stores the reference; the labels stay as they are until the next update, such as
        // from show.
        this.player = player;
    }

    @Override
    public void show() {
        showing = true;
        // Becoming visible refreshes the label and times from the player, so the bar is current
        // when it appears.
        setVisibility(VISIBLE);
        update();
    }

    @Override
    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
