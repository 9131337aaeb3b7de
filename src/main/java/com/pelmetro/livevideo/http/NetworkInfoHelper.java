/*
 * Gathers device and network facts into static fields and turns them into request headers.
 * collectDeviceInfo fills SIM state, device id, model, check code, MAC, phone number and app
 * version. It also sets a network type code (0 N/A, 1 Net, 2 3GNet, 3 3GWap, 4 Wap, 5 Wifi) and
 * the proxy settings. getDeviceInfo and getWirelessCheckCode cache their results both in statics
 * and in the "device_information" SharedPreferences. createRequestBuilder and getHeaders read
 * these statics, first refreshing a missing id or version. Every Context comes from
 * LiveManager.getInstance().getContext().
 */
package com.pelmetro.livevideo.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.CryptoUtils;
import com.pelmetro.livevideo.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 *提供三网标识、访问网络代理信息
 *
 */
public class NetworkInfoHelper {
    /**
     * Network type code from 0 to 5, as named by getNetworkTypeName. It starts at 5 (Wifi) until
     * collectDeviceInfo runs.
     */
    public static int networkType = 5;

    public static String proxyHost; // 当前代理IP

    public static int proxyPort = 80; // 当前代理端口号

    public static byte proxyFlag = 0;

    /**
     * True only after collectDeviceInfo finds a non-empty system proxy on a mobile connection.
     */
    public static boolean useProxy = false;

    /**
     * Holds the result of isThreeGNetwork for the active connection, so it is also true on Wi-Fi.
     */
    public static boolean isThreeGNetwork = false;

    public static String macAddress = "";

    /**
     * Lower-case APN substrings, matched against the trimmed and lower-cased APN name in
     * collectDeviceInfo.
     */
    public static String apnCmwap = "cmwap";
    public static String apnCmnet = "cmnet";
    public static String apnThreeGWap = "3gwap";
    public static String apnThreeGNet = "3gnet";
    public static String apnUniwap = "uniwap";
    public static String apnUninet = "uninet";
    public static String apnCtwap = "ctwap";
    public static String apnCtnet = "ctnet";

    public static String company = "";
    public static String imei = "";
    public static String phoneNumber = "";
    public static String appVersion = "";
    /**
     * Fixed when the class loads. model, unlike osVersion, may be overwritten from preferences by
     * getDeviceInfo(1).
     */
    public static final String osVersion = android.os.Build.VERSION.RELEASE;
    public static String model = android.os.Build.MODEL;
    /**
     * Holds the name from getNetworkTypeName. It stays empty until collectDeviceInfo runs, yet is
     * still sent as the connmode header.
     */
    public static String connMode = "";
    /**
     * "1" when the SIM is ready and "0" otherwise. It stays empty before collectDeviceInfo runs.
     */
    public static String isCard = "";
    /**
     * Sent by getHeaders as ispos. Nothing shown here changes it from 0.
     */
    public static int posFlag =0;

    /**
     * Cache of getWirelessCheckCode, reused on every later call once it is non-empty.
     */
    public static String wirelessCheckCode = "";//附加码

