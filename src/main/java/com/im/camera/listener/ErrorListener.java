/*
 * Two callbacks: one for a general error and one for missing audio permission.
 */
package com.im.camera.listener;

public interface ErrorListener {
    void onError();
    void AudioPermissionError();
}
