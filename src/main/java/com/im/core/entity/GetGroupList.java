/*
 * Response envelope for a group list query: command name, return code, message text, and a list of
 * GroupInfo records.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description:查询群列表实体
 */
public class GetGroupList implements Serializable {
    private static final long serialVersionUID = -748836233011742791L;
    public String command;
    public int ret_code;
    public String msg;
    public ArrayList<GroupInfo> data;
}
