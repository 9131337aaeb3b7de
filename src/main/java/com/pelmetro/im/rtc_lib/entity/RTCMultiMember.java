/*
 * Describes one call participant by username, nickname and avatar. State, uid and the business
 * fields are set only by direct assignment.
 */
package com.pelmetro.im.rtc_lib.entity;

/* 多人RTC成員會直接使用的類別 */
public class RTCMultiMember implements java.io.Serializable {
    public String username; // 會員多人呼叫，成員名單的username
	public String nickname;//用户昵称
	public String avatar;
	/**
	 * 0-未应答，1-已略过，2-已接听，3-自己，4-未推送
	 * */
	public int state;
	public int uid;
	public String businessId;
	public String businessType;

	public  RTCMultiMember (){

	}

	/**
	 * Copies OtherSide's logo, name and id into avatar, nickname and username.
	 */
	public RTCMultiMember (OtherSide otherSide){
		this.avatar = otherSide.logo;
    	this.nickname = otherSide.name;
    	this.username = otherSide.id;
	}

	public RTCMultiMember (String username,String nickname,String avatar){
		this.username = username;
		this.nickname = nickname;
		this.avatar = avatar;
	}
	
}
