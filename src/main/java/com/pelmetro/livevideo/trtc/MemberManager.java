/*
 * A process-wide registry of the meeting-room members and of the host's speaker order. Callers
 * add, remove and update members by user id, and each change that matters posts a RoomEvents event
 * on the default EventBus. Pages read the public lists directly.
 */
package com.pelmetro.livevideo.trtc;

import com.pelmetro.livevideo.model.RoomConfigResponse;
import com.tencent.trtc.TRTCCloudDef;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The members of the meeting room and the speakers' order (the layers the host set); every change
 * is posted on the default EventBus as a RoomEvents event for the pages.
 */
public class MemberManager {
    private static MemberManager instance;

    public final List<RoomMember> members = new ArrayList<>();
    /** The speakers, in layer order. */
    public final List<String> userIds = new ArrayList<>();

    public static synchronized MemberManager getInstance() {
        if (instance == null) instance = new MemberManager();
        return instance;
    }

    /**
     * Adds only unknown ids; an existing member is returned untouched, its streamType included,
     * and no event is posted.
     */
    public RoomMember addMember(String userId, int streamType) {
        RoomMember m = getMemberById(userId);
        if (m == null) {
            m = new RoomMember(userId, streamType);
            members.add(m);
            EventBus.getDefault().post(new RoomEvents.MemberSizeEvent());
        }
        return m;
    }

    public RoomMember addMember(String userId, int streamType, boolean audioOn) {
        RoomMember m = addMember(userId, streamType);
        // The audio flag is set even when the member already existed, unlike the stream type.
        m.enableAudio = audioOn;
        return m;
    }

    public void removeMember(String userId) {
        RoomMember m = getMemberById(userId);
        if (m != null) {
            members.remove(m);
            EventBus.getDefault().post(new RoomEvents.MemberSizeEvent());
        }
    }

    public RoomMember getMember(int position) {
        // Positions out of range, whether negative or past the end, give null instead of throwing.
        return position >= 0 && position < members.size() ? members.get(position) : null;
    }

    public RoomMember getMember(String userId) {
        return getMemberById(userId);
    }

    public RoomMember getMemberById(String userId) {
        // A linear search by exact id; a null userId argument matches no member, because equals is
        // called on the stored id.
        for (RoomMember m : members) if (m.userId.equals(userId)) return m;
        return null;
    }

    /** The host's speaker layout: the speakers become the layers' users, lowest layer first. */
    public void setLayers(List<RoomConfigResponse.LayerInfo> layers) {
        userIds.clear();
        // Sorts a copy by LayerInfo's own ordering, so the caller's list keeps its order; null
        // layers just clear the speakers, and the event is posted either way.
        if (layers != null) {
            List<RoomConfigResponse.LayerInfo> sorted = new ArrayList<>(layers);
            Collections.sort(sorted);
            for (RoomConfigResponse.LayerInfo l : sorted) userIds.add(l.userId);
        }
        EventBus.getDefault().post(new RoomEvents.MemberSizeEvent());
    }

    public void updateUserInfo(String userId, String nickname, String username, String avatar) {
        RoomMember m = getMemberById(userId);
        // Unknown ids are ignored without an event.
        if (m == null) return;
        // An empty or null nickname falls back to username; for example nickname "" and username
        // "u1" give "u1".
        m.userName = nickname != null && nickname.length() > 0 ? nickname : username;
        m.avatar = avatar;
        m.userInfoFetched = true;
        EventBus.getDefault().post(new RoomEvents.MemberInfoEvent(userId));
    }

    public void setAudioState(String userId, boolean on) {
        RoomMember m = getMemberById(userId);
        if (m == null) return;
        m.enableAudio = on;
        EventBus.getDefault().post(new RoomEvents.MicStatusEvent(userId, on));
    }

    public void setVideoState(String userId, boolean on) {
        RoomMember m = getMemberById(userId);
        if (m == null) return;
        m.enableVideo = on;
        EventBus.getDefault().post(new RoomEvents.VideoStatusEvent(userId, on));
    }

    public void updateVolumes(List<TRTCCloudDef.TRTCVolumeInfo> volumes) {
        List<String> changed = new ArrayList<>();
        for (TRTCCloudDef.TRTCVolumeInfo v : volumes) {
            RoomMember m = getMemberById(v.userId);
            // Only real changes count, so a volume report that repeats the stored values posts
            // nothing.
            if (m != null && m.volume != v.volume) {
                m.volume = v.volume;
                changed.add(v.userId);
            }
        }
        if (!changed.isEmpty()) EventBus.getDefault().post(new RoomEvents.MicVolumeEvent(changed));
    }

    /**
     * Clears both lists without posting an event.
     */
    public void release() {
        members.clear();
        userIds.clear();
    }
}
