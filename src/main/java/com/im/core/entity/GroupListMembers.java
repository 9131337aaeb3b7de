/*
 * Pairs a group id with its member list, one entry per group in a member list response.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description:群成员列表实体
 */
public class GroupListMembers implements Serializable {

    private static final long serialVersionUID = -7232420256897460120L;
    public String groupid;
    public ArrayList<GroupMemberInfo> userlist;
}
