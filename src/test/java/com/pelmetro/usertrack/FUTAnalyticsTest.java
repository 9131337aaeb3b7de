/*
 * Checks that page views and clicks from a FUTAnalyticsActivity screen collect in EventStore, and
 * that upload() posts them as a form and empties the store only when the server accepts them.
 * setUp starts a fresh MockWebServer for each test and initialises FUTAnalytics with a callback
 * whose upload URL points at it, so every upload lands there and can be inspected; tearDown shuts
 * the server down. The first test builds a page event through the activity lifecycle, adds a
 * click, then parses the posted head and data fields. The second test shows that a "0" result and
 * an HTTP 500 both leave the event stored.
 */
package com.pelmetro.usertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.pelmetro.usertrack.model.HeadModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A screen built on FUTAnalyticsActivity records its page view and click events into the
 * EventStore; they are uploaded to the tongjiPageOptInfo address the app's TrackCallback gives.
 */
@RunWith(RobolectricTestRunner.class)
public class FUTAnalyticsTest {

    /**
     * A bare screen whose page name is the value the tests later expect in the sourcePageKey
     * extra, the click's pageid and the page event's name.
     */
    public static class LiveScreen extends FUTAnalyticsActivity {
        @Override
        public String getPageName() {
            return "live_sy_app";
        }
    }

    /**
     * The same application is passed to FUTAnalytics.init and to EventStore.get, so the test reads
     * the store the tracker writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The query is kept in the URL so the posted request's path can be compared whole, query
        // included.
        final String url = server.url("/sfservice.jsp?messagename=tongjiPageOptInfo").toString();
        // The callback values come back in the upload: the head model's appname and getChannel
        // appear in the posted head JSON, and getParams' city is sent as a request header.
        FUTAnalytics.init(app, true, new TrackCallback() {
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("city", "北京");
                return params;
            }
            public String getExtraInfo() { return ""; }
            public HeadModel getHeadModel() {
                HeadModel head = new HeadModel();
                head.appname = "android_zalnelia";
                return head;
            }
            public String getUploadUrl() { return url; }
            public String getCityName() { return "北京"; }
            public String getVersion() { return "1.0"; }
            public String getChannel() { return "agreement"; }
            public void onPageEvent(String pageName) { }
            public void onEvent(String desc, String className, String typeNum) { }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads one field of a form-encoded body by splitting on '&' and taking the pair whose text
     * starts with name plus '='; its value is URL-decoded as UTF-8. For "head=%7B%7D&data=%5B%5D"
     * and name "data" it returns "[]". It returns null when no pair matches.
     */
    private static String field(String form, String name) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    @Test
    public void screenEventsAreStoredThenUploaded() throws Exception {
        // setup() runs create, start and resume, which opens the screen's page view.
        ActivityController<LiveScreen> screen = Robolectric.buildActivity(LiveScreen.class).setup();
        FUTAnalytics.trackEvent("分享-按钮点击-3", Collections.singletonMap("dfvideoid", "88"));

        // A screen it opens learns where it came from.
        screen.get().startActivity(new Intent(app, LiveScreen.class));
        // Robolectric records the started intent instead of launching it, so the extra added by
        // the base activity can be read from the recorded intent.
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("live_sy_app", next.getStringExtra(TrackConfig.sourcePageKey));

        // Pausing closes the page view, so the store now holds the click and the page: 2 events.
        screen.pause();
        assertEquals(2, EventStore.get(app).stored().size());

        // The reply is queued before uploading so the server has an answer ready; result "1" is
        // the accepted case.
        server.enqueue(new MockResponse().setBody("{\"result\":\"1\"}"));
        // upload() returns a future, and waiting on it makes sure the request and the store update
        // are finished before the checks.
        FUTAnalytics.upload().get(60, TimeUnit.SECONDS);

        RecordedRequest request = server.takeRequest(60, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/sfservice.jsp?messagename=tongjiPageOptInfo", request.getPath());
        // The city param goes out as a header, percent-encoded.
        assertEquals("%E5%8C%97%E4%BA%AC", request.getHeader("city"));
        String form = request.getBody().readUtf8();
        JSONObject head = new JSONObject(field(form, "head"));
        assertEquals("android_zalnelia", head.getString("appname"));
        assertEquals("agreement", head.getString("channel"));
        JSONArray data = new JSONArray(field(form, "data"));
        // The data array keeps the storing order: the click tracked first at index 0, then the
        // page closed at pause at index 1.
        JSONObject click = data.getJSONObject(0);
        assertEquals("event", click.getString("type"));
        assertEquals("分享-按钮点击-3", click.getString("name"));
        assertEquals("live_sy_app", click.getString("pageid"));
        assertEquals("88", click.getJSONObject("params").getString("dfvideoid"));
        JSONObject page = data.getJSONObject(1);
        assertEquals("page", page.getString("type"));
        assertEquals("live_sy_app", page.getString("name"));
        // Under the test clock the page may last no time at all, so only a non-negative duration
        // is required.
        assertTrue(page.getLong("duration") >= 0);

        // Accepted: the store is emptied.
        assertTrue(EventStore.get(app).stored().isEmpty());
    }

    @Test
    public void refusedOrFailedUploadKeepsEvents() throws Exception {
        // A click with a null params map is still stored.
        FUTAnalytics.trackEvent("直播-点击-1", null);

        // A "0" result counts as refused: the request is made but the event stays.
        server.enqueue(new MockResponse().setBody("{\"result\":\"0\"}"));
        FUTAnalytics.upload().get(60, TimeUnit.SECONDS);
        assertEquals(1, server.getRequestCount());
        assertEquals(1, EventStore.get(app).stored().size());

        // An HTTP 500 counts as failed; the count of 2 requests shows the kept event was sent
        // again.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        FUTAnalytics.upload().get(60, TimeUnit.SECONDS);
        assertEquals(2, server.getRequestCount());
        assertEquals(1, EventStore.get(app).stored().size());
    }
}
