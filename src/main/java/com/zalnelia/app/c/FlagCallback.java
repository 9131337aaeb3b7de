/*
 * Callback with two methods, one for an int flag and one for a boolean.
 */
package com.zalnelia.app.c;

public interface FlagCallback {

    void onInt(int flag);
    void onBoolean(boolean bool);
}
