/*
 * Common video item fields on top of ContentInfo; anchors holds LiveAnchor items, which themselves
 * extend VideoBase, so items can nest.
 */
package com.zalnelia.app.model;

import java.util.List;

import com.zalnelia.app.base.model.ContentInfo;

/**
 * 视频基础信息
 *
 */
public class VideoBase extends ContentInfo {

    public String ClickUrl; // 视频秀详情页跳转Url

    public String iconExtend;
    public String gifSrc;
    public String hostUserName; // 用户昵称
    public String nickName; // 用户昵称
    public String avatar; // 用户头像
    public String liveStatus; // 直播状态

    public List<LiveAnchor> anchors;
    public List<VideoImage> images; // 视频信息

    public String bid;

    /**
     * Size is int here, while VideoDetail keeps Height and Width as strings.
     */
    public int Height;
    public int Width;
    public String Src;
}
