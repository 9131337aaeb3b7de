/*
 * Callback with one method taking no arguments and returning nothing.
 */
package com.zalnelia.app.d;

public interface ActionCallback {
    void onAction();
}
