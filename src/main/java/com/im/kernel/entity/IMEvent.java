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

}
