/*
 * Keeps a process-wide stack of activities that screens add and remove themselves. A caller can
 * later finish the first tracked activity of a given class.
 */
package com.live.viewer.utils;

import com.zalnelia.app.base.util.LogUtils;
import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    /**
     * Activities stay here in the order they were added until removeActivity or closeActivity
     * drops them.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    public static void addActivity(Activity activity) {
        LogUtils.logDebug("LiveActivityManager", "addActivity:" + activity.getClass());
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if (activityStack.size() > 0) {
            activityStack.remove(activity);
        }
    }


    /**
     * Drops the activity from tracking before finishing it, and skips finish() when it is already
     * finishing. A null activity is ignored.
     */
    public static void closeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭栈中第一个指定类的Activity
     *
     * @param activityClazz  指定Activity的Class对象
     */
    public static void finishActivitiesOfClass(Class<?> activityClazz) {
        // The walk starts at the oldest entry, so the earliest-added match is closed. The break
        // leaves the loop before the iterator advances over the stack that closeActivity just
        // changed, which avoids a ConcurrentModificationException.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(activityClazz)) {
                LogUtils.logDebug("LiveActivityManager", "finishActivity:" + activity.getClass());
                closeActivity(activity);
                break;
            }
        }
    }

}
