/*
 * Holds helpers for the RTC screens: a single reusable toast, a call-duration label taken from the
 * current RtcEntity, reading required manifest meta-data, a network check, and storing an
 * RTCConfig in SharedPreferences. The config is kept as a Java-serialized object encoded with
 * Base64 under key "config" of the "rtcconfig" file, so saveObject and getObject must agree on
 * both names. toastMgr.builder is shared across the process and must be initialised with a Context
 * before showToast is used.
 */
package com.pelmetro.im.rtc_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.config.RTCConfig;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.im.core.common.Base64;
import com.im.core.utils.IMStringUtils;

public class RTCUtils {

    /**
     * rtcContext is not used; the text goes to the shared toastMgr instance and is shown for
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Context rtcContext, String str) {
        if (str != null) {
            toastMgr.builder.display(str, Toast.LENGTH_LONG);
        }
    }

    public static void dismissToast() {
        toastMgr.builder.disMiss();
    }

    /**
     * Formats the time since talkStartTime as mm:ss. A start time of 1 or less means the talk has
     * not started and gives "", and a start in the future gives "00:00".
     */
    public static String showTimeCount() {
        RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
        if (curRTC != null && curRTC.talkStartTime > 1) {
            long talkStartTime = curRTC.talkStartTime;
            long timeRemaining = System.currentTimeMillis() - talkStartTime;
            if (timeRemaining < 0) {
                return "00:00";
            }
            // Example: 125000 ms gives minutes 2 and seconds (125000 - 120000) / 1000 = 5, shown
            // as "02:05". Prefixing "0" and keeping the last two characters pads single digits.
            // Only two minute digits are kept, so 100 minutes shows as "00".
            long minutes = (timeRemaining / 60000);
            String minute = "0" + minutes;
            String secondUtils = "0" + (timeRemaining - (minutes * 60000)) / 1000;
            return minute.substring(minute.length() - 2, minute.length()) + ":" + secondUtils.substring(secondUtils.length() - 2, secondUtils.length());
        }
        return "";
    }

    /**
     * Throws IllegalArgumentException instead of returning an empty value when the meta-data entry
     * is absent or empty.
     */
    public static String getMetaData(Context rtcContext, String metaName) {
        String value = RTCStringUtils.readMetaDataFromApplication(rtcContext, metaName);
        if (IMStringUtils.isNullOrEmpty(value)) {
            throw new IllegalArgumentException(
                    "Failed to read meta data for the " + metaName);
        }
        return value;
    }

    /**
     * Does nothing if either argument is null. commit writes synchronously, and a serialization
     * failure is printed and leaves the stored value unchanged.
     */
    public static void saveObject(RTCConfig rtcConfig, Context rtcContext) {
        if (rtcConfig != null && rtcContext != null) {
            SharedPreferences preferences = rtcContext.getSharedPreferences("rtcconfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            try {
                editor.putString("config", serialize(rtcConfig));
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it cannot be
     * deserialized.
     */
    public static RTCConfig getObject(Context rtcContext) {
        RTCConfig rtcConfig = null;
        SharedPreferences preferences = rtcContext.getSharedPreferences("rtcconfig", Context.MODE_PRIVATE);
        String metaState = preferences.getString("config", null);
        if (metaState != null) {
            try {
                if (metaState.length() != 0) {
                    rtcConfig = deSerialization(metaState);
                } else {
                    rtcConfig = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Putting null removes the key, so a corrupt entry is not retried on the next
                // read.
                preferences.edit().putString("config", null).apply();
            }

        }
        return rtcConfig;
    }

    /**
     * Writes the object with Java serialization, so RTCConfig and everything it holds must be
     * Serializable.
     */
    private static String serialize(RTCConfig object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        String serStr = Base64.encode(byteArrayOutputStream.toByteArray());
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr;
    }

    private static RTCConfig deSerialization(String str) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                Base64.decode(str));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        RTCConfig object = (RTCConfig) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return object;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
     * network list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A single-constant enum, so the toast view and Toast object are created once and reused by
     * every display.
     */
    public enum toastMgr {
        builder;

        private TextView tv;
        private Toast toast;
        private View v;

        /**
         * Inflates the toast layout and keeps its text view. This must run before display, which
         * reads tv and toast without checks.
         */
        public void init(Context context) {
            v = LayoutInflater.from(context).inflate(R.layout.zxchat_toast, null);
            tv = (TextView) v.findViewById(R.id.tv_toast);
            toast = new Toast(context);
            toast.setView(v);
        }

        /**
         * Empty text shows nothing. Each call re-centres the text view with fixed margins and
         * reuses the same Toast object.
         */
        public void display(CharSequence text, int duration) {
            if (text.length() != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(30, 20, 30, 20);
                tv.setLayoutParams(params);
                tv.setText(text);
                toast.setDuration(duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * Does nothing before init, and any exception from cancel is printed rather than thrown.
         */
        public void disMiss() {
            try {
                if (toast != null) {
                    toast.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
