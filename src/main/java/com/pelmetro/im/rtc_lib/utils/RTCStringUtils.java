package com.pelmetro.im.rtc_lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.core.utils.IMStringUtils;

/**
 * The call library's own string helpers; the general ones (isNullOrEmpty, getMD5Str) are
 * com.im.core's IMStringUtils.
 */
public class RTCStringUtils {

    /** The name shown for a member: the nickname, else the IM name. */
    public static String getMemberName(RTCMultiMember member) {
        if (member == null) {
            return "";
        }
        if (!IMStringUtils.isNullOrEmpty(member.nickname)) {
            return member.nickname;
        }
        return member.username == null ? "" : member.username;
    }

    /** A meta-data value of the application's manifest entry, or null when it is missing. */
    public static String readMetaDataFromApplication(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
