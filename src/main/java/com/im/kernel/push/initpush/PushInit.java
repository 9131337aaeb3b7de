/*
 * Base for brand-specific push setup, giving subclasses a main-process check and a meta-data
 * reader that throws when a value is absent.
 */
package com.im.kernel.push.initpush;

import android.app.ActivityManager;
import android.content.Context;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.IMUtils;

import java.util.List;

public abstract class PushInit {

    public abstract void init(Context context);

    /**
     * Returns true only if the running-process list holds this pid under the package name, the
     * default main process name. A null ActivityManager, a null list or any other process name
     * gives false.
     */
    protected boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws IllegalArgumentException on a null or empty value; otherwise removes every "imvalue="
     * occurrence, so "imvalue=abc" becomes "abc".
     */
    protected String getMetaData(Context context, String key){
        String value = IMUtils.readMetaDataFromApplication(context, key);
        if (IMStringUtils.isNullOrEmpty(value)){
            throw new IllegalArgumentException(
                    "Failed to read meta data for the " + key);
        }else {
            return value.replaceAll("imvalue=", "");
        }
    }
}
