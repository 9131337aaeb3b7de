package com.pelmetro.livevideo.utils;

/**
 * The anchor side's global settings and session values, set by the screens as the anchor moves
 * through login, the host details and a live.
 */
public class Constants2 {
    /** Base of the HTTP API ("<base><name>.jsp"); a setting, pointed at this machine for runs. */
    public static String apiBaseUrl = System.getProperty("livevideo.apiBaseUrl", "http://127.0.0.1:8080/");
    /** Target of HttpClient2.uploadImage ("<base>/UploadPhoto"). */
    public static String uploadBaseUrl = System.getProperty("livevideo.uploadBaseUrl", "http://127.0.0.1:8080");
    /** Live-room chat WebSocket; GetSystemConfig's flowerServiceIp replaces it when given. */
    public static String chatSocketUrl = System.getProperty("livevideo.chatSocketUrl", "ws://127.0.0.1:8080/ws");
    /** The host app's web page screen (extras wapurl, isneedSyncCookie, useWapTitle). */
    public static final String browserActivity = "com.zalnelia.app.activity.DFBrowserActivity";
    /** The app's live and replay player (extras zhiboid, videoid, screentype, type "1" for a replay). */
    public static final String vodPlayerActivity = "com.live.viewer.activity.LiveDetailPlayerActivity";
    public static String rewardListUrl = "https://live.example/liveshow/reward/list/";
    public static final String versionDataFile = "versiondata";
    public static final String shareResolutionNameKey = "live_resolution";
    public static final String shareResolutionKey = "resolution";

    // deep link / project
    public static String cityName = "";
    public static String cityCode = "";
    public static String userToken = "";
    public static String userId = "";

    // host details (GetHostDetail)
    public static String canBindHouse = "-1";      // iscanbindhouse
    public static String canRecommendHouse = "-1"; // isCanRecommendHouse
    public static String cityListVersion = "";     // iscityfresh
    public static String isYy = "0";
    public static String hasMeeting = "0";         // isHasMeeting
    public static String serviceSupportText = "";  // servicesupporttxt
    public static int definition = 20;
    public static int defaultQuality = 1;
    public static boolean isZhuBoOrAdmin = false;  // hosttypeid == "1"
    public static boolean isSpecialHostType = false;
    public static String loginUserId = "";
    public static String anchorNickName = "";
    public static String chatToken = "";
    public static boolean personalInfoChanged = false;

    // the live
    public static String liveId = "";
    public static String streamId = "";
    public static String liveChannel = "live";
    public static boolean liveListChanged = false;
    /** The anchor's live screen is on air (set by the live screens; the chat view shows the room only then). */
    public static boolean isLiving = false;
    public static long liveTimeLeft = 0;
}
