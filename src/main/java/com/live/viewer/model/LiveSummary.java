/*
 * Compact Serializable summary of a live broadcast; its times are longs and multitype is an int,
 * whereas LiveDetail2 keeps times and multitype as Strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class LiveSummary implements Serializable {
	private static final long serialVersionUID = 1L;
	public String zhiboid;//直播id
	public String videoid; //视频id
	public String channelname;
	public int type ;
	public String coverimgurl ;
	public long starttime ;
	public long createtime;
	public String livestatus ;
	public int hostuserid;
	public long onlinecount;
	public String liveurl;
	public int columnid;
	public String vodurl;
	public String nickname ;
	public String avatar;
	public int multitype;//播放权限
	public int screentype;//屏幕类型
	public int addperson;//累计加入人数
	
}
