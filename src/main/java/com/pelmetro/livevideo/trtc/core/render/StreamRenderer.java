/*
 * Starts and stops remote video through the TRTCCloud it is given. It keeps a set of
 * "userId/streamType" keys for the views it started, so later stops and per-user removal reach the
 * SDK only for views that are running.
 */
package com.pelmetro.livevideo.trtc.core.render;

import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.util.HashSet;
import java.util.Set;

/** Shows the other members' streams in their views; remembers which users it shows. */
public class StreamRenderer {
    public interface SnapshotCallback {
        void onSnapshot(Bitmap bitmap);
    }

    private final TRTCCloud cloud;
    private final SnapshotCallback snapshotCallback;
    private final Set<String> users = new HashSet<>();
    private String selfUserId;

    public StreamRenderer(TRTCCloud cloud, SnapshotCallback snapshotCallback, boolean mirror) {
        this.cloud = cloud;
        this.snapshotCallback = snapshotCallback;
    }

    /** The local user, whose stream is not played back here. */
    public void bindUser(String userId) {
        selfUserId = userId;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        // Requests for the bound local user are ignored, so bindUser must run before this skip
        // takes effect; userId must not be null.
        if (userId.equals(selfUserId)) return;
        cloud.startRemoteView(userId, streamType, view);
        users.add(userId + "/" + streamType);
    }

    public void stopRemoteView(String userId, int streamType) {
        if (users.remove(userId + "/" + streamType)) cloud.stopRemoteView(userId, streamType);
    }

    public void removeUser(String userId) {
        // Tries stream types 0 through 2 in turn; stopRemoteView skips any type that has no key in
        // the set.
        for (int type = 0; type <= 2; type++) stopRemoteView(userId, type);
    }

    public void release() {
        cloud.stopAllRemoteView();
        users.clear();
    }
}
