package com.zalnelia.app.base.util;

import android.content.Context;

import com.chenenyu.router.c_2;
import com.chenenyu.router.k;

import java.util.Map;

public class RouteNavigator {

    public static void navigateWithParams(Context context, String path,
                                          String extraKey, String extraValue) {
        k
                .a(path).a(extraKey, extraValue).a(context);

    }

    public static void navigate(Context context, String path, Map<String, Object> params) {
        c_2 request = k.a(path);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.a(entry.getKey(), entry.getValue());
        }
        request.a(context);
    }

    public static void navigateWithFlags(Context context, String path,
                                         Map<String, Object> params, int requestCode, int flags) {
        c_2 request = k.a(path);
        request.a((Object) context).setFlags(flags);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.a(entry.getKey(), entry.getValue());
        }
        request.a(requestCode).a(context);
    }
}
