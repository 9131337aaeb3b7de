package com.zalnelia.app;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of ZalneLiaApp (it looks for "Test" + the manifest's
 * application class). Each test is a fresh app process, but Glide's static view-tag flag outlives
 * one test in the same JVM, and ZalneLiaApp's chat set-up takes that tag once per process.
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
        super.onCreate();
    }
}
