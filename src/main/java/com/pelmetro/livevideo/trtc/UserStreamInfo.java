package com.pelmetro.livevideo.trtc;

/** Which stream (0 big, 1 small, 2 sub) of a user is shown. */
public class UserStreamInfo {
    public final String userId;
    public final int streamType;

    public UserStreamInfo(String userId, int streamType) {
        this.userId = userId;
        this.streamType = streamType;
    }
}
