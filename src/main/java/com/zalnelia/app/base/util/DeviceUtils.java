package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id used when the phone gives no IMEI: ANDROID_ID, else an id made once and kept
 * in the "device_information" preferences.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils2.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device_information", Context.MODE_PRIVATE);
        id = sp.getString("device_uuid", "");
        if (StringUtils2.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_uuid", id).commit();
        }
        return id;
    }
}
