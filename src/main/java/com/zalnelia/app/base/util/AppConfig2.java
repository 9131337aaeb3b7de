package com.zalnelia.app.base.util;

import com.zalnelia.app.base.model.LocationInfo;

/**
 * The app's running state that every screen reads: the chosen city, the located place and the
 * device facts. GuideActivity and the city pickers set the chosen city, LocationHelper the
 * located place.
 */
public class AppConfig2 {
    /** The city the user chose (or the one restored at start); every request carries it. */
    public static String currentCity = "北京";
    public static String currentCityPinyin = "bj";
    public static String defaultCity = "北京";

    /** Where the last location result put the device; "0.0" until one arrives. */
    public static String longitude = "0.0";
    public static String latitude = "0.0";
    public static String locationCity = "";
    public static String locationDistrict = "";
    public static String province = "";
    public static String locationDesc = "";
    public static LocationInfo locationInfo;
    public static boolean usingLastCity = false;
    public static String locatedCity = "";
    public static String positionCity = "";
    public static boolean showLocationDesc = false;
    public static String locationDescPrefix = "";
    public static String locationDescSuffix = "";

    public static String appVersion = "";
    public static String appChannel = "";
    public static String keyPrefix = "zalnelia";
    public static boolean hasSdCard = true;
    public static boolean hasStoragePermission = true;
}
