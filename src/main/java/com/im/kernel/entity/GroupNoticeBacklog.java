package com.im.kernel.entity;

import java.io.Serializable;

/**
 * The msgContent of a group backlog (to-do) notice: the id of the backlog it refers to.
 */
public class GroupNoticeBacklog implements Serializable {
    private static final long serialVersionUID = 1L;
    public String backlogId;
}
