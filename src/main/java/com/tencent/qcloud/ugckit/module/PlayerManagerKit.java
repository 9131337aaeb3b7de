/*
 * Starts, stops and seeks the preview of the editor that VideoEditerSDK holds, registers itself as
 * that editor's preview listener, and relays progress and finish to a single OnPreviewListener.
 * stateMark gates startPlay: stopPlay and onPreviewFinished set it, and a start clears it, so a
 * second startPlay with no stop or finish in between does nothing. When no editor is open every
 * call is skipped, but stopPlay still sets stateMark.
 */
package com.tencent.qcloud.ugckit.module;

import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.ugc.TXVideoEditer;

/**
 * Plays the edited video's preview (milliseconds) and passes its progress and end to one listener. stateMark is set
 * by a panel that wants playback to (re)start.
 */
public class PlayerManagerKit implements TXVideoEditer.TXVideoPreviewListener {
    public interface OnPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinish();
    }

    private static PlayerManagerKit instance;
    /**
     * Starts false, so startPlay does nothing until something sets this flag.
     */
    public boolean stateMark;
    private OnPreviewListener previewListener;

    public static synchronized PlayerManagerKit getInstance() {
        if (instance == null) {
            instance = new PlayerManagerKit();
        }
        return instance;
    }

    public void startPlay(long startTime, long endTime) {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer != null && stateMark) {
            editer.setTXVideoPreviewListener(this);
            editer.startPlayFromTime(startTime, endTime);
            stateMark = false;
        }
    }

    public void stopPlay() {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer != null) {
            editer.stopPlay();
        }
        stateMark = true;
    }

    public void previewAtTime(long time) {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer != null) {
            editer.previewAtTime(time);
        }
    }

    /**
     * Replaces any earlier listener, because only one receives the relayed events.
     */
    public void addOnPreviewLitener(OnPreviewListener listener) {
        previewListener = listener;
    }

    public void removePreviewListener() {
        previewListener = null;
    }

    @Override
    public void onPreviewProgress(int time) {
        if (previewListener != null) {
            previewListener.onPreviewProgress(time);
        }
    }

    @Override
    public void onPreviewFinished() {
        // This is set before the relay so that a listener that restarts playback from
        // onPreviewFinish passes the stateMark check.
        stateMark = true;
        if (previewListener != null) {
            previewListener.onPreviewFinish();
        }
    }
}
