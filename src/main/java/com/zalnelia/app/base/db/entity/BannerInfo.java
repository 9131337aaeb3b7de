package com.zalnelia.app.base.db.entity;

/**
 * The card a notice carries in its msgContent (JSON): its picture, and where a tap goes
 * (jumpType "0" a web page, "1" an in-app route androidRouterurl) or which live it opens.
 */
public class BannerInfo {
    public String androidRouterurl;
    public String jumpType;
    public String wapUrl;
    public String wirelessImg;
    public String type;
    public String zhiboid;
    public String columnid;
    public String liveurl;
    public String multitype;
    public String screentype;
}
