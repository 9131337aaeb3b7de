// Stand-in for chenenyu Router (com.chenenyu.router), the page router, which no registry serves.
// Routes come from the @Route annotation of the app's manifest Activities, read once a path is not yet
// known; the request logs through the library's logger com.chenenyu.router.d.RLog that the tree carries.
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.chenenyu.router.annotation.Route;
import com.chenenyu.router.d.RLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a path to an Activity and starts it, with no interceptors and no route callback, both
 * of which the library has; when no Activity matches the path, go() only logs it and nothing
 * starts.
 */
public final class Router {
    private static final Map<String, Class<?>> routes = new HashMap<>();

    private Router() {
    }

    public static IRouter build(String path) {
        return new Request(path);
    }

    static synchronized Class<?> find(Context context, String path) {
        if (!routes.containsKey(path)) {
            scan(context);
        }
        return routes.get(path);
    }

    private static void scan(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            RLog.e("Router: package not found", e);
            return;
        }
        if (info.activities == null) {
            return;
        }
        for (ActivityInfo activity : info.activities) {
            try {
                Class<?> type = Class.forName(activity.name, false, context.getClassLoader());
                Route route = type.getAnnotation(Route.class);
                if (route != null) {
                    for (String path : route.value()) {
                        routes.put(path, type);
                    }
                }
            } catch (ClassNotFoundException | LinkageError e) {
                RLog.w("Router: can't load " + activity.name);
            }
        }
    }

    private static final class Request implements IRouter {
        private final String path;
        private final Bundle extras = new Bundle();
        private int requestCode = -1;
        private Intent intent;

        Request(String path) {
            this.path = path;
        }

        @Override
        public IRouter with(String key, Object value) {
            if (value == null || value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                extras.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                extras.putFloat(key, (Float) value);
            } else if (value instanceof Bundle) {
                extras.putBundle(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                extras.putSerializable(key, (Serializable) value);
            } else if (value instanceof CharSequence) {
                extras.putCharSequence(key, (CharSequence) value);
            } else {
                RLog.e("Router: unsupported extra " + key + " of " + value.getClass().getName());
            }
            return this;
        }

        @Override
        public IRouter requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public Intent getIntent(Object source) {
            if (intent == null) {
                intent = new Intent();
                Class<?> target = source instanceof Context ? find((Context) source, path) : null;
                if (target != null) {
                    intent.setClass((Context) source, target);
                }
            }
            return intent;
        }

        @Override
        public void go(Context context) {
            Intent start = getIntent(context);
            if (start.getComponent() == null) {
                RLog.e("Router: no route for " + path);
                return;
            }
            start.putExtras(extras);
            RLog.i("Router: " + path + " -> " + start.getComponent().getClassName());
            if (context instanceof Activity) {
                if (requestCode >= 0) {
                    ((Activity) context).startActivityForResult(start, requestCode);
                } else {
                    context.startActivity(start);
                }
            } else {
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(start);
            }
        }
    }
}
