/*
 * Receives NRtc engine events for a call and acts on the few that change call state, logging the
 * arguments of every callback through IMUtilsLog. Call established, user joined and user left are
 * broadcast again as RTCStateManager codes. For a multi-person voice call, the current RtcEntity
 * held by RTCStateManager keeps the member list: a joining user is marked with state 1, and a
 * leaving user is removed from it. When only the local user remains, the call is ended. Both frame
 * filters return false and leave the frame as it is.
 */
package com.pelmetro.im.rtc_lib.listener;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.im.core.utils.IMUtilsLog;
import com.netease.nrtc.sdk.NRtcCallbackEx;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

/**
 * 回调实例
 */
public class INRtcCallback implements NRtcCallbackEx {

    @Override
    public void onAVRecordingCompletion(long channelId, String filePath) {
        IMUtilsLog.e("NRtcCallbackEx", "onAVRecordingCompletion=====l===" + channelId + "=======s===" + filePath);
    }

    @Override
    public void onAudioRecordingCompletion(String s) {
        IMUtilsLog.e("NRtcCallbackEx", "onAVRecordingCompletion=======s===" + s);
    }

    @Override
    public void onLowStorageSpaceWarning(long l) {
        IMUtilsLog.e("NRtcCallbackEx", "onLowStorageSpaceWarning=====l===" + l);
    }

    @Override
    public void onTakeSnapshotResult(long channelId, boolean b, String s) {
        IMUtilsLog.e("NRtcCallbackEx", "onTakeSnapshotResult=====l===" + channelId + "=======b===" + b + "=======s===" + s);
    }

    /**
     * Returns false for every audio frame without inspecting it.
     */
    @Override
    public boolean onAudioFrameFilter(AudioFrame audioFrame) {
        return false;
    }

    @Override
    public void onJoinedChannel(long l, String s, String s1, int i) {
        IMUtilsLog.e("NRtcCallbackEx", "onJoinedChannel=====l===" + l + "=======s===" + s + "=======s1===" + s1 + "=======i===" + i);
    }

    @Override
    public void onLeftChannel(SessionStats sessionStats) {
        IMUtilsLog.e("NRtcCallbackEx", "onLeftChannel====sessionStats" + sessionStats);

    }

    @Override
    public void onError(int i, int i1) {
        IMUtilsLog.e("NRtcCallbackEx", "onError=======i===" + i + "=======i1===" + i1);
    }

    @Override
    public void onDeviceEvent(int i, String s) {
        IMUtilsLog.e("NRtcCallbackEx", "onDeviceEvent=======i===" + i + "=======s===" + s);

    }

    @Override
    public void onVideoCapturerStarted(boolean success) {
        IMUtilsLog.e("NRtcCallbackEx", "onVideoCapturerStarted=======b===" + success);
    }

    @Override
    public void onVideoCapturerStopped() {
        IMUtilsLog.e("NRtcCallbackEx", "onVideoCapturerStopped");
    }

