/*
 * Serializable record of one live broadcast's details. Most fields are Strings, but a few ids,
 * counts and the screen type are numeric, as noted on those fields.
 */
package com.live.viewer.model;

import java.io.Serializable;

//直播信息
public class LiveDetail2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public String zhiboid;
	public String groupid;
	public String chatroomid;
	public String channelname;
	/**
	 * Held as an int, while createuserid, updateuserid and the assistant ids are Strings.
	 */
	public int hostuserid;
	public String livestatus;
	public String publish;
	public String hostnickname;
	public String starttime;
	public String endtime;
	public String cityid;
	public String cityname;
	public String ifimcheck;
	public String loginrequired;       // 是否需要登录才可以观看
	public String tagids;
	public String multitype;           // 播放权限
	public int columnid;               // 部落ID' ,
	public String hostusername;        // 主播用户名',
	public String liveurl;
	public String coverimgurl;         // 直播封面图',
	public String recommend;           // 是否推荐
	public String updateip;            // 修改IP',
	public String status;
	public String updatetime;          // 修改时间',
	public String tagnames;
	public String deleted;             // 是否删除
	public String createuserid;        // 创建者ID',
	public String rtmpurl;
	public String updateuserid;        // 修改者ID',
	public String columnlogo;          // LOGO',
	public String createip;            // 创建者主机IP' ,
	public String createtime;          // 创建时间',
	/**
	 * A long, unlike the int allcount and addperson counters.
	 */
	public long onlinecount;
	public String assistantuserid2;    // 助理ID2' ,
	public int allcount;
	public String pushurl;
	public String streamid;
	public String assistantusername1;
	public String columnname;
	public String playurlhls;
	public int addperson;
	public String assistantuserid1;
	public String playurlrmtp;
	/**
	 * An int here, whereas LiveRoom keeps screentype as a String, so copying between them needs
	 * conversion.
	 */
	public int screentype;
	public String channeldescribe;
	public String hostavatar;          // 头像' ,
	public String assistantuserid3;    // 助理ID3' ,
	public String categoryid;          // 直播所属目录id' ,
	public String playurlflv;          // 播放URL
	public String categoryname;
	
}
