/*
 * Work IMTimer runs per tick; getTag labels its log lines.
 */
package com.im.core.utils;

public abstract class IMTimerTask {
    public abstract void run();

    public abstract String getTag();
}
