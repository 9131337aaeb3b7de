/*
 * Keeps the tracking state for the whole process in static fields: the app context and callback
 * from init, the open page views per screen, and the page in front. Base screens call onPageStart
 * and onPageEnd. Events and page views are built as JSON objects by newEvent and passed through
 * store into EventStore, and the callback is told of them. upload runs on one background thread:
 * it reads every stored line, posts the lines with a head built from the callback, and removes
 * that many lines after an accepted answer. Before init, newEvent and upload do nothing.
 */
package com.pelmetro.usertrack;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
import com.pelmetro.usertrack.base.FUTAnalyticsFragmentActivity;
import com.pelmetro.usertrack.model.HeadModel;
import com.pelmetro.usertrack.model.Result;
import com.pelmetro.usertrack.observer.ObserverPresenter;
import com.pelmetro.usertrack.util.PreferenceReader;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records page views and click events into the EventStore and uploads them to the address the
 * app's TrackCallback gives (POST, the callback's params as headers, form fields "head" and
 * "data"). Stored events are dropped only when the server answers result "1".
 */
public class FUTAnalytics {
    private static final String TAG = "FUT::FUTAnalytics";

    private static Context appContext;
    private static TrackCallback callback;
    private static boolean enabled;
    private static ObserverPresenter observer;
    /**
     * A single daemon thread runs uploads one at a time, in the order submitted, and does not keep
     * the process alive.
     */
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FUT-upload");
        t.setDaemon(true);
        return t;
    });

    /** A page view, from onPageStart until onPageEnd. */
    private static class Page {
        /**
         * The reference is weak, so an open page does not keep its screen alive.
         */
        WeakReference<Object> screen;
        String name;
        String source;
        long start;
        Map<String, String> params = new HashMap<>();
    }

    /**
     * Keys are weak, so a screen that is collected without onPageEnd loses its open page and it is
     * never stored.
     */
    private static final Map<Object, Page> openPages = new WeakHashMap<>();
    /**
     * The page most recently started and not yet ended. Events take its name as their pageid.
     */
    private static Page current;

    public static void init(Context context, boolean enable, TrackCallback trackCallback) {
        appContext = context.getApplicationContext();
        callback = trackCallback;
        enabled = enable;
        // The observer is created and started once per process. A repeated init only replaces the
        // context, the callback and the enabled switch.
        if (observer == null) {
            observer = new ObserverPresenter();
            observer.start(appContext, null);
        }
    }

    /** At app start: sends what earlier runs stored. */
    public static void onAppStart(Context context) {
        upload();
    }

    // ---------- events ----------

    public static void trackEvent(String name, Map<String, ?> params) {
        Page page = current;
        JSONObject event = newEvent("event", name, params);
        if (event == null) {
            return;
        }
        try {
            // With no page in front the value is null, and org.json's put removes a key given
            // null, so pageid is left out.
            event.put("pageid", page == null ? null : page.name);
        } catch (Exception ignored) {
        }
        store(event);
        if (callback == null) {
            return;
        }
        String className = "";
        // The screen may already have been collected, in which case className stays empty.
        Object screen = page == null ? null : page.screen.get();
        if (screen != null) {
            className = screen.getClass().getName();
        }
        // Passes the part after the last '-': "home-banner-3" gives "3". A name with no '-' is
        // passed whole, because lastIndexOf returns -1.
        callback.onEvent(name, className, name.substring(name.lastIndexOf('-') + 1));
    }

    public static void onEvent(String name, Map<String, ?> params) {
        trackEvent(name, params);
    }

    public static void onActionEvent(String name, Map<String, ?> params) {
        trackEvent(name, params);
    }

    /** A page view recorded by the screen itself (one whose getPageName is null). */
    public static void trackPage(String name, Map<String, ?> params) {
        JSONObject event = newEvent("page", name, params);
        if (event != null) {
            store(event);
            if (callback != null) {
                callback.onPageEvent(name);
            }
        }
    }

    private static JSONObject newEvent(String type, String name, Map<String, ?> params) {
        // A null result makes each caller skip storing. trackEvent and trackPage also skip the
        // callback, so nothing is recorded while tracking is disabled, before init, or for a null
        // name.
        if (!enabled || appContext == null || name == null) {
            return null;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("name", name);
            event.put("time", System.currentTimeMillis());
            if (params != null) {
                event.put("params", new JSONObject(params));
            }
            return event;
        } catch (Exception e) {
            Log.w(TAG, "event " + name, e);
            return null;
        }
    }

    private static void store(JSONObject event) {
        if (TrackConfig.debugMode) {
            Log.d(TAG, event.toString());
        }
        // The event is only buffered here. EventStore writes to its file once 20 events are
        // waiting, or on the next flush or read.
        EventStore.get(appContext).add(event.toString());
    }

    // ---------- pages ----------

    /** Called by the base screens when they come to the front. A null name records nothing. */
    public static synchronized void onPageStart(Object screen, String name, String source) {
        if (name == null) {
            return;
        }
        // A second start for the same screen without an end replaces that screen's open page, and
        // the earlier view is then never stored.
        Page page = new Page();
        page.screen = new WeakReference<>(screen);
        page.name = name;
        page.source = source;
        page.start = System.currentTimeMillis();
        openPages.put(screen, page);
        current = page;
        // The callback hears of the page when it starts, but the stored page event is written only
        // when the page ends.
        if (enabled && callback != null) {
            callback.onPageEvent(name);
        }
    }

    /** Called by the base screens when they leave the front: stores the page view. */
    public static synchronized void onPageEnd(Object screen) {
        Page page = openPages.remove(screen);
        if (page == null) {
            return;
        }
        // The current page is cleared only if it is this one. Ending a screen that is no longer in
        // front keeps the newer current page.
        if (current == page) {
            current = null;
        }
        JSONObject event = newEvent("page", page.name, page.params);
        if (event != null) {
            try {
                event.put("spageid", page.source);
                // The creation time is overwritten with the start time. For example, a page
                // started at 10,000 ms and ended at 13,500 ms stores time 10000 and duration 3500.
                event.put("time", page.start);
                event.put("duration", System.currentTimeMillis() - page.start);
            } catch (Exception ignored) {
            }
            store(event);
        }
    }

    /** Adds params to the page view of the given screen. */
    public static synchronized void addPageParams(Object screen, Map<String, String> params) {
        Page page = openPages.get(screen);
        if (page != null && params != null) {
            // The params are merged into the view stored at onPageEnd. For an equal key, the later
            // value wins.
            page.params.putAll(params);
        }
    }

    /** Adds params to the page in front. */
    public static synchronized void setPageParams(Map<String, String> params) {
        if (current != null && params != null) {
            current.params.putAll(params);
        }
    }

    /** The page in front changed its name (e.g. a tab switch): ends its view and starts a new one. */
    public static synchronized void onPageNameChanged() {
        Page page = current;
        Object screen = page == null ? null : page.screen.get();
        // Nothing happens when no page is in front or its screen has been collected.
        if (screen == null) {
            return;
        }
        onPageEnd(screen);
        // The new view keeps the old source. A null new name ends the old view without starting
        // another, since onPageStart ignores null. Both calls re-enter the same monitor, which
        // Java allows.
        onPageStart(screen, pageNameOf(screen), page.source);
    }

    private static String pageNameOf(Object screen) {
        if (screen instanceof FUTAnalyticsActivity) {
            return ((FUTAnalyticsActivity) screen).getPageName();
        } else if (screen instanceof FUTAnalyticsFragmentActivity) {
            return ((FUTAnalyticsFragmentActivity) screen).getPageName();
        } else if (screen instanceof FUTAnalyticsFragment) {
            return ((FUTAnalyticsFragment) screen).getPageName();
        }
        return null;
    }

    /** The page id of a tracked screen, else that of the page in front. */
    public static synchronized String getPageId(Object context) {
        // A tracked screen gives its current getPageName even if no view of it is open. Any other
        // object, including null, gives the name of the page in front.
        if (context instanceof FUTAnalyticsActivity || context instanceof FUTAnalyticsFragmentActivity
                || context instanceof FUTAnalyticsFragment) {
            return pageNameOf(context);
        }
        return current == null ? null : current.name;
    }

    public static String getTrackId(Context context) {
        // A tracked activity passed here gives its own page name; any other context gives the page
        // in front.
        return getPageId(context);
    }

    // ---------- upload ----------

    /** The app came to the foreground again: sends the stored events. */
    public static void onForeground() {
        upload();
    }

    /** Sends the stored events on the upload thread; null before init. */
    public static Future<?> upload() {
        // Both fields are set only after init has run with a callback. Until then callers get null
        // instead of a Future.
        if (appContext == null || callback == null) {
            return null;
        }
        // The context and callback are captured now, so an init between submit and run does not
        // change this upload.
        final Context context = appContext;
        final TrackCallback cb = callback;
        return uploader.submit(() -> send(context, cb));
    }

    private static void send(Context context, TrackCallback cb) {
        EventStore store = EventStore.get(context);
        // stored() flushes the buffer first, so the upload includes events not yet written to the
        // file.
        List<String> events = store.stored();
        if (events.isEmpty()) {
            return;
        }
        try {
            Gson gson = new Gson();
            HeadModel headModel = cb.getHeadModel();
            // The HeadModel's fields become the head. city, channel and extrainfo are then set
            // from the callback on every send, while version is set only when the model gave none.
            JsonObject head = headModel == null ? new JsonObject() : gson.toJsonTree(headModel).getAsJsonObject();
            head.addProperty("city", cb.getCityName());
            head.addProperty("channel", cb.getChannel());
            if (head.get("version") == null) {
                head.addProperty("version", cb.getVersion());
            }
            head.addProperty("extrainfo", cb.getExtraInfo());
            // Each stored line is one JSON object, so joining the lines with commas inside
            // brackets gives a JSON array: lines A and B become [A,B].
            FormBody body = new FormBody.Builder()
                    .add("head", head.toString())
                    .add("data", "[" + String.join(",", events) + "]")
                    .build();
            Request.Builder builder = new Request.Builder().url(cb.getUploadUrl()).post(body);
            Map<String, String> params = cb.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // Values are URL-encoded as UTF-8, so non-ASCII text becomes %XX escapes.
                        // Entries with a null key or value are skipped.
                        builder.header(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            // A new client with 10-second connect and read timeouts is built for each send.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
            try (Response response = client.newCall(builder.build()).execute()) {
                Result result = response.body() == null ? null
                        : PreferenceReader.getObject(response.body().string(), Result.class);
                if (result != null && "1".equals(result.getResult())) {
                    // Removes the count read before sending, so events stored during the request
                    // stay for the next upload.
                    store.remove(events.size());
                } else if (TrackConfig.debugMode) {
                    Log.d(TAG, "upload refused: " + response.code());
                }
            }
        } catch (Exception e) {
            // The events stay stored for the next upload.
            if (TrackConfig.debugMode) {
                Log.d(TAG, "upload failed", e);
            }
        }
    }
}
