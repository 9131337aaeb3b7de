/*
 * Callback contract for player events: start, prepare, buffering percent, error codes, completion,
 * pause, resume and stop, plus mute, screen and orientation changes and a final release.
 */
package com.live.viewer.model;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerListener {
    void onStart();

    void onPrepared(IMediaPlayer mp);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onError(IMediaPlayer mp, int what, int extra);

    void setMuted(boolean mute);

    void onScreenChanged(boolean isFullScreen, int orientation);

    void onPause();

    void onCompletion(IMediaPlayer mp);

    void onResume();

    void onStop();

    /**
     * 销毁释放
     */
    void onRelease();
}
