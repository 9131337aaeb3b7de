/*
 * Serializable bag of public fields describing one content entry. Its fields cover posts,
 * channels, live rooms, activities, videos, coupons and ads. It has no methods, so every field
 * stays at its default until assigned: null for strings and the ads list, 0 for the int fields and
 * 0.0 for the doubles. Several names differ only by letter case, and each such pair is two
 * separate fields.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;
import java.util.List;

public class ContentInfo implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization still treats streams as compatible after fields are added
	 * or removed. Stream fields with no match are dropped, and fields missing from the stream keep
	 * their defaults.
	 */
	private static final long serialVersionUID = 1L;

	public String groupids;// 组ID,多个逗号分割
	public String groupname;// 组名称
	public String zhiboid;
	public String imgpath;// 头像地址
	public String username;// 用户名
	public String nickname;// 昵称
	public String id;
	public String newhousecodes;// 新房代码
	public String type;// 信息类型
	public String title;// 标题
	public String tagids;// 标签ID
	public String tagnames;// 标签名称
	public String identifycode;// 多帐号相互关系
	public String userimg;
	/**
	 * A separate field from the lowercase updatetime declared further down, because Java names are
	 * case-sensitive; setting one leaves the other unchanged.
	 */
	public String UPDATETIME;
	public String categroy;// 发表大类
	public String adId;// 朋友圈广告id
	public String adClickUrl; // 广告点击地址
	public String housenames;// 楼盘名称
	public String insertZalnelia;// 是否给斗房推荐广告 1:是 0：否
	public String loading;// 缩放比列
	public String hometoptitle;// 本地化标题
	/**
	 * Unlike the neighbouring string fields this is an int, so it reads 0 when never assigned
	 * rather than null.
	 */
	public int hometoptype;// 本地化类型
	public String ifimcheck;// 是否监控帖子
	public String pubtimeshow;// 发布时间
	public String zalnelia_pubtimeshow;// 发布时间
	public String zalnelia_coverimgurl7;// 图片URL
	public String zalnelia_author;// 发贴人
	public String categoryid;// 分类id
	public String averageviewtime;// 停留时间
	public String outputrate;// 去除跳出率(访问深度)
	public String deleted;// 是否删除
	public String columnname;// 频道名称
	public String heat;// 频道热度
	public String columnid;// 频道id
	public String columnlogo;// 频道logo
	public String publish; // 是否发表
	public String chatroomid;// 聊天的房间号
	/**
	 * An int, so it defaults to 0 rather than null.
	 */
	public int listid;
	public String coverimgurl;// 直播间背景
	public String onlinecount;// 直播在线人数
	public String liveState; // 直播直播状态
	public String pushurl;
	public String wapurl;
	public String status; // 活动状态
	public String sort; // 活动置顶排序值
	public String price;
	public String allcount;// 活动报名数量
	public String location;// 活动地点
	public String starttime;// 开始时间
	public String localViewType;// 这个是自己设置的用来区分本地化的类型
	public String showName;
	public String recommend;
	public String idTagsColorV;
	public String endtime;

	// 预售楼盘问答参数
	public String photo;//提问者图片
	public String assistantusername1;//回答助理1的昵称
	public String assistantusername2;//回答助理2的昵称
	public String assistantusername3;//回答助理3的昵称

	//卡券中心参数
	public String priceunit;
	public String point;

	public String vedioStatus;//视频认证状态
	/**
	 * A separate field from the lowercase mediaid declared further down; each must be read under
	 * its exact name.
	 */
	public String mediaId;//视频媒体id

	// 是否国际片
    public String isPushCountry;
	public String videoTitle;//视频标题
	public String assistantuserid1;
	public String assistantuserid2;
	public String assistantuserid3;

	public String isad;//是否广告
	public String citypinyin;
    public String cityid;
    public String cityname;
	//在线售房视频直播
	public String hostusername;
	public String hostnickname;
	public String hostrealname;
	/**
	 * A separate field from hostUserId declared further down, which differs only in letter case.
	 */
	public String hostuserid;

	/**
	 * Nested AdInfo entries; there is no initializer, so this is null until a list is assigned.
	 */
	public List<AdInfo>  ads;
	/**
	 * Doubles, so both read 0.0 when never assigned.
	 */
	public double xsize;
	public double ysize;

	public String livestatus;
	public String playurlhls;
	public String playurlrmtp;
	public String playurlflv;

	// 点赞数量
	public String likeCount;

	public String liked;

	public String addperson;

	public String passportName;//登陆人信息

	public String istolling;

	public String hostavatar;

	public String hostUserId;

	public String createuserid;

	public String updateuserid;

	public String updateip;

	public String createip;

	public String rectype;

	public String screentype;// 直播屏幕方向

	/**
	 * An int, so it reads 0 when never assigned.
	 */
	public int videotype;// 视频类型
	public String warmvideourl;//视频预热内容

	public String createtime;// 创建时间

	/**
	 * An int template selector that defaults to 0.
	 */
	public int showTemplate; // 展示模板

	/////////////////////////////////////////卡券APP显示字段///////////////////////////////////
	public String tagNm;//标签字段

    public String sortClick;
    public String sortScore;
    public String streamid;

	public String adPlaceId;
	public String adPlaceIdAndAdId;
	public String author;
	public String channeldescribe;
	public String channelname;
	public String click;
	public String date;
	public String douid;
	public String groupid;
	public String liveurl;
	public String mediaid;
	public String more;
	public String moreText;
	public String moreUrl;
	public String multitype;
	public String pay;
	public String positionCity;
	public String projname;
	public String size;
	public String updatetime;
	public String url;
	public String wirelessimg;
	public String wirelesstitle;

}
