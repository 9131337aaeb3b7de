/*
 * Assorted chat helpers with no shared state. Arbitrary Serializable objects are saved and loaded
 * as Base64 strings in the "chatconfig" SharedPreferences file. System services answer whether a
 * service is running, whether the network is up and what type it is, and whether the app is
 * visible and unlocked. Message timestamp strings in "yyyy-MM-dd HH:mm:ss.SSS" form are parsed to
 * compare, measure lag and format for display. Outgoing maps are turned into JSON carrying the
 * current user's identity, and mentions of the current user are detected.
 */
package com.im.core.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.im.core.common.Base64;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.MessageContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IMCoreUtils {

    /**
     * Write the object to a Base64 string.
     */
    private static String serialize(Object object) throws IOException {
        // Uses standard Java serialization, so the object and everything it references must be
        // Serializable or writeObject throws IOException.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        String str = Base64.encode(bos.toByteArray());
        oos.close();
        bos.close();
        return str;
    }

    /**
     * Read the object from Base64 string.
     */
    private static Object deSerialization(String str) throws IOException, ClassNotFoundException {

        // Reverses serialize. A class that changed after the value was stored can fail with
        // InvalidClassException, which getObject catches.
        ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(str));
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object object = ois.readObject();
        ois.close();
        bis.close();
        return object;
    }


    public static void saveObject(String key, Object object, Context context) {
        if ((object == null) || (context == null)) {
            return;
        }
        // commit() writes synchronously and blocks until stored; a null object or context returns
        // early and leaves any existing value under the key untouched.
        SharedPreferences.Editor editor = context.getSharedPreferences("chatconfig", Context.MODE_PRIVATE).edit();
        try {
            editor.putString(key, serialize(object));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static Object getObject(Context context, String key) {
        String str = context.getSharedPreferences("chatconfig", Context.MODE_PRIVATE).getString(key, null);
        if (str != null) {
            Object object = null;
            try {
                // A missing key, an empty string or any decode failure all give null, so callers
                // can't tell "never saved" from "corrupt".
                if (str.length() == 0) {
                    return null;
                } else {
                    object = deSerialization(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        } else {
            return null;
        }
    }

    /**
     * 判断服务是否开启
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String ServiceName) {
        boolean isRunning = false;
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service. A match needs both the given class
            // name and this app's own package, so a same-named service in another app doesn't
            // count.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList == null || (serviceList != null && serviceList.size() <= 0)) {
                return false;
            } else {

                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).service.getClassName().equals(ServiceName) &&
                            context.getPackageName().equals(
                                    serviceList.get(i).service.getPackageName())) {
                        isRunning = true;
                        break;
                    }
                }
                serviceList.clear();
                return isRunning;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    /**
     * 获取延迟差值
     *
     * @param sendTime
     * @return 返回的是一个long类型的差值
     */
    public static long getTimeLag(String sendTime) {
        // The result is send time minus now in milliseconds. A message stamped one second ahead of
        // the local clock gives 1000, while a parse failure or a non-positive parsed time gives 0.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        try {
            long sendTimeLong = formatter.parse(sendTime).getTime();
            if (sendTimeLong > 0) {
                return sendTimeLong - currentTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0l;
    }

    /**
     * 判断是否有网络连接
     *
     * @return 返回true表示正常，返回false表示不正常
     */
    public static boolean isNetConn(Context context) {
        try {
            ConnectivityManager mConnectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = mConnectivity.getActiveNetworkInfo();

            // No active network, or one marked unavailable, counts as not connected, and any
            // exception is also reported as false.
            if (info == null || !info.isAvailable()) {
                return false;
            }
            info.getTypeName();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断两个消息的发送时间先后顺序
     *
     * @param timeA
     * @param timeB
     * @return 返回0表示timeA等于timeB，返回1表示timeA大于timeB，返回-1表示timeA小于timeB或传入的时间格式不符合标准
     */
    public static int compareMessageTime(String timeA, String timeB) {
        // The first pattern needs milliseconds. If either string lacks them, parsing fails, and
        // the fallback pattern compares both at second precision, since parse ignores trailing
        // ".SSS" text; that makes "…10:00:00.900" equal to "…10:00:00". Date.compareTo yields -1,
        // 0 or 1, and a double failure gives -1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date dt1 = sdf.parse(timeA);
            Date dt2 = sdf.parse(timeB);
            return dt1.compareTo(dt2);
        } catch (Exception e) {
            e.printStackTrace();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt1 = simpleDateFormat.parse(timeA);
                Date dt2 = simpleDateFormat.parse(timeB);
                return dt1.compareTo(dt2);
            } catch (Exception e1) {
                e1.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 将时间格式方便的转成用户易读的形式
     *
     * @param sendTime
     * @return
     */
    public static String getDate(String sendTime) {
        // Parsing keeps only up to minutes. An input in the current year such as "…-05-06
        // 07:08:09" shows as "05-06 07:08", and other years keep the year prefix.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date();
        try {
            d = sdf1.parse(sendTime);
        } catch (Exception e) {
            // On a parse failure d is still the current time, and isSameYear also returns true, so
            // an unreadable input is shown as now in "MM-dd HH:mm" form.
            e.printStackTrace();
        }
        if (isSameYear(sendTime)) {
            return sdf2.format(d);
        }
        return sdf1.format(d);
    }

    /**
     * 判断是否是同一年，如果是同一年就不展示年份
     *
     * @param sendTime
     * @return
     */
    public static boolean isSameYear(String sendTime) {
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar c1 = Calendar.getInstance();
            c1.setTime(sdf1.parse(sendTime));

            Calendar c2 = Calendar.getInstance();
            return c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR);
        } catch (Exception e) {
            //如果出现异常，就认为是同一年
            return true;
        }
    }

    /**
     * 判断app是不是在前台运行
     *
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The process whose name equals the package name must be at foreground importance, and the
        // keyguard must not be restricting input, so a visible app behind a lock screen counts as
        // background.
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return !km.inKeyguardRestrictedInputMode();
            }
        }
        return false;
    }

    /**
     * 获取网络的类型 WIFI GPRS 4G 等
     *
     * @param context
     * @return
     */
    public static final String getNetWorkType(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return "Can't get ConnectivityManager!";
        }
        NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
        if (mobNetInfo == null || !mobNetInfo.isAvailable()
                || !mobNetInfo.isConnectedOrConnecting()) {
            return "NO NETWORK";
        } else {
            // NetworkInfo不为null开始判断是网络类型
            int netType = mobNetInfo.getType();
            // Any non-WIFI active network is classified by the telephony network type: GPRS, EDGE
            // and CDMA map to "GPRS", and every other value, including 3G types, maps to "4G".
            if (netType == ConnectivityManager.TYPE_WIFI) {
                // wifi网络
                return "WIFI";
            } else {
                // 网络类型
                int netSubtype = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkType();

                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "GPRS";
                    default:
                        return "4G";

                }

            }
        }
    }


    /**
     * 根据集合转换成json数据格式，进行返回
     *
     * @param in
     * @return
     */
    public static String getJsonForMap(HashMap<String, String> in) {
        // The "form" key acts as a flag: if present, its value and "nickname" are overwritten with
        // the current user's, and "type" is replaced only if that key already exists. The input
        // map is changed in place.
        if (in.containsKey("form")) {
            in.put("form", ChatInit.getImusername());
            in.put("nickname", ChatInit.getNickname());
            if (in.containsKey("type")) {
                in.put("type", ChatInit.getUserType());
            }
        }
        // decodeversion "1" is added to every payload, whether or not the identity fields were
        // rewritten.
        in.put("decodeversion", "1");
        return JSON.toJSONString(in);
    }

    public static boolean isAtMe(IMChat msg) {
        // Only messages whose content mentions "atlist" and whose state is "1" are parsed, which
        // avoids JSON work on ordinary messages.
        if (msg.msgContent != null && msg.msgContent.contains("atlist") && "1".equals(msg.state)) {
            MessageContent messageContent = null;
            try {
                messageContent =
                        JSON.parseObject(msg.msgContent, MessageContent.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //如果解析成功，检查@列表中是否有自己或@all
            if (messageContent != null) {
                if (!IMStringUtils.isNullOrEmpty(messageContent.atlist)) {
                    // atlist is comma-separated accounts; either the current account or the
                    // literal "@all" counts as a mention, so "u1,@all" matches every reader.
                    String[] atlist = messageContent.atlist.split(",");
                    if (atlist.length > 0) {
                        for (String at : atlist) {
                            if (ChatInit.getImusername().equals(at) || "@all".equals(at)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
