package com.zalnelia.app.base.model;

import java.io.Serializable;

/**
 * Every field is held as a String, including sizes, flags and times, so callers parse values
 * before using them as numbers.
 */
public class AdInfo implements Serializable {

	/**
	 * Fixed serial version. Changing it makes previously serialized AdInfo objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7741033638881447413L;

	// 广告位Id
	public String PlaceID;

	// 广告宽度
	public String Width;

	public String Height;

	// 广告的类别
	public String Type;

	// 如果是文字类广告,文字内容
	public String Src;

	// 大图地址 (the pop-up ads prefer it to Src)
	public String picbig;

	// 广告拥有者
	public String AdOwner;

	// 包名
	public String PackageName;

	// Deeplink
	public String DeepLink;

	public String IsActivity;

	// 是否Deeplink
	public String IsDeepLink;

	// 广告图片的地址
	public String ViewUrl;

	// 广告点击的地址
	public String ClickUrl;

	// 广告Id
	public String AdID;

	// 一次请求获取多个广告
	public String multitype;

	// 缓存的广告位Id
	public String adPlaceIdAndAdId;

	// 广告标注 0不带广告，1带广告
	public String adtag;

	// 视频id
	public String videoId;

	// 视频地址
	public String videoUrl;

	// 广告保留时间
	public String time;

	// 视频大小
	public String videosize;

	// 视频时长
	public String videolength;

	// 视频默认图
	public String videodefaultpic;

	// 视频来源
	public String videosource;

	// 直播id
	public String zhiboid;

	// 直播地址
	public String liveurl;

	// 点播地址
	public String vodurl;

	// 标题
	public String title;

	// 直播屏幕方向
	public String screentype;

	// 是否是特价房
	public String isTejiafang;

	// 是否显示在搜索列表页中
	public String isSearchList;

	// 巨幅图、富媒体特使字段
	public String gifSrc;

	// 表示广告所在城市
	public String city;

	// 频道名称
	public String channelname;

	// 精选类型
	public String typenew;

	// 精选房源id
	public String doufangid;

	// 分类id
	public String categoryid;

	// 精选频道 频道id
	public String columnId;

	// 新房代码
	public String newcode;

	// 精选房源直播状态
	public String liveState;

	// 中色块颜色
	public String color;

	//广告位位置
	public String position;

	public String hostuserid;

	// 广告位ID
	public String adPlaceId;

}
