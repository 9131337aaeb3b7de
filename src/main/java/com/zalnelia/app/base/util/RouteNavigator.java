/*
 * Starts pages through the Router library by path. Extras come either from a single key and value
 * or from a map, and are attached before go is called.
 */
package com.zalnelia.app.base.util;

import android.content.Context;

import com.chenenyu.router.IRouter;
import com.chenenyu.router.Router;

import java.util.Map;

public class RouteNavigator {

    public static void navigateWithParams(Context context, String path,
                                          String extraKey, String extraValue) {
        Router
                .build(path).with(extraKey, extraValue).go(context);

    }

    public static void navigate(Context context, String path, Map<String, Object> params) {
        IRouter request = Router.build(path);
        // params must not be null. An empty map navigates with no extras.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.with(entry.getKey(), entry.getValue());
        }
        request.go(context);
    }

    public static void navigateWithFlags(Context context, String path,
                                         Map<String, Object> params, int requestCode, int flags) {
        IRouter request = Router.build(path);
        // setFlags overwrites rather than adds, so these flags replace any already on the
        // request's intent.
        request.getIntent(context).setFlags(flags);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.with(entry.getKey(), entry.getValue());
        }
        request.requestCode(requestCode).go(context);
    }
}
