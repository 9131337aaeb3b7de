/*
 * Serializable group to-do record: group, id, operator, creator, total and completed counts, and
 * complete and status fields.
 */
package com.im.core.entity;

import java.io.Serializable;

public class IMBacklogEntity implements Serializable{
	private static final long serialVersionUID = 5146693422121382980L;
	public String groupid;
	public String id;
	public String operator;
	public String noticeCreator;
	public int total;
	public int completeCount;
	public int complete;
	public int status;
}
