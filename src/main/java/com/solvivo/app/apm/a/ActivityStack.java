/*
 * Process-wide record of live activities plus a count of started ones. Activities are stored
 * newest first, so getTop returns the most recently created one and getBottom the oldest;
 * isInBackground is true when the started count is zero.
 */
package com.solvivo.app.apm.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private volatile int startedCount;
    private List<Activity> activities = new ArrayList<>();

    private static volatile ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null)
                    instance = new ActivityStack();
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        // Inserting at index 0 keeps the list ordered from newest to oldest creation.
        activities.add(0, activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void incrementStarted() {
        ++startedCount;
    }

    public void decrementStarted() {
        --startedCount;
    }

    /**
     * Returns null rather than throwing when no activity is tracked.
     */
    public Activity getTop() {
        return activities.size() > 0 ? activities.get(0) : null;
    }

    public Activity getBottom(){
        return activities.size() > 0 ? activities.get(activities.size()-1) : null;
    }

    public boolean isInBackground() {
        return startedCount == 0;
    }
}
