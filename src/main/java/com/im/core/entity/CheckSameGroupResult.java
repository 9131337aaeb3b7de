/*
 * Serializable reply listing groups as SameGroup entries. Each entry has numeric role, isdelete,
 * total, rv and reportentrance values, and keeps its remaining fields as strings.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckSameGroupResult implements Serializable {

	private static final long serialVersionUID = -4663504262211916437L;

	public String command;

	public int ret_code;

	public String msg;

	public ArrayList<SameGroup> data;

	/**
	 * SameGroup is a non-static inner class, so serializing an entry also serializes its enclosing
	 * CheckSameGroupResult, which is Serializable as well.
	 */
	public class SameGroup implements Serializable{

		private static final long serialVersionUID = -5687096767225914287L;

		public String groupid;

		public String groupname;

		public String lastmessage;

		public String lastmessagetime;

		public int role;

		public String username;

		public String createtime;

		public int isdelete;

		public String type;

		public String feature;

		public int total;

		public int rv;

		public String addtime;

		public String limit;

		public String delflag;

		public String pic;

		public String pic_status;

		public int reportentrance;

	}
}
