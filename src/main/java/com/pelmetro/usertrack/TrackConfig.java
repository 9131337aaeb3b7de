package com.pelmetro.usertrack;

/**
 * Switches and the intent extra that carries the page a screen was opened from.
 */
public class TrackConfig {
    /** Logging of the observers. */
    public static final boolean DEBUG = false;

    /** Set by the app; logs each recorded event. */
    public static boolean debugMode = false;

    /** Intent extra holding the page id of the screen that started this one. */
    public static final String sourcePageKey = "fut_source_pageid";
    public static final String sourceKey = sourcePageKey;
    public static final String KEY_SPAGE_ID = sourcePageKey;
    public static final String SOURCE_PAGE_ID = sourcePageKey;
}
