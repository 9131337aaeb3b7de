/*
 * Single no-argument callback; CameraActivity uses it to close on the left button.
 */
package com.im.camera.listener;

public interface ClickListener {
    void onClick();
}
