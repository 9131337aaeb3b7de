package com.pelmetro.livevideo.utils;

/** Which tab of "my lives" is showing and whether its list must reload when it comes back. */
public class AppState {
    public static String currentTab = "live";
    public static boolean needRefresh = false;
}
