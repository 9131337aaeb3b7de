/*
 * Callbacks from the live room to the anchor's screen, plus one callback interface per request.
 * MLVBLiveRoom calls only onPushEvent and onQuitRoomPK on this listener. Its login, room creation
 * and PK requests answer through a Handler on the main looper.
 */
package com.welvitra;

import android.os.Bundle;

import com.welvitra.roomutil.commondef.AnchorInfo;
import com.welvitra.roomutil.commondef.AudienceInfo;

/** What the live room tells the anchor's screen, and the callbacks of its requests. */
public interface IMLVBLiveRoomListener {
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    /** An event of the anchor's own push (TXLiveConstants.PUSH_*). */
    void onPushEvent(int event, Bundle param);

    void onRoomDestroy(String roomID);

    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    /** Another anchor asks whether this one is in a PK. */
    void onRequestRoomPKState(AnchorInfo anchorInfo);

    /**
     * dealPKState sends this with only userID and accelerateURL filled in.
     */
    void onQuitRoomPK(AnchorInfo anchorInfo);

    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    interface LoginCallback {
        /**
         * login reports -1 here when the login info or its userID is null.
         */
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface CreateRoomCallback {
        void onError(int errCode, String errInfo);

        /**
         * createRoom passes back the roomID it was given; onError gets the result of startPusher,
         * or -1 when no push address was set.
         */
        void onSuccess(String roomID);
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface RequestRoomPKCallback {
        void onAccept(AnchorInfo anchorInfo);

        void onReject(String reason);

        void onTimeOut();

        void onError(int errCode, String errInfo);
    }

    interface QuitRoomPKCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * startRemoteView maps PLAY_EVT_PLAY_BEGIN to onBegin, negative events and a failed startPlay
     * to onError, and every other event to onEvent.
     */
    interface PlayCallback {
        void onBegin();

        void onError(int errCode, String errInfo);

        void onEvent(int event, Bundle param);
    }
}
