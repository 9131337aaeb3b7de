package com.pelmetro.livevideo.utils;

/** Environment switch (test or production server) of the anchor side. */
public class AppConfig {
    public static boolean loggingEnabled = true;
    public static boolean testEnvironment = false;
    public static String productionBaseUrl = Constants2.apiBaseUrl;
    public static String testBaseUrl = System.getProperty("livevideo.testBaseUrl", Constants2.apiBaseUrl);

    /** Points Constants2.apiBaseUrl at the server of the chosen environment. */
    public static void updateBaseUrl() {
        Constants2.apiBaseUrl = testEnvironment ? testBaseUrl : productionBaseUrl;
    }
}
