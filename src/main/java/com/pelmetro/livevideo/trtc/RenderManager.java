/*
 * Routes video rendering for room participants: an id equal to the logged-in user's id opens the
 * camera preview on the TrtcCloud, and any other id goes to the StreamRenderer. One lazily created
 * instance holds both collaborators. init must supply them before startRender or stopRender is
 * called, because both methods dereference them.
 */
package com.pelmetro.livevideo.trtc;

import android.util.Log;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.trtc.core.TrtcCloud;
import com.pelmetro.livevideo.trtc.core.render.StreamRenderer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class RenderManager {

    private static RenderManager instance;

    private TrtcCloud cloud;

    private StreamRenderer streamRenderer;

    public static RenderManager getInstance() {
        if (instance == null) {
            synchronized (RenderManager.class) {
                if (instance == null) {
                    instance = new RenderManager();
                }
            }
        }
        return instance;
    }

    private RenderManager() {

    }

    /**
     * Stores the two collaborators and registers the logged-in user's id with the cloud as a
     * UserStreamInfo; calling it again replaces both references.
     */
    public void init(TrtcCloud tRTCCloud, StreamRenderer trtcStreamRenderer) {
        cloud = tRTCCloud;
        streamRenderer = trtcStreamRenderer;
        cloud.setUserStreamInfo(new UserStreamInfo(LiveManager.getInstance().getUserInfo().userid, 0));
    }

    public void startRender(String userId, int streamType, TXCloudVideoView videoView, boolean aiIsSpeaking) {
        Log.e("wahaha", "=== startRender === " + userId + "," + streamType);
        //本地画面
        if (userId.equals(LiveManager.getInstance().getUserInfo().userid)) {
            cloud.setLocalView(videoView, aiIsSpeaking);
            cloud.startLocalPreview();
            //设置本地静音
            RoomMember member = MemberManager.getInstance().getMemberById(userId);
            // Audio stays muted unless the member list has this user with enableAudio set, so a
            // user who is not yet in the list previews silently.
            if (member != null && member.enableAudio) {
                cloud.muteLocalAudio(false);
            } else {
                cloud.muteLocalAudio(true);
            }
        } else {//远端视频
            streamRenderer.startRemoteView(userId, streamType, videoView);
        }
    }

    public void stopRender(String userId, int streamType) {
        Log.e("wahaha", "=== stopRender === " + userId + "," + streamType);
        // A local id falls through with no action, so the camera preview started by startRender
        // keeps running.
        if (!userId.equals(LiveManager.getInstance().getUserInfo().userid)) {
            //远端视频
            streamRenderer.stopRemoteView(userId, streamType);
        }
    }
}
