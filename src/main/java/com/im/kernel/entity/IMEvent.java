package com.im.kernel.entity;

/**
 * Nested classes here are implicitly public and static.
 */
public interface IMEvent {

    /**
     * Carries no data; posting the type alone is the signal.
     */
    static class SkinChangedeEvent {
    }

    static class RecordsSearchKeywordEvent {
        public String keyword;
        public int page;

        public RecordsSearchKeywordEvent(String keyword, int page) {
            this.keyword = keyword;
            this.page = page;
        }
    }

    /** A group backlog (待办) message arrived for this group. */
    static class ReceivedBackLogMsgEvent {
        public String groupid;

        public ReceivedBackLogMsgEvent(String groupid) {
            this.groupid = groupid;
        }
    }

    /** The system silence state changed (see UserSettingsManager.setSilence). */
    static class SilenceEvent {
    }
}
