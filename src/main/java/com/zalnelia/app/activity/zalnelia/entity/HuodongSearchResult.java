/*
 * Serializable flat record for one hot-search activity entry. It holds identifiers, city, sort
 * key, display texts (title, combinedTitle, summary), creation and edit fields, an effective time
 * window and three custom columns. Every field is a String, including the flag-like and time
 * fields, so any parsing or comparison is left to callers.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;

/**
 * 热搜活动返回的数据实体
 */
public class HuodongSearchResult implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 热搜活动对象
     */
        public String id;
        public String cityName;
        public String yywId;
        public String sort;
        /**
         * isColorRed and isDeleted are kept as text, so testing them means comparing strings
         * rather than reading booleans.
         */
        public String isColorRed;
        public String createTime;
        public String creatorEmail;
        public String lastUpdateTime;
        public String lastEditorEmail;
        /**
         * The effective window is two strings, effectiveTime and effectiveEndTime, with no format
         * fixed here.
         */
        public String effectiveTime;
        public String effectiveEndTime;
        public String isDeleted;
        public String combinedTitle;
        public String summary;
        public String title;
        /**
         * The three custom columns carry no fixed meaning within this class.
         */
        public String customColumn3;
        public String customColumn2;
        public String customColumn1;

        @Override
        public String toString() {
                // Prints every field quoted, in declaration order from id to customColumn1; null
                // fields print as null inside the quotes.
                return "HuodongSearchResult{" +
                        "id='" + id + '\'' +
                        ", cityName='" + cityName + '\'' +
                        ", yywId='" + yywId + '\'' +
                        ", sort='" + sort + '\'' +
                        ", isColorRed='" + isColorRed + '\'' +
                        ", createTime='" + createTime + '\'' +
                        ", creatorEmail='" + creatorEmail + '\'' +
                        ", lastUpdateTime='" + lastUpdateTime + '\'' +
                        ", lastEditorEmail='" + lastEditorEmail + '\'' +
                        ", effectiveTime='" + effectiveTime + '\'' +
                        ", effectiveEndTime='" + effectiveEndTime + '\'' +
                        ", isDeleted='" + isDeleted + '\'' +
                        ", combinedTitle='" + combinedTitle + '\'' +
                        ", summary='" + summary + '\'' +
                        ", title='" + title + '\'' +
                        ", customColumn3='" + customColumn3 + '\'' +
                        ", customColumn2='" + customColumn2 + '\'' +
                        ", customColumn1='" + customColumn1 + '\'' +
                        '}';
        }
}
