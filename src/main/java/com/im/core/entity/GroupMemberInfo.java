/*
 * One member's record within a group: member name, rv timestamp, role, card name, join time, group
 * id and removal flag.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * @Description:群成员内容实体
 */
public class GroupMemberInfo implements Serializable {

    private static final long serialVersionUID = -3550804067638267268L;
    public String member;
    public long rv;
    public String role;
    public String cardname;
    public String addtime;
    public String groupid;
    public int isdelete;
}