    /**
     * Refreshes the device and network statics in one pass, gathering identifiers before the
     * network type. Any exception stops the pass and leaves the later fields at their previous
     * values.
     */
    @SuppressLint("MissingPermission")
    public static void collectDeviceInfo() {

        Context context = LiveManager.getInstance().getContext();

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();

        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if(tel.getSimState() == TelephonyManager.SIM_STATE_READY ){
                isCard = "1";
            }else{
                isCard = "0";
            }

            imei = getDeviceInfo(0);
            model = getDeviceInfo(1);

            // Computed after imei and model, so getWirelessCheckCode finds both already cached.
            wirelessCheckCode = getWirelessCheckCode();
            macAddress = getMacAddress();
            phoneNumber = tel.getLine1Number();
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // Defaults to 0 (N/A), and the branches below overwrite it.
            networkType = 0;
            int type = -1;
            String extraInfo = null; // 接入点名称

            // With no active network, type stays -1 and extraInfo stays null. The code then takes
            // the mobile branch, ends at type 0 and does a proxy lookup.
            if (info != null) {
                isThreeGNetwork = isThreeGNetwork(info.getType(), info.getSubtype());
                type = info.getType();
                extraInfo = info.getExtraInfo();
                if (extraInfo == null) {
                    networkType = 0;
                }else{
                    // Example: an APN of " CMWAP " becomes "cmwap" and matches the Wap test below.
                    extraInfo = extraInfo.trim().toLowerCase();// 将接入点名称转为小写
                }
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = 5;
                useProxy = false;
            } else {
                if (extraInfo == null) {
                    networkType = 0;
                } else {
                    // The first match wins: the wap names, then 3gwap, then the net names, then
                    // 3gnet. For example, "ctwap" gives 4 and "3gnet" gives 2.
                    if (extraInfo.contains(apnCmwap) || extraInfo.contains(apnUniwap) || extraInfo.contains(apnCtwap)) {
                        networkType = 4;
                    } else if (extraInfo.contains(apnThreeGWap)) {//3gwap
                        networkType = 3;
                    } else if (extraInfo.contains(apnCmnet) || extraInfo.contains(apnUninet) || extraInfo.contains(apnCtnet)) {
                        networkType = 1;
                    } else if (extraInfo.contains(apnThreeGNet)) {//3gnet
                        networkType = 2;
                    } else {
                        networkType = 0;
                    }
                }
                useProxy = false;
                // Types 4 and 0 consult the system proxy. A non-empty host forces type 4 with
                // useProxy true, while an empty one downgrades to 1. Example: APN "cmwap" with no
                // proxy host ends as 1, "Net".
                if (isProxyNetwork(networkType)) { // 确定是否使用代理网络
                    proxyHost = Proxy.getDefaultHost();
                    proxyPort = Proxy.getDefaultPort();
                    if (proxyHost != null)
                        proxyHost = proxyHost.trim();
                    if ((proxyHost == null) || ("".equals(proxyHost))) {
                        useProxy = false;
                        networkType = 1;
                    } else {
                        useProxy = true;
                        networkType = 4;
                        if ("10.0.0.200".equals(proxyHost)) {
                            proxyFlag = 1;
                        } else {
                            proxyFlag = 0;
                        }
                    }
                }
            }
            connMode = getNetworkTypeName(networkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 (TYPE_WIFI) counts as true. For type 0 (TYPE_MOBILE), only the EVDO, HSDPA, HSUPA,
     * HSPA and UMTS subtypes return true. Every other subtype, including any not listed, and every
     * other type returns false.
     */
    public static boolean isThreeGNetwork(int type, int subType) {
        if (type == 1) {
            System.out.println("CONNECTED VIA WIFI");
            return true;
        }

        if (type == 0) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
            }
        }
        return false;
    }

    /**
     * 获取手机的MAC地址
     * <p/>
     * 注意是没有“：”的
     */
    public static String getMacAddress() {
        String macAddr = null;
        Process pro = null;
        LineNumberReader input = null;
        try {
            // Reads the wlan0 address from sysfs through a shell process and keeps only the first
            // line, trimmed. On an IOException, macAddr stays null.
            pro = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pro.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            for (; null != line; ) {
                line = input.readLine();
                if (null != line) {
                    macAddr = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pro != null) {
                pro.destroy();
            }
        }
        // A null or empty result is returned as is. Otherwise colons become dashes, e.g.
        // "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff".
        return CommonUtils.isEmpty(macAddr) ? macAddr : macAddr.replace(":", "-");
    }

    /**
     * 再次获取手机基本信息
     */
    public static void refreshDeviceInfo() {
        // Re-reads the device id, MAC and app version. getDeviceInfo(0) returns a non-empty cached
        // imei at once, so only a missing id is looked up again.
        Context context = LiveManager.getInstance().getContext();
        imei = getDeviceInfo(0);
        macAddress = getMacAddress();
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备信息
     * 0:手机设备的唯一Id;1:手机型号
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceInfo(int type) {
        Context context = LiveManager.getInstance().getContext();
        // Both kinds of result persist in the "device_information" preferences, so after the first
        // success they survive restarts.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("device_information", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (type == 0) {
            // Lookup order for the id is the static imei, then the stored "imei" preference, then
            // TelephonyManager.getDeviceId, then CommonUtils.getOrCreateUuid.
            if (!CommonUtils.isEmpty(imei)) {
                return imei;
            }
            String deviceId = mSharedPreferences.getString("imei", "");
            if (CommonUtils.isEmpty(deviceId)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The telephony value is stored even when it is empty. A failure is logged and
                    // falls through to the UUID fallback.
                    deviceId = telephonyManager.getDeviceId();
                    editor = mSharedPreferences.edit();
                    editor.putString("imei", deviceId);
                    editor.commit();
                } catch (Exception e) {
                    Logger.error("getDeviceInfo", e.getMessage());
                }
            }
            // The fallback id is cached in imei but is not written to the "imei" preference here.
            if (CommonUtils.isEmpty(deviceId))
                deviceId = CommonUtils.getOrCreateUuid(context);
            imei = deviceId;
            return deviceId;
        } else if (type == 1) {
            // A stored model wins over Build.MODEL. Only an empty preference reads the build value
            // and stores it.
            String modelTmp = mSharedPreferences.getString("model", "");

            if (CommonUtils.isEmpty(modelTmp)) {
                modelTmp = android.os.Build.MODEL;
                editor = mSharedPreferences.edit();
                editor.putString("model", modelTmp);
                editor.commit();
            }
            model = modelTmp;
            return modelTmp;
        }
        // Any type other than 0 or 1 yields null.
        return null;
    }

