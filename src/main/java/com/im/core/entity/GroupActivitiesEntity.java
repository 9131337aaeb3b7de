/*
 * Response envelope for a group activities query whose data is a list of GroupActivity entries,
 * each a title, description, link and type kept as strings.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupActivitiesEntity implements Serializable{
    private static final long serialVersionUID = 5618943728875040081L;
    public String command;
    public int ret_code;
    public String msg;
    public ArrayList<GroupActivity> data;

    /**
     * Declared static, so entries can be created without an enclosing GroupActivitiesEntity
     * instance.
     */
    public static class GroupActivity implements Serializable{
        /**
         * 标题
         */
        public String title;
        /**
         * 描述
         */
        public String desc;
        /**
         * 链接
         */
        public String url;
        /**
         * 类型
         */
        public String type;
    }
}
