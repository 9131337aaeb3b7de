/*
 * Holds process-wide mutable settings for the live viewer: current ids, screen orientation, fixed
 * key strings, chat server and room details, share targets and default image addresses.
 */
package com.live.viewer.utils;

import com.zalnelia.app.base.util.AppConfig;

public class LiveConstants {
    public static String liveId;
    public static String zhiboIdKeyValue;
    public static int screenOrientation = 1;
    public static String defaultLiveId = "1";
    public static String zhiboIdKey = "zhiboid";
    public static String videoIdKey = "videoid";
    public static String screenTypeKey = "screentype";
    public static String hostUserIdKey = "hostuserid";
    public static String columnIdKey = "columnid";
    public static String chatDisabledKey = "chatdisabled";
    public static String zhuBoIdKey="zhuBoId";
    public static String[] sharePackageList;
    /**
     * Chosen once when the class loads: a plain ws endpoint when AppConfig.netConfigEnabled is
     * true, otherwise a wss endpoint on port 443. Changing the flag later does not change this
     * value.
     */
    public static String chatServerUrl = AppConfig.netConfigEnabled ? "ws://livechattest.example/ws" : "wss://livechat.example:443/ws";
    public static String chatRoomName = "";
    public static String chatRoomTitle="";
    public static String chatRoomCover=null;
    public static String chatRoomNotice="";
    /**
     * Package names of share targets, with "sms" as the only entry that is not a package name. The
     * array reference is final, but its elements can still be reassigned.
     */
    public static final String[] shareAppPackages = {"com.sina.weibo", "com.tencent.WBlog", "com.qzone", "com.tencent.mm", "com.tencent.mm", "sms", "com.tencent.mobileqq"};
    public static String defaultPageIndex = "0";

    public static String defaultAnchorImageUrl = "http://static.example/liveshow/webtest/pc/img/zb_ren.jpg?_v=2017042501";
    public static String defaultImageUrl = "http://static.example/liveshow/webtest/pc/img/moren.png?_v=2017042501";
}