    /**
     * 获取设备附加码信息
     */
    public static String getWirelessCheckCode() {

        // Uses three cache levels: the static field, then the stored preference, then a fresh
        // CryptoUtils.encrypt of "imei;model".
        if (!CommonUtils.isEmpty(wirelessCheckCode)) {
            return wirelessCheckCode;
        }

        SharedPreferences preferences = LiveManager.getInstance().getContext().getSharedPreferences("device_information", Context.MODE_PRIVATE);
        wirelessCheckCode = preferences.getString("wirelessCheckCode", "");

        if (CommonUtils.isEmpty(wirelessCheckCode)) {

            String imeiTmp = getDeviceInfo(0);
            String modelTmp = getDeviceInfo(1);
            String checkCode;
            try {
                // The code is stored only when both parts are non-empty. Otherwise the field stays
                // empty and the next call tries again.
                if (!CommonUtils.isEmpty(imeiTmp) && !CommonUtils.isEmpty(modelTmp)) {
                    checkCode = CryptoUtils.encrypt(imeiTmp + ";" + modelTmp);
                    wirelessCheckCode = checkCode;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("wirelessCheckCode", checkCode);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wirelessCheckCode;

    }

    /**
     * 创建请求对象,加上公共的的头部信息
     */
    public static Request.Builder createRequestBuilder() {
        Request.Builder builder = new Request.Builder();

        // Once LiveManager is initialized, its params map alone supplies the headers, each
        // non-empty value URL-encoded in UTF-8. None of the device headers below are added in that
        // case.
        if (LiveManager.getInstance().initialized) {
            if (LiveManager.getInstance().params != null && LiveManager.getInstance().params.size() > 0) {
                for (Map.Entry<String, String> entry : LiveManager.getInstance().params.entrySet()) {
                    if (!CommonUtils.isEmpty(entry.getValue())) {
                        try {
                            builder.header(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {

            // Fills model and the check code lazily in case collectDeviceInfo has not run.
            if (CommonUtils.isEmpty(model)) {
                model = getDeviceInfo(1);
            }

            if (CommonUtils.isEmpty(wirelessCheckCode)) {
                wirelessCheckCode = getWirelessCheckCode();
            }

            if (!CommonUtils.isEmpty(wirelessCheckCode)) {
                builder.header("wirelessCheckCode", wirelessCheckCode);
            }

            // header() replaces any earlier value whose name matches case-insensitively, so the
            // lower-case user-agent line is the one kept.
            builder.header("User-Agent", "android_brocast~" + model + "~" + osVersion);
            builder.header("user-agent", "android_brocast~" + model + "~" + osVersion);
            builder.header("connmode", connMode);

            // An empty id or version triggers one refresh before these headers are read.
            if (CommonUtils.isEmpty(imei) || CommonUtils.isEmpty(appVersion)) {
                refreshDeviceInfo();
            }

            // With no known id, the MAC address is sent under the imei header instead.
            if (!CommonUtils.isEmpty(imei)) {
                builder.header("imei", imei);
            } else if (!CommonUtils.isEmpty(macAddress)) {
                builder.header("imei", macAddress);
            }

            builder.header("version", appVersion);
            builder.header("appname", "android_brocast");
            builder.header("model", model);
            builder.header("osVersion", osVersion);

            if (!CommonUtils.isEmpty(phoneNumber)) {
                builder.header("phoneNumber", phoneNumber);
            }

            builder.header("iscard", isCard);
            builder.header("appname", "android_brocast");

            // A failure while reading user info, such as a NullPointerException when getUserInfo()
            // returns null, is logged. It also skips the remaining username, userid and appversion
            // headers.
            try {
                if (!CommonUtils.isEmpty(LiveManager.getInstance().getUserInfo().username)) {
                    builder.header("username", LiveManager.getInstance().getUserInfo().username);
                }
                if (!CommonUtils.isEmpty(LiveManager.getInstance().getUserInfo().userid)) {
                    builder.header("userid", LiveManager.getInstance().getUserInfo().userid);
                }
                if (!CommonUtils.isEmpty(appVersion)) {
                    builder.header("appversion", appVersion);
                }
            } catch (Exception e) {
                Logger.info("Apn", e.getMessage());
            }

        }

        return builder;
    }

    /**
     * Builds the same device data as a plain map. Unlike the builder it adds posmode, ispos,
     * company and the user cookie. Its User-Agent takes the form "android_brocast
     * <version>(<model>;android;<os>;zh_CN)".
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        if (CommonUtils.isEmpty(model)) {
            model = getDeviceInfo(1);
        }
        // A HashMap is case-sensitive, so both spellings stay as separate entries.
        headers.put("User-Agent", "android_brocast " + appVersion + "(" + model + ";android;" + osVersion + ";zh_CN)");
        headers.put("user-agent", "android_brocast " + appVersion + "(" + model + ";android;" + osVersion + ";zh_CN)");

        headers.put("connmode", connMode);

        if (CommonUtils.isEmpty(wirelessCheckCode)) {
            wirelessCheckCode = getWirelessCheckCode();
        }

        if (!CommonUtils.isEmpty(wirelessCheckCode)) {
            headers.put("wirelessCheckCode", wirelessCheckCode);
        }

        if (CommonUtils.isEmpty(imei) || CommonUtils.isEmpty(appVersion)) {
            refreshDeviceInfo();
        }

        if (!CommonUtils.isEmpty(imei)) {
            headers.put("imei", imei);
        } else if (!CommonUtils.isEmpty(macAddress)) {
            headers.put("imei", macAddress);
        }

        headers.put("version", appVersion);

        headers.put("appname", "android_brocast");
        headers.put("model", model);
        headers.put("osVersion", osVersion);
        headers.put("posmode", "gps,wifi");
        headers.put("ispos", posFlag + "");
        headers.put("iscard", isCard);
        headers.put("company", company);

        // User fields are added only when both a context and user info exist, and their values may
        // still be null.
        if (LiveManager.getInstance().getContext() != null && LiveManager.getInstance().getUserInfo() != null) {
            headers.put("soufunid", LiveManager.getInstance().getUserInfo().userid);
            headers.put("userid", LiveManager.getInstance().getUserInfo().userid);
            headers.put("username", LiveManager.getInstance().getUserInfo().username);
            headers.put("sfutCookie", LiveManager.getInstance().getUserInfo().sfut_cookie);
        }

        return headers;
    }

    /**
     * Maps the codes set by collectDeviceInfo to connmode names. Any unknown code gives "N/A", the
     * same as 0.
     */
    public static String getNetworkTypeName(int networkType) {
        if (4 == networkType)
            return "Wap";
        if (3 == networkType)
            return "3GWap";
        if (1 == networkType)
            return "Net";
        if (2 == networkType) {
            return "3GNet";
        }
        if (5 == networkType)
            return "Wifi";
        else if (0 == networkType)
            return "N/A";
        return "N/A";
    }

    /**
     * Only Wap (4) and unclassified (0) connections are checked for a system proxy.
     */
    private static boolean isProxyNetwork(int ntype) {
        return (ntype == 4 || ntype == 0);
    }
}
