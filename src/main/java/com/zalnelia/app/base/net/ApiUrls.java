/*
 * Holds the app's server and web-page URLs as public static strings, picking test or production
 * values from AppConfig.netConfigEnabled when the class loads. refreshUrls recomputes the same
 * values, so a change to that flag, or to the zalnelia.apiBaseUrl property, takes effect only
 * after it is called. Other code reads the fields directly each time it needs a URL, so a refresh
 * is seen by every later reader.
 */
package com.zalnelia.app.base.net;

import com.zalnelia.app.base.util.AppConfig;

public class ApiUrls {

    public static String runtimeValue = "";
    public static String runtimeExtra = "";
    /** The photo upload host ("<webHost>UploadPhoto"); the system property zalnelia.webHost points it elsewhere. */
    public static String webHost = System.getProperty("zalnelia.webHost", "https://photoapp.mobile.realty.example/http/");
    /**
     * The API host; the system property zalnelia.apiBaseUrl points it elsewhere (such as the
     * test server on this machine).
     * These initializers run once, at class load. Each switchable URL has a copy in refreshUrls
     * that must be kept in step.
     */
    public static String apiBaseUrl = System.getProperty("zalnelia.apiBaseUrl",
            AppConfig.netConfigEnabled ? "http://10.24.188.77:30248/" : "https://videoapp.mobile.realty.example/");

    /**
     * Each web-page URL uses its test value when netConfigEnabled is true and its production value
     * otherwise; no system property can override these pages.
     */
    public static String userAgreementUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfUserXy" : "https://m.realty.example/my/?c=mycenter&a=dfUserXy";
    public static String privacyPolicyUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfPrivacyPolicy" : "https://m.realty.example/my/?c=mycenter&a=dfPrivacyPolicy";
    public static String aboutUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=aboutDf" : "https://m.realty.example/my/?c=mycenter&a=aboutDf";
    public static String reportUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfReport" : "https://m.realty.example/my/?c=mycenter&a=dfReport";
    public static String appDownloadUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/hd/videoappdown/appdown.html"
            : "https://m.realty.example/hd/videoappdown/appdown.html";

    /**
     * Both the test and the production value of the live list use https, unlike the test values of
     * the pages above.
     */
    public static String liveListUrl = AppConfig.netConfigEnabled ? "https://livetest.realty.example/liveshow/index/list/quanguo/?src=client&cshare=share&type_s=app" :
            "https://live.realty.example/liveshow/index/list/quanguo/?src=client&cshare=share&type_s=app";

    /**
     * Re-reads the flag and the property and overwrites each switchable field. webHost is left
     * alone, so a zalnelia.webHost change after class load is not picked up here. Call this after
     * changing AppConfig.netConfigEnabled; until then the fields keep their load-time values.
     */
    public static void refreshUrls() {
        // A set zalnelia.apiBaseUrl property wins over both branches of the flag; the flag only
        // chooses the fallback.
        apiBaseUrl = System.getProperty("zalnelia.apiBaseUrl",
                AppConfig.netConfigEnabled ? "http://10.24.188.77:30248/" : "https://videoapp.mobile.realty.example/");
        userAgreementUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfUserXy" : "https://m.realty.example/my/?c=mycenter&a=dfUserXy";
        privacyPolicyUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfPrivacyPolicy" : "https://m.realty.example/my/?c=mycenter&a=dfPrivacyPolicy";
        aboutUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=aboutDf" : "https://m.realty.example/my/?c=mycenter&a=aboutDf";
        reportUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/my/?c=mycenter&a=dfReport" : "https://m.realty.example/my/?c=mycenter&a=dfReport";
        appDownloadUrl = AppConfig.netConfigEnabled ? "http://m.test.realty.example/hd/videoappdown/appdown.html"
                : "https://m.realty.example/hd/videoappdown/appdown.html";


        liveListUrl = AppConfig.netConfigEnabled ? "https://livetest.realty.example/liveshow/index/list/quanguo/?src=client&cshare=share&type_s=app" :
                "https://live.realty.example/liveshow/index/list/quanguo/?src=client&cshare=share&type_s=app";

    }
}
