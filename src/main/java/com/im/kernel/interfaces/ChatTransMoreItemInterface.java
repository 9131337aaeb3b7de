/*
 * Callback that lets an item hand its host an Intent to start.
 */
package com.im.kernel.interfaces;

import android.content.Intent;

public interface ChatTransMoreItemInterface {
    void startMoreActivity(Intent intent);
}
