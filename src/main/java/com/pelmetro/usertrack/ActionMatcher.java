/*
 * Gives one shared instance whose methods check a broadcast Intent's action against screen on,
 * screen off and user present (the keyguard dismissed).
 */
package com.pelmetro.usertrack;

import android.content.Intent;

/**
 * Tells the broadcasts the observers listen to apart.
 */
public class ActionMatcher {
    private static final ActionMatcher INSTANCE = new ActionMatcher();

    public static ActionMatcher instance() {
        return INSTANCE;
    }

    private static boolean is(Intent intent, String action) {
        // equals is called on the constant, so a null intent or a null action gives false.
        return intent != null && action.equals(intent.getAction());
    }

    public boolean isScreenOn(Intent intent) {
        return is(intent, Intent.ACTION_SCREEN_ON);
    }

    public boolean isScreenOff(Intent intent) {
        return is(intent, Intent.ACTION_SCREEN_OFF);
    }

    public boolean isKeyguardGone(Intent intent) {
        return is(intent, Intent.ACTION_USER_PRESENT);
    }
}
