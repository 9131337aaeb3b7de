/*
 * Declares a single no-argument hook, onComplete, for signalling completion.
 */
package com.im.kernel.transmit;

public interface DestDataCallback {

    void onComplete();

}
