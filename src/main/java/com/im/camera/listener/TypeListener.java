/*
 * Two no-argument callbacks, one for cancel and one for confirm.
 */
package com.im.camera.listener;

public interface TypeListener {
    void cancel();
    void confirm();
}
