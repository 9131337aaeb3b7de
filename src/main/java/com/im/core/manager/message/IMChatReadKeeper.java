/*
 * Keeps, for each key, only the largest read time it has been given, in a static map that every
 * method locks on. setRead can only raise the time stored for a key, never lower it. isRead treats
 * a time as read when it is at or below that stored value.
 */
package com.im.core.manager.message;

import java.util.HashMap;

/**
 * 已读时间帧缓存区,不判断同类型ID，判断时间，同时只保留最大的时间帧，丢掉小的
 */
public class IMChatReadKeeper {
    /**
     * 消息已读保持链
     */
    private static volatile HashMap<String, Long> keeper = new HashMap<>();

    public static void clearKeeper() {
        synchronized (keeper) {
            keeper.clear();
        }
    }

    public static void setRead(String key, String time) {
        long t;
        try {
            // Text that cannot be parsed, including null, is dropped silently and not recorded.
            t = Long.valueOf(time);
        } catch (Exception ignored) {
            return;
        }
        setRead(key, t);
    }

    public static void setRead(String key, long time) {
        synchronized (keeper) {
            //判断一下传过来的时间是不是有效时间,如果不是，不允许加入
            if (time < 1)
                return;
            // Example: with 100 stored, an incoming 90 or 100 returns here, while 120 replaces the
            // stored value.
            if (keeper.containsKey(key) && keeper.get(key) >= time) {
                //缓存中的时间大于等于传入的时间,不操作
                return;
            }
            //说明缓存中没有这个key对应的值，或者缓存中的值比传进来的小
            //删除原来的即保证缓存中的一直是最大的
            keeper.remove(key);
            keeper.put(key, time);
        }
    }

    public static boolean isRead(String key, String time) {
        long t;
        try {
            t = Long.valueOf(time);
        } catch (Exception ignored) {
            return false;
        }
        synchronized (keeper) {
            // A key that was never set counts as unread; with 100 stored, 100 is read and 101 is
            // not.
            if (keeper.containsKey(key) && t <= keeper.get(key))
                return true;
        }
        return false;
    }
}
