/*
 * Collects device, network and login details into static fields and turns them into the common
 * headers sent with every request. initDeviceInfo reads the SIM state, IMEI, model, MAC address
 * and app version. It then classifies the active connection into a CONNMODE value from the network
 * type and the APN name, and for WAP or unrecognised APNs it looks up the system proxy. The IMEI,
 * the model and the wirelessCheckCode derived from them are cached in the "device_information"
 * SharedPreferences for later runs. getCommonParams fills in missing values on demand, and
 * buildRequestBody URL-encodes the non-empty ones as headers on an OkHttp Request.Builder.
 */
package com.zalnelia.app.base.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.CompanyUtils;
import com.zalnelia.app.base.util.DesUtils;
import com.zalnelia.app.base.util.DeviceUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class NetworkConfig {

    /**
     * Set to true only when a WAP or unrecognised mobile connection has a non-empty system proxy
     * host. initDeviceInfo resets it to false before each check.
     */
    public static boolean useProxy = false;
    public static byte proxyKind = 0; //默认
    /**
     * Overwritten from Proxy.getDefaultPort only during a proxy lookup; it stays 80 until then.
     */
    public static int proxyPort = 80;
    public static String proxyHost = null;
    /**
     * APN names in lower case. They are matched with contains() against the trimmed, lowercased
     * extra info of the active network.
     */
    public static String s_apnCmwap = "cmwap";
    public static String s_apnCmnet = "cmnet";
    public static String s_apn3gWap = "3gwap";
    public static String s_apn3gNet = "3gnet";
    public static String s_apnUniWap = "uniwap";
    public static String s_apnUniNet = "uninet";
    public static String s_apnCtWap = "ctwap";
    public static String s_apnCtNet = "ctnet";
    public static final byte PROXYKIND_DEFAULT = 0;//不区分
    public static final byte PROXYKIND_CMWAP = (byte) 1;//cmwap代理
    /**
     * Holds one of the CONNMODE_ values. It starts as CONNMODE_WIFI until initDeviceInfo runs.
     */
    public static int connType = 5;
    /**
     * The text name of connType from getConnModeName, sent as the "connmode" header. It stays
     * empty until initDeviceInfo runs.
     */
    public static String connMode = "";

    public static String macAddress = "";
    /**
     * getDeviceInfo(0) writes this field itself, not only the callers that store its result.
     */
    public static String imei = "";
    public static String versionName = "";
    public static final String osVersion = android.os.Build.VERSION.RELEASE;
    /**
     * Starts as Build.MODEL, but getDeviceInfo(1) replaces it with the model cached in
     * preferences.
     */
    public static String deviceModel = Build.MODEL;
    public static String company = "";
    public static String simState = "";//有无SIM卡
    public static int isPos = 0;//是否定位
    public static boolean isHighSpeed = false;//是否高速网络
    /**
     * Empty means not yet computed; once getWirelessCheckCode fills it, it is reused for the rest
     * of the process.
     */
    public static String wirelessCheckCode = "";

    //连接方式
    public static final int CONNMODE_DEFAULT = 0;
    public static final int CONNMODE_2GNET = 1;
    public static final int CONNMODE_3GNET = 2;
    public static final int CONNMODE_3GWAP = 3;
    public static final int CONNMODE_WAP = 4;
    public static final int CONNMODE_WIFI = 5;

    //网络状态初始化
    public static void initDeviceInfo() {
        Context ctx = BaseApplication.getInstance();
        int netDetailType = -1;
        String netType = null;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. netDetailType then stays -1 and netType stays null,
        // which gives CONNMODE_DEFAULT and a proxy lookup.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // "1" when the SIM is ready and "0" for any other state; sent as the "iscard" header.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
                simState = "1";
            else
                simState = "0";

            imei = getDeviceInfo(0);
            LogUtils.logError("Apn", "imei:" + imei);
            deviceModel = getDeviceInfo(1);
            // Runs after getDeviceInfo(0) and getDeviceInfo(1), so when nothing is cached the code
            // is derived from the IMEI and model just read.
            wirelessCheckCode = getWirelessCheckCode();

            macAddress = getMacAddress();

            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            // Also copied to AppConfig2.appVersion for code outside this class.
            AppConfig2.appVersion = versionName;

            connType = CONNMODE_DEFAULT;
            if (ni != null) {
                isHighSpeed = isFastNetwork(ni.getType(), ni.getSubtype());
                netType = ni.getExtraInfo();
                netDetailType = ni.getType();
                if (netType == null) {
                    connType = CONNMODE_DEFAULT;
                } else {
                    // Trimmed and lowercased so that an extra info of "CMWAP " still matches
                    // s_apnCmwap.
                    netType = netType.trim();
                    netType = netType.toLowerCase();
                }
            }

            // Wi-Fi takes precedence over any APN name and never uses a proxy.
            if (netDetailType == ConnectivityManager.TYPE_WIFI) {
                connType = CONNMODE_WIFI;
                useProxy = false;
            } else {
                if (netType == null) {
                    connType = CONNMODE_DEFAULT;
                } else if (netType.contains(s_apnCmwap) || netType.contains(s_apnUniWap) || netType.contains(s_apnCtWap)) {
                    connType = CONNMODE_WAP;
                } else if (netType.contains(s_apn3gWap)) {
                    connType = CONNMODE_3GWAP;
                } else if (netType.contains(s_apnCmnet) || netType.contains(s_apnUniNet) || netType.contains(s_apnCtNet)) {
                    connType = CONNMODE_2GNET;
                } else if (netType.contains(s_apn3gNet)) {
                    connType = CONNMODE_3GNET;
                } else {
                    connType = CONNMODE_DEFAULT;
                }

                useProxy = false;
                // Both WAP and DEFAULT trigger the proxy lookup. A non-empty host turns either one
                // into CONNMODE_WAP with useProxy true; no host turns either one into
                // CONNMODE_2GNET.
                if (isProxyMode(connType)) {
                    proxyHost = Proxy.getDefaultHost();//android.net.Proxy

                    proxyPort = Proxy.getDefaultPort();
                    if (proxyHost != null) {
                        proxyHost = proxyHost.trim();
                    }
                    if (proxyHost == null || "".equals(proxyHost)) { // 无wap代理，说明是在net下，将连接方式统一设置为netWork
                        useProxy = false;
                        connType = CONNMODE_2GNET;
                    } else {
                        useProxy = true;
                        connType = CONNMODE_WAP;
                        if ("10.0.0.200".equals(proxyHost)) { //当前代理类型是cmwap
                            proxyKind = PROXYKIND_CMWAP;
                        } else {
                            proxyKind = PROXYKIND_DEFAULT;
                        }

                    }
                }
            }

        } catch (Exception e) {
            // An exception skips the remaining steps and leaves the fields partly updated;
            // connMode and company below are still set.
            e.printStackTrace();
        }
        // Runs outside the try, so connMode matches the final connType even after an exception.
        connMode = getConnModeName(connType);


        // The company ID is fetched only while company is empty and is then kept for the process.
        if (StringUtils2.isEmpty(company)) {
            company = CompanyUtils.getCompanyId(ctx);
        }

    }

    /**
     * Wi-Fi counts as fast. On mobile, only EVDO_0, EVDO_A, HSPA, HSDPA, HSUPA and UMTS are fast;
     * every other subtype, listed or not, gives false. Any other network type also gives false.
     */
    public static boolean isFastNetwork(int networkType, int networkSubType) {

        boolean isHighSpeed = false;

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            isHighSpeed = true;
            System.out.println("CONNECTED VIA WIFI");
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {

            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    isHighSpeed = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    isHighSpeed = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    isHighSpeed = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    isHighSpeed = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    isHighSpeed = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    isHighSpeed = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    isHighSpeed = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    isHighSpeed = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    isHighSpeed = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    isHighSpeed = true;
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    isHighSpeed = false;
                    break;
                default:
                    isHighSpeed = false;
                    break;
            }
        } else {
            isHighSpeed = false;
        }
        return isHighSpeed;
    }


    /**
     * 获取手机MAC地址
     */
    public static String getMacAddress() {
        String strMacAddr = null;
        Process pp = null;
        try {
            // Reads the wlan0 address through a shell process. The result is null if the read
            // fails or produces no output.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // Only the first non-null line is used; the loop stops at it.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    strMacAddr = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes all three process streams and destroys the process, even when reading failed.
            if (pp != null) {
                try {
                    pp.getInputStream().close();
                    pp.getErrorStream().close();
                    pp.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pp.destroy();
            }
        }
        // Example: "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff".
        if (!StringUtils2.isEmpty(strMacAddr))
            strMacAddr = strMacAddr.replace(":", "-");
        return strMacAddr;
    }

    /**
     * 刷新imei、mac地址、version信息
     */
    public static void refreshDeviceInfo() {
        // Called by getCommonParams when imei or versionName is empty. Unlike initDeviceInfo, it
        // leaves the network, SIM and model fields alone.
        Context ctx = BaseApplication.getInstance();
        imei = getDeviceInfo(0);
        macAddress = getMacAddress();
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备信息
     *
     * @param type type == 0:imei type == 1:model
     */
    @SuppressLint("MissingPermission")
	public static String getDeviceInfo(int type) {

        Context ctx = BaseApplication.getInstance();
        SharedPreferences preferences = ctx.getSharedPreferences("device_information", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (type == 0) {
            //获取本地使用的imei号码
            String deviceId = "";
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // Needs the phone-state permission. A SecurityException or any other error is
                // logged, and deviceId stays "".
                deviceId = tm.getDeviceId();
            }
            catch (Exception e) {
                LogUtils.logError("getDeviceInfo",e.getMessage());
            }

            imei = preferences.getString("imei", "");
            // If the live ID matches the stored one, the stored one is returned. A new live ID, or
            // an empty store, rewrites the stored value. With no live ID but a stored one, the
            // stored one is returned. Example: a first run without permission stores the
            // DeviceUtils ID, and a later run that can read a real ID replaces it.
            if (!StringUtils2.isEmpty(deviceId) && deviceId.equals(imei)) {
                return imei;
            } else if (!StringUtils2.isEmpty(deviceId) || StringUtils2.isEmpty(imei)) {
                // DeviceUtils.getDeviceId is the fallback only when both the live and the stored
                // IDs are empty.
                if (StringUtils2.isEmpty(deviceId) && StringUtils2.isEmpty(imei)) {
                    deviceId = DeviceUtils.getDeviceId(ctx);
                }

                // commit() writes synchronously, so the value is saved before this method returns.
                editor.putString("imei", deviceId);
                editor.commit();
                imei = deviceId;
                return imei;
            }
            return imei;
        } else if (type == 1) {
            //获取本地使用的机型
            String model = preferences.getString("model", "");
            // Build.MODEL is read only when nothing is stored; after that the stored model is
            // returned, even if Build.MODEL differs.
            if (StringUtils2.isEmpty(model)) {
                model = android.os.Build.MODEL;
                editor.putString("model", model);
                editor.commit();
            }
            deviceModel = model;
            return model;
        }
        // Any type other than 0 or 1 returns null.
        return null;

    }

    //由imei和机型生成并缓存wirelessCheckCode
    public static String getWirelessCheckCode() {
        // Looks in order at the in-memory value, then the stored value, then computes a new one.
        if (!StringUtils2.isEmpty(wirelessCheckCode)) return wirelessCheckCode;

        Context ctx = BaseApplication.getInstance();
        SharedPreferences preferences = ctx.getSharedPreferences("device_information", Context.MODE_PRIVATE);
        wirelessCheckCode = preferences.getString("wirelessCheckCode", "");

        if (StringUtils2.isEmpty(wirelessCheckCode)) {
            String imei = getDeviceInfo(0);
            String model = getDeviceInfo(1);
            try {
                // If the IMEI or the model is empty, nothing is stored and "" is returned, so the
                // next call tries again. Example: IMEI "X" and model "Y" are encrypted as the text
                // "X;Y".
                if (!StringUtils2.isEmpty(imei) && !StringUtils2.isEmpty(model)) {
                    wirelessCheckCode = DesUtils.encryptDefault(imei + ";" + model);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("wirelessCheckCode", wirelessCheckCode);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wirelessCheckCode;
    }

    public static Request.Builder buildRequestBody() {
        Request.Builder builder = new Request.Builder();

        Map<String, String> params = getCommonParams();
        // Each non-empty value is URL-encoded as UTF-8 before it becomes a header, so "A B" is
        // sent as "A+B". Empty values add no header.
        for (Map.Entry entry : params.entrySet()) {
            String value = (String) entry.getValue();
            if (StringUtils2.isEmpty(value)) {
                continue;
            }
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // addHeader appends rather than replaces, so "User-Agent" and "user-agent", being
            // separate map keys, both become headers.
            builder.addHeader((String) entry.getKey(), value);
        }

        return builder;
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();

        if (StringUtils2.isEmpty(deviceModel)) {
            deviceModel = getDeviceInfo(1);
        }

        //自定义User-Agent
        params.put("User-Agent", "android_zalnelia " + versionName + "(" + NetworkConfig.deviceModel + ";android;" + NetworkConfig.osVersion + ";zh_CN)");
        params.put("user-agent", "android_zalnelia " + versionName + "(" + NetworkConfig.deviceModel + ";android;" + NetworkConfig.osVersion + ";zh_CN)");
        params.put("connmode", connMode);
        // Computing the code here means requests carry it even when initDeviceInfo has never run.
        if (StringUtils2.isEmpty(wirelessCheckCode))
            wirelessCheckCode = getWirelessCheckCode();
        if (!StringUtils2.isEmpty(wirelessCheckCode))
            params.put("wirelessCheckCode", wirelessCheckCode);

        //设备信息
        if (StringUtils2.isEmpty(imei) || StringUtils2.isEmpty(versionName)) {
            // Refreshes when either the IMEI or the version is missing.
            refreshDeviceInfo();
        }
        // The "imei" header falls back to the MAC address; with neither one, the header is left
        // out.
        if(!StringUtils2.isEmpty(imei)) {
            params.put("imei", imei);
        }else if(!StringUtils2.isEmpty(macAddress)){
            params.put("imei", macAddress);
        }
        params.put("version", versionName);
        params.put("app-name", "android_zalnelia");
        params.put("model", deviceModel);
        params.put("osVersion", osVersion);
        params.put("posmode", "gps,wifi");
        params.put("ispos", isPos + "");
        params.put("iscard", simState);
        params.put("company", company);
        // The city and coordinates come from AppConfig2. buildRequestBody drops any of them it
        // finds empty.
        params.put("city",  AppConfig2.currentCity);
        params.put("X1", AppConfig2.longitude);
        params.put("Y1", AppConfig2.latitude);

        // User fields are added only while a user is logged in. The user ID is sent twice, as
        // "soufunid" and as "userid".
        if (BaseApplication.getInstance() != null
                && BaseApplication.getInstance().getLoginUser() != null) {
            params.put("soufunid", BaseApplication.getInstance().getLoginUser().userid);
            params.put("userid", BaseApplication.getInstance().getLoginUser().userid);
            params.put("username", BaseApplication.getInstance().getLoginUser().username);
            params.put("sfutCookie", BaseApplication.getInstance().getLoginUser().sfut_cookie);
        }
        return params;
    }

    /**
     * 根据连接方式获取名称
     *
     * @param connMode
     */
    public static String getConnModeName(int connMode) {
        // Turns a CONNMODE value into the header text; CONNMODE_DEFAULT and any unknown value both
        // give "N/A".
        if (connMode == CONNMODE_WAP)
            return "Wap";
        else if (connMode == CONNMODE_3GWAP)
            return "3GWap";
        else if (connMode == CONNMODE_2GNET)
            return "Net";
        else if (connMode == CONNMODE_3GNET)
            return "3GNet";
        else if (connMode == CONNMODE_WIFI)
            return "Wifi";
        else if (connMode == CONNMODE_DEFAULT)
            return "N/A";
        else
            return "N/A";
    }

    /**
     * CONNMODE_DEFAULT is included so that an unrecognised APN is still checked for a system
     * proxy.
     */
    private static boolean isProxyMode(int connMode) {

        return connMode == CONNMODE_WAP || connMode == CONNMODE_DEFAULT;
    }
}
