/*
 * Turns feed items and content records into in-app navigation. Each opener builds a parameter map
 * and hands it, with a route path, to RouteNavigator. openFeedItem picks a branch from the item's
 * typenew: live items become a ContentInfo passed to openLiveParams, short-video items go to the
 * video player, and anything else opens ClickUrl in the built-in browser through openBrowser.
 * openLiveParams can itself fall back to the browser for some live content.
 */
package com.zalnelia.app.base.util;

import android.content.Context;

import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.model.ContentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Android 页面跳转类
 */
public class PageRouter {
    /**
     * 打开信息流的点击Item
     */
    public static void openFeedItem(Context mContext, AdInfo adInfo) {
        // A null context or item ends the call with no navigation and no statistic.
        if(mContext == null)return;
        if(adInfo==null) return;
        String adType =adInfo.typenew;
        if("zhibo".equals(adType)) {
             ContentInfo liveInfo = new ContentInfo();
            // Maps the live-state text to ContentInfo.type: the replay text gives "1", the preview
            // text gives "2", and an empty or any other state gives "0".
            if(StringUtils2.isNotEmpty(adInfo.liveState)&&"直播回放".equals(adInfo.liveState)){
                liveInfo.type="1";
            }else if(StringUtils2.isNotEmpty(adInfo.liveState)&&"直播预告".equals(adInfo.liveState)){
                liveInfo.type="2";
            }else{
                liveInfo.type="0";
            }
            // The item's videoId goes into streamid, which openLiveParams later sends as the
            // videoid parameter.
            liveInfo.streamid=adInfo.videoId; //videoId
            liveInfo.zhiboid = adInfo.zhiboid;
            liveInfo.screentype = adInfo.screentype;
            liveInfo.hostuserid=adInfo.hostuserid;
            liveInfo.columnid=adInfo.columnId;
            liveInfo.liveurl=adInfo.liveurl;
            liveInfo.multitype=adInfo.multitype;
            openLiveParams(mContext,liveInfo);
            // The statistic is sent after navigation is requested, and only when ClickUrl is
            // non-empty.
            if(!StringUtils2.isEmpty(adInfo.ClickUrl)){
                StatisticsUtil.sendStatistic(adInfo.ClickUrl); // 此处需要发送点击统计
            }
        }else if("duanshipin".equals(adType)){
            // Without a doufangid no player opens, but the click statistic below is still sent.
            if(!StringUtils2.isEmpty(adInfo.doufangid)){
                RouteNavigator.navigateWithParams(mContext, "/app/ZalneLiaVideoPlayerActivity", "douid", adInfo.doufangid);
            }
            if(!StringUtils2.isEmpty(adInfo.ClickUrl)){
                StatisticsUtil.sendStatistic(adInfo.ClickUrl); // 此处需要发送点击统计
            }
        }else{
            // ClickUrl is used here as the page address, with useWapTitle true and haveShare
            // false; an empty URL makes openBrowser return without navigating.
            openBrowser(mContext,true,false,adInfo.ClickUrl);
        }
    }

    public static void openLiveParams(Context context,ContentInfo liveInfo){
        boolean isSunLive = false;
        // Which category id sends live content to the browser depends on
        // AppConfig.netConfigEnabled; an empty categoryid always leaves isSunLive false.
        if(!StringUtils2.isEmpty(liveInfo.categoryid)){
            if (AppConfig.netConfigEnabled) {
                isSunLive = "493".equals(liveInfo.categoryid);
            }else{
                isSunLive = "622".equals(liveInfo.categoryid);
            }
        }
        if(isSunLive){
            // The browser branch needs liveurl, so an empty one ends the call; unlike the other
            // browser calls in this class, it passes haveShare true.
            if (StringUtils2.isEmpty(liveInfo.liveurl)) return;
            openBrowser(context,true, true, liveInfo.liveurl);
        }else {
            // Both type and multitype must be non-empty or nothing happens; multitype "2" opens
            // liveurl in the browser whatever the type.
            if (liveInfo != null && !StringUtils2.isEmpty(liveInfo.type) && !StringUtils2.isEmpty(liveInfo.multitype)) {
                if ("2".equals(liveInfo.multitype)) {
                    openBrowser(context,true, false, liveInfo.liveurl);
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Type "0" or "1" opens the detail player with the full parameter set, and
                    // type "2" opens the notice page with only zhiboid, type and screentype. Any
                    // other type ends with no navigation.
                    if ("0".equals(liveInfo.type) || "1".equals(liveInfo.type)) {
                        //type=0：直播中；type=1：直播回放
                        params.put("screentype",liveInfo.screentype);
                        params.put("zhiboid",liveInfo.zhiboid);
                        params.put("videoid",liveInfo.streamid);
                        params.put("hostuserid",liveInfo.hostuserid);
                        params.put("columnid",liveInfo.columnid);
                        params.put("type",liveInfo.type);
                        params.put("multitype", liveInfo.multitype);
                        RouteNavigator.navigate(context, "/liveviewer/LiveDetailPlayerActivity", params);
                    } else if ("2".equals(liveInfo.type)) {
                        //type=2：预告
                        params.put("zhiboid",liveInfo.zhiboid);
                        params.put("type",liveInfo.type);
                        params.put("screentype",liveInfo.screentype);
                        RouteNavigator.navigate(context, "/liveviewer/LiveNoticeActivity", params);
                    }
                }
            }
        }
    }

    /** 打开视频详情页*/
    public static void openVideoPlayer(Context context,String dou_id,String pageType){
        // dou_id and pageType go into the map unchecked, so null values pass through to
        // RouteNavigator.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("douid",dou_id);
        params.put("pagetype", pageType);
        RouteNavigator.navigate(context, "/app/ZalneLiaVideoPlayerActivity", params);
    }

    /**
     * 跳转到他人主页
     */
    public static void openOthersInfo(Context context,String... params){
        // The first argument is the user id and an optional second one is bid; arguments past the
        // second are ignored.
        if(params==null){
            return ;
        }
        Map<String, Object> preParams = new HashMap<String, Object>();
        preParams.put("userId",params[0]);
        if(params.length>1){
            preParams.put("bid",params[1]);
        }
        RouteNavigator.navigate(context,"/app/OthersInfoActivity",preParams);
    }

    /** 跳转到内置浏览器*/
    public static void openBrowser(Context context, boolean useWapTitle, boolean haveShare, String... params){
        // Only params[0] is used, as the URL; a null array or an empty URL returns without
        // navigating.
        if(params==null){
            return;
        }
        if(StringUtils2.isEmpty(params[0])){
            return ;
        }
        Map<String, Object> preParams = new HashMap<String, Object>();
        preParams.put("wapurl",params[0]);
        preParams.put("useWapTitle",useWapTitle);
        preParams.put("haveShare",haveShare);
        RouteNavigator.navigate(context,"/app/DFBrowserActivity",preParams);
    }

    /** 跳转到内置浏览器*/
    public static void openBrowserForResult(Context context, boolean useWapTitle, boolean haveShare, String wapUrl, int requestCode, int flags){
        // Unlike openBrowser, wapUrl is not checked for empty; requestCode and flags are passed on
        // to RouteNavigator.navigateWithFlags.
        Map<String, Object> preParams = new HashMap<String, Object>();
        preParams.put("wapurl",wapUrl);
        preParams.put("useWapTitle",useWapTitle);
        preParams.put("haveShare",haveShare);
        RouteNavigator.navigateWithFlags(context,"/app/DFBrowserActivity",preParams,requestCode, flags);
    }
}
