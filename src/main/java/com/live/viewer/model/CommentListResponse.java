/*
 * Serializable code, message and list of CommentItem records holding id, zhiboid, userid and
 * createtime; CommentItem is an inner class, so each instance is bound to an enclosing response.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

public class CommentListResponse implements Serializable {
    public String code;
    public String message;
    public List<CommentItem> dataList;

    public class CommentItem implements Serializable {
        public String id;
        public String zhiboid;
        public String userid;
        public String createtime;
    }
}
