/*
 * Single no-argument callback with no return value, named onReturn.
 */
package com.im.camera.listener;

public interface ReturnListener {
    void onReturn();
}
