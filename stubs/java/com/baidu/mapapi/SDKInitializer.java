// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; it keeps the map state the app sets and answers searches with "not found".
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
