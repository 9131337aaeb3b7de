/*
 * Payload classes posted on EventBus and received by the member and speaker fragments. Each
 * payload names the user it concerns, and the subscribers use that id to find the tile showing
 * that user.
 */
package com.pelmetro.livevideo.trtc;

import java.util.List;

public interface RoomEvents {

    public class MemberInfoEvent {
        public MemberInfoEvent(String userId) {
            this.userId = userId;
        }

        public String userId;
    }

    /**
     * Carries no data; a receiver recounts members itself from MemberManager.
     */
    public class MemberSizeEvent {
    }

    public class MicVolumeEvent {
        /**
         * Holds several ids so one event can refresh the volume icons of many users.
         */
        public MicVolumeEvent(List<String> userIds) {
            this.userIds = userIds;
        }

        public List<String> userIds;
    }

    public class MicStatusEvent {

        public MicStatusEvent(String userId, boolean micOn) {
            this.userId = userId;
            this.micOn = micOn;
        }

        public String userId;
        public boolean micOn;
    }

    public class VideoStatusEvent {

        public VideoStatusEvent(String userId, boolean videoOn) {
            this.userId = userId;
            this.videoOn = videoOn;
        }

        public String userId;
        public boolean videoOn;
    }
}
