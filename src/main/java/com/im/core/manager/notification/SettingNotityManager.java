/*
 * Holds a single process-wide switch, isOpen, for new-message notifications; it starts true and is
 * volatile, so a change made on one thread is seen by others.
 */
package com.im.core.manager.notification;

/**
 * 新消息通知总开关
 */
public class SettingNotityManager {
    private static volatile SettingNotityManager instance;
    /** 是否开启新消息通知 */
    public volatile boolean isOpen = true;

    /**
     * Lazy, double-checked creation on the volatile field.
     */
    public static SettingNotityManager getInstance() {
        if (instance == null) {
            synchronized (SettingNotityManager.class) {
                if (instance == null) {
                    instance = new SettingNotityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this same instance.
     */
    public SettingNotityManager getSettingNotityManager() {
        return this;
    }
}