    @Override
    public void onCallEstablished() {
        IMUtilsLog.e("NRtcCallbackEx", "onCallEstablished");
        // RTCStateManager's notifyObservers sets the changed flag first, so every observer
        // receives this code as the notify argument.
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_CALL_ESTABLISHED);
    }

    @Override
    public void onUserJoined(long accId) {
        IMUtilsLog.e("NRtcCallbackEx", "onUserJoined=====l===" + accId);
        // The joined code is sent for every call type before the type check below; only the member
        // bookkeeping is limited to multi-person voice.
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_CALL_OTHER_JOINED);
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        // 仅多人语音通话需要更新成员状态
        if (rtcEntity == null || rtcEntity.type != 2) {
            return;
        }
        // Linear scan by uid; only the first member with this uid is updated, and a uid that is
        // not in the list changes no member.
        for (int i = 0; i < rtcEntity.members.size(); i++) {
            if (accId == rtcEntity.members.get(i).uid) {
                // State 1 marks a member who has joined, and the member object itself is passed to
                // observers under the memberStateChanged command.
                rtcEntity.members.get(i).state = 1;
                RTCMultiMemberStateChangedObservable.getInstance().memberStateChanged(rtcEntity.members.get(i));
                break;
            }
        }
        // The multiacanswer message is sent for every type 2 join, whether or not a member matched
        // the uid.
        OtherMessageObservable.getInstance().notifyObservers("multiacanswer");
    }

    @Override
    public void onUserLeft(long accId, RtcStats rtcStats, int i1) {
        IMUtilsLog.e("NRtcCallbackEx", "onUserLeft=====l===" + accId + "=======i===" + i1 + "=======rtcStats===" + rtcStats);
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_CALL_OTHER_LEFT);
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        // 仅多人语音通话需要更新成员列表
        if (rtcEntity == null || rtcEntity.type != 2) {
            return;
        }

        // -1 means no member had this uid, and in that case nothing is removed or announced.
        int index = -1;
        for (int i = 0; i < rtcEntity.members.size(); i++) {
            if (accId == rtcEntity.members.get(i).uid) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Observers get the deleteMember event while the member is still in the list; the
            // removal follows right after.
            RTCMultiMemberStateChangedObservable.getInstance().deleteMember(rtcEntity.members.get(index));
            rtcEntity.members.remove(index);
        }


        // 发现就自己时，和对方都退出该次RTC
        if (rtcEntity.members != null && rtcEntity.members.size() == 1 && rtcEntity.members.get(0).username.equals(RTC.getInstance().getUser().getImUsername())) {
            OtherMessageObservable.getInstance().notifyObservers("multiachangup");
            RTCStateManager.getInstance().setOutRTC();

        }
    }

    @Override
    public void onNetworkQuality(long l, int i, NetStats netStats) {
        IMUtilsLog.e("NRtcCallbackEx", "onNetworkQuality=====l===" + l + "=======i===" + i + "=======netStats===" + netStats);
    }

    @Override
    public void onUserMuteAudio(long l, boolean b) {
        IMUtilsLog.e("NRtcCallbackEx", "onUserMuteAudio=====l===" + l + "=======b===" + b);
    }

    @Override
    public void onUserMuteVideo(long l, boolean b) {
        IMUtilsLog.e("NRtcCallbackEx", "onUserMuteVideo=====l===" + l + "=======b===" + b);
    }

    @Override
    public void onUserEnableVideo(long l, boolean b) {
        IMUtilsLog.e("NRtcCallbackEx", "onUserEnableVideo=====l===" + l + "=======b===" + b);
    }

    @Override
    public void onConnectionTypeChanged(int i) {
        IMUtilsLog.e("NRtcCallbackEx", "onConnectionTypeChanged=======i===" + i);
    }

    @Override
    public void onFirstVideoFrameAvailable(long l) {
        IMUtilsLog.e("NRtcCallbackEx", "onFirstVideoFrameAvailable=====l===" + l);
    }

    @Override
    public void onVideoFpsReported(long l, int i) {
        IMUtilsLog.e("NRtcCallbackEx", "onVideoFpsReported=====l===" + l + "=======i===" + i);
    }

    @Override
    public void onFirstVideoFrameRendered(long l) {
        IMUtilsLog.e("NRtcCallbackEx", "onFirstVideoFrameRendered=====l===" + l);
    }

    @Override
    public void onVideoFrameResolutionChanged(long l, int i, int i1, int i2) {
        IMUtilsLog.e("NRtcCallbackEx", "onVideoFrameResolutionChanged=====l===" + l + "=======i===" + i + "=======i1===" + i1 + "=======i2===" + i2);
    }

    @Override
    public boolean onVideoFrameFilter(VideoFrame videoFrame, boolean b) {
        IMUtilsLog.e("NRtcCallbackEx", "onVideoFrameFilter=======b===" + b + "=======videoFrame===" + videoFrame);
        // Returns false for every video frame after logging it.
        return false;
    }

    @Override
    public void onAudioDeviceChanged(int i) {
        IMUtilsLog.e("NRtcCallbackEx", "onAudioDeviceChanged=======i===" + i);
    }

    @Override
    public void onReportSpeaker(int i, long[] longs, int[] ints, int i1) {
        // Only the two int arguments are logged; the two arrays are not printed.
        IMUtilsLog.e("NRtcCallbackEx", "onReportSpeaker=======i===" + i + "=======i1===" + i1);
    }

    @Override
    public void onSessionStats(SessionStats sessionStats) {
        IMUtilsLog.e("NRtcCallbackEx", "onSessionStats=======sessionStats===" + sessionStats);

    }

    @Override
    public void onLiveEvent(int i) {
        IMUtilsLog.e("NRtcCallbackEx", "onLiveEvent=======i===" + i);

    }

    @Override
    public void onAudioMixingProgressUpdated(long l, long l1) {
        IMUtilsLog.e("NRtcCallbackEx", "onAudioMixingProgressUpdated=====l===" + l + "=======l1===" + l1);
    }
}
