/*
 * Response envelope for a page of hot comments: code, message and timestamp, with the paging
 * details and the comments under data.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 热评数据实体
 */
public class HotCommentInfo implements Serializable{

    /**
     * code : 1
     * message : 提交成功
     * data : {"total":"0","pagesize":"0","page":"0"}
     */
    private static final long serialVersionUID = 1L;
    public String code;
    public String message;
    public String timestamp;
    public HotCommentInfoData data;

    /**
     * Skips data, so the logged output shows only the envelope fields.
     */
    @Override
    public String toString() {
        return "HotCommentInfo{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing HotCommentInfo; total is an
     * int while page and pagesize stay strings.
     */
    public class HotCommentInfoData implements Serializable{
        /**
         * total : 0
         * pagesize : 0
         * page : 0
         */

        public int total;
        public String pagesize;
        public String page;
        /**
         * Holds the HotComment items for this page.
         */
        public List<HotComment> list;

        @Override
        public String toString() {
            // Leaves out list and prints only the paging fields.
            return "HotCommentInfoData{" +
                    "total='" + total + '\'' +
                    ", pagesize='" + pagesize + '\'' +
                    ", page='" + page + '\'' +
                    '}';
        }
    }
}
