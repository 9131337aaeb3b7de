package com.zalnelia.app;

import com.bumptech.glide.request.target.ViewTarget;
import com.pelmetro.livevideo.utils.AppointmentHelper;
import com.solvivo.app.zalnelia.utils.DFSDKUtils;
import com.solvivo.app.zalnelia.utils.Utils;
import com.zalnelia.app.base.util.AppUtils;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of ZalneLiaApp (it looks for "Test" + the manifest's
 * application class). Each test is a fresh app process, but Glide's static view-tag flag outlives
 * one test in the same JVM, and ZalneLiaApp's chat set-up takes that tag once per process.
 * So do the app's double-tap guards' last taps: a test's first tap must not count as a second
 * tap of the previous test's.
 */
public class TestZalneLiaApp extends ZalneLiaApp {

    @Override
    public void onCreate() {
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        clearTapGuards();
        super.onCreate();
    }

    /** Also called by tests on another application class. */
    public static void clearTapGuards() {
        Object[][] guards = {{AppUtils.class, "lastClickTime"}, {Utils.class, "lastClickTime"},
                {DFSDKUtils.class, "lastClickTime"}, {AppointmentHelper.class, "lastClick"}};
        try {
            for (Object[] guard : guards) {
                Field last = ((Class<?>) guard[0]).getDeclaredField((String) guard[1]);
                last.setAccessible(true);
                last.setLong(null, -10_000L); // no tap yet, as AppointmentHelper starts
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
