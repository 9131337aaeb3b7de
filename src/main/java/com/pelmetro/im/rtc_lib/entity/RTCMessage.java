/*
 * Plain serializable record of a call push: who started the call, its room and group, the
 * duration, the end status, the remaining count (busy case only) and the member list.
 */
package com.pelmetro.im.rtc_lib.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RTCMessage implements Serializable {

	public String invitor;//主要RTC发起人
	public String roomid;
	public String groupid;
	public String timelong;//通话时长
	public String status;//拒绝、对方忙、超时、正常挂断 ,推送时的一种情况
	public int remainingNum;//剩余人次，对方忙时才有
	public ArrayList<RTCMultiMember> members;
	public int state = 0;//0-通话中不允许再通话，1-继续推送给后台再调用RTC
	
	public static final String STATUS_HANGUP = "hangup";//正常挂断
	public static final String STATUS_TIMEOUT = "timeout";//超时
	public static final String STATUS_BUSY = "busy";//对方忙
}
