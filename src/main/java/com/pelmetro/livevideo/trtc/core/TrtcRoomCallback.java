/*
 * Declares the room events a listener receives, one method per event, carrying the user id, stream
 * type, availability flag, volume, quality or error details the SDK reports. An implementer must
 * supply every method, even for events it ignores.
 */
package com.pelmetro.livevideo.trtc.core;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/** What the meeting room reports (forwarded from TRTCCloudListener by TrtcCloud). */
public interface TrtcRoomCallback {
    void onEnterRoom(long elapsed);

    void onExitRoom(int reason);

    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onUserEnter(String userId);

    void onUserExit(String userId, int reason);

    /**
     * A false value means the user stopped sending this stream; views showing it stay attached
     * until they are stopped.
     */
    void onUserVideoAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    /** 0 lost, 1 reconnecting, 2 recovered. */
    void onConnectionState(int state, int errorCode);

    void onWarning(int warningCode, String warningMsg);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    /**
     * streamType says which of the user's streams produced the frame; width and height give that
     * frame's size in pixels.
     */
    void onFirstFrame(String userId, int streamType, int width, int height);

    void onRecvSei(String userId, int streamType, int payloadType, byte[] data);

    void onCustomMessage(String userId, int cmdID, String message);

    void onRecvCustom(String userId, byte[] customMessage);
}
