package com.im.core.utils;

import android.util.Log;

import com.im.core.manager.IMManager;

/**
 * 打印调试信息
 */
public class IMUtilsLog {
    /**
     * 输出警告信息
     *
     * @param tag  标签
     * @param info 日志信息
     */
    public static void w(String tag, String info) {
        // Output is dropped until IMManager has interfaces set and they allow console logging;
        // every method here uses the same check.
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.w(tag, info);
        }
    }

    /**
     * 输出错误信息
     *
     * @param tag  标签
     * @param info 日志信息
     */
    public static void e(String tag, String info) {
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.e(tag, info);
        }
    }

    /**
     * 输出日志信息
     *
     * @param tag  标签信息
     * @param info 日志信息
     */
    public static synchronized void log(String tag, String info) {
        // Unlike the others this is synchronized, yet it logs at error level just as e does.
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.e(tag, info);
        }
    }

    /**
     * 输出详细信息
     *
     * @param tag  标签信息
     * @param info
     */
    public static void i(String tag, String info) {
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.i(tag, info);
        }
    }

    /**
     * 输出调试信息
     *
     * @param tag  标签
     * @param info 信息
     */
    public static void d(String tag, String info) {
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.d(tag, info);
        }
    }

    /**
     * 打印全部的信息
     *
     * @param tag  标签信息
     * @param info 信息
     */
    public static void v(String tag, String info) {
        if (IMManager.getInstance().getImInterfaces() != null
                && IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            Log.v(tag, info);
        }
    }
}
