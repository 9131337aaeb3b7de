/*
 * Holds the live state of one call: type, members, room, caller, current phase, start time, and
 * the mic, speaker and layout toggles. The constructors fix the type and member list. isCurrentRTC
 * matches an incoming RTCMessage against this call by type and room id.
 */
package com.pelmetro.im.rtc_lib.entity;

import com.pelmetro.im.rtc_lib.helper.ChannelHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通话实体，单人，多人以此实体为主
 */
public class RtcEntity implements Serializable {
	/**
	 * 1-单人，2-多人，3-语音多人
	 */
	public int type;
	public ArrayList<RTCMultiMember> members;
	public String groupid;
	public String roomid;
	public String invitor;
	public String token;
	public long userid;
	/**
	 * 网易的工具类
	 */
	public ChannelHelper helper;
	/**
	 * 1-callout呼出，2-callin呼入，3-talking通话中
	 */
	public int currentState;
	public static final int STATE_CALLOUT = 1;
	public static final int STATE_CALLIN = 2;
	public static final int STATE_TALKING = 3;
	/**
	 * 通话開始
	 */
	public long talkStartTime = 0;
	/**
	 * 话筒
	 */
	public boolean enableMic = true;
	/**
	 * 扬声器：默认关
	 */
	public boolean enableSpeaker = false;
	/**
	 * 视频布局转换：默认大屏为对方，左下角为本地
	 */
	public boolean videoLayoutChanged = false;
	
	/**
	 * 多人构造方法
	 * @param members
	 * @param roomid
	 * @param state
	 * @param invitor
	 * @param groupid
	 */
	public RtcEntity (ArrayList<RTCMultiMember> members, String roomid, int state, String invitor, String groupid) {
		// Keeps the caller's list as it is, so later changes to that list show up here.
		this.type = 2;
		this.members = members;
		this.roomid = roomid;
		this.groupid = groupid;
		this.currentState = state;
		this.invitor = invitor;
	}
	
	/**
	 * 单人构造方法
	 * @param member
	 * @param roomid
	 * @param state
	 * @param invitor
	 */
	public RtcEntity (RTCMultiMember member, String roomid, int state, String invitor) {
		// Wraps the single member in a new list, so code that reads members works the same for
		// one-to-one and group calls. groupid stays null.
		this.type = 1;
		this.members = new ArrayList<RTCMultiMember>();
		members.add(member);
		this.roomid = roomid;
		this.currentState = state;
		this.invitor = invitor;
	}

	/**
	 * 指定类型的单成员构造方法
	 * @param member
	 * @param roomid
	 * @param state
	 * @param invitor
	 * @param type
	 */
	public RtcEntity (RTCMultiMember member, String roomid, int state, String invitor, int type) {
		// Lets a single-member call carry another type, for example 3 for multi-person voice.
		this.type = type;
		this.members = new ArrayList<RTCMultiMember>();
		members.add(member);
		this.roomid = roomid;
		this.currentState = state;
		this.invitor = invitor;
	}

	public synchronized boolean isCurrentRTC (RTCMessage message, int type) {
		// A message whose roomid is null throws NullPointerException, while a null roomid on this
		// call just gives false. Example: a message for room "r1" checked with type 2 matches only
		// a type-2 call whose roomid is "r1".
		if (this.type == type && message.roomid.equals(this.roomid)) {
			return true;
		}
		return false;
	}
}
