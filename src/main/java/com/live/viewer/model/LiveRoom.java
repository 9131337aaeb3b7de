package com.live.viewer.model;

import java.io.Serializable;

/**
 * 频道信息的bean
 */
public class LiveRoom implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable after fields are added. Counts,
	 * flags and times are all held as strings, so parse them before doing arithmetic or comparing
	 * them.
	 */
	private static final long serialVersionUID = 1L;
	//直播id
	public String zhiboid;
    //视频id
	public String videoid;
    //频道名称
	public String channelname;
    //id
	public String bid;
    //无线端图片
	public String wirelessimg;
    //活跃人数
	public String activeheat;
    //人气
	public String heat;
    //累计加入人数
	public String addperson;
    //在线人数
    public String onlinecount;
    //类型
	public String type ;
    //录制视频Url
	public String videourlmp4;
    //头像
	public String avatar ;
    //标签id
	public String tagids;
    //房间状态
	public String livestatus ;
    //播放源
	public String liveurl;
    //点播地址
	public String vodurl;
    //头图
	public String coverimgurl ;
    //wap地址
	public String wapurl ;
    //主播头像
	public String hostavatar ;
    //结束时间
	public String endtime;
    //IM状态
	public String ifimcheck;
    //昵称
	public String nickname ;
    //开始时间
	public String starttime ;
    //频道描述
	public String channeldescribe;
    //标签名
	public String tagnames;
    //用户ID
	public String hostuserid ;
	public String ifurlself;
    //屏幕类型
	public String screentype;
    //聊天权限
	public String iscancomment;
    //打赏权限
	public String iscanreward;
    //主题
	public String subject ;
	public String idTagsColorV;
    //背景图片
	public String backgroundImg;
    //部落名称
	public String columnname ;
    //图片路径
	public String imagePath;
    //播放URL RMTP
	public String playurlrmtp  ;
    //目录ID
	public String categoryid;
    //自建播放URL
	public String playurlselfwap;
    //部落ID
	public String columnid;
    //cms地址
	public String cmsurl;
    //目录名
	public String categoryname;
    //小程序播放URL
	public String miniprourl;
    //播放权限
	public String multitype;
    //订阅按钮文字
	public String callmetext;
    //是否测试
	public String isTest;
    //分享URL
	public String shareUrl;
    //红包活动
	public String redbagactivity;
    //预热图片
	public String warmImg;
    //预热视频地址
	public String warmvideourl;
    //最高人气
	public String maxheat;
    //城市名
	public String cityname;
    //是否删除
	public String deleted;
    //介绍
	public String introduction;
    //主机昵称
	public String hostnickname;
    //主机真实名称
	public String hostrealname;
    //部落logo
	public String columnlogo;
    //主机用户名
	public String hostusername;
    //总用户数
	public String totalUserNumber;
    //主机介绍
	public String hostintroduction;
    //是否已经预约
    public boolean isReminded = false;

	/**
	 * This is the only setter. Every other field, and callmetext too, can also be assigned
	 * directly.
	 */
	public void setCallmetext(String callmetext) {
		this.callmetext = callmetext;
	}
    
}
