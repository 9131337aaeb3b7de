/*
 * Holds a nested Callback whose onResult takes a bizId and params and returns an int.
 */
package com.live.viewer.model;

public interface MessageCallbacks {
    interface Callback {
        int onResult(int bizId, Object params);
    }
}
