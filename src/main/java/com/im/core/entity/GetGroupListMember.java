/*
 * Response envelope for a group member query, carrying command, return code, message and one
 * GroupListMembers entry per group.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description:查询群成员列表实体
 */
public class GetGroupListMember implements Serializable {

    private static final long serialVersionUID = -7632016333004859132L;
    public String command;
    public int ret_code;
    public String msg;
    public ArrayList<GroupListMembers> data;
}
