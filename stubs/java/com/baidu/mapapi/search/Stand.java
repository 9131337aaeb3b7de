// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; it keeps the map state the app sets and answers searches with "not found".
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

/** Delivers a search answer on the main thread, as the SDK does. */
public final class Stand {
    private Stand() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
