package com.pelmetro.livevideo.trtc;

/** A member of the meeting room as the pages show it. */
public class RoomMember {
    public String userId;
    public String userName;
    public String avatar;
    public int streamType;
    public int volume;
    public boolean enableAudio;
    public boolean enableVideo;
    /** True once getUserInfoList answered for this member. */
    public boolean userInfoFetched;

    public RoomMember(String userId, int streamType) {
        this.userId = userId;
        this.streamType = streamType;
    }
}
