/*
 * Response envelope for fetching offline messages; data holds the raw messages as strings, a
 * cursor and a total.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description:获取离线消息，返回数据类
 */
public class OfflineMessageResult implements Serializable {

    private static final long serialVersionUID = 2220051132619863010L;

    public String command;
    public int ret_code;
    public String msg;
    public OfflineMessage data;

    /**
     * Declared as an inner, non-static class, so each instance holds a reference to an enclosing
     * OfflineMessageResult.
     */
    public class OfflineMessage implements Serializable {
        private static final long serialVersionUID = -4360846055889386107L;

        public ArrayList<String> message;
        public long cursor;
        public int total;
    }

}
