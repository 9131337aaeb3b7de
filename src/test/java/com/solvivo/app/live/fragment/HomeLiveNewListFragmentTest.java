/*
 * Tests the Live tab's category list against a test server started for each test. setUp points
 * ApiUrls.apiBaseUrl at that server, creates the shared HTTP helper, registers an anchor and has
 * it start three lives in category 1 through signed CreateLVBChannel requests. Each test then
 * opens the fragment in a new FragmentActivity with a HomeCategory in its arguments. Replies
 * arrive off the main thread, so waitFor keeps idling the main looper until a condition on the
 * views holds. The tests cover listing, reloading, an empty filter value, the anchor link,
 * pull-to-refresh, the viewer count and the empty message.
 */
package com.solvivo.app.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.RequestSignature;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import live.module.core.data.model.HomeCategory;
import okhttp3.OkHttpClient;

/** The Live tab's list of a category: the lives that anchors run on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomeLiveNewListFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own anchor and lives.
     */
    private StandInServer server;
    /**
     * The anchor's user id from addAnchor; it is sent as hostuserid and expected back as the
     * userId extra.
     */
    private String anchor;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // The trailing slash lets request paths be appended straight to the base.
        ApiUrls.apiBaseUrl = server.url() + "/";
        // The shared HTTP helper is created here, after the base URL points at the test server.
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        anchor = server.handler(AnchorServer.class).addAnchor("anchor4", "123456", "13900000004", "主播四", "1", "0");
        // Three lives are the count the listing tests expect.
        for (String name : new String[]{"lp1", "lp2", "lp3"}) live(name);
    }

    /** The anchor goes live in category 1. */
    private void live(String name) throws Exception {
        // Builds the parameters of a live that starts at once in column 0 and category 1, hosted
        // by the anchor.
        Map<String, String> create = new HashMap<>();
        create.put("messagename", "CreateLVBChannel");
        create.put("isliveimmediately", "1");
        create.put("channelname", name);
        create.put("columnid", "0");
        create.put("categoryid", "1");
        create.put("hostuserid", anchor);
        // signedText gives the query text and sign(query) its wirelesscode, appended last so the
        // signature covers exactly the text sent; execute() is synchronous, so the live exists
        // when this returns, and close() releases the response.
        String query = RequestSignature.signedText(create);
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().close();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles 100 ms of main-looper time, then sleeps 50 ms of real time; if the
        // condition never holds the wait ends in an AssertionError.
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The usual filter matches the category's own id, for example "categoryid=1".
     */
    private HomeLiveNewListFragment open(String id) {
        return open(id, "categoryid=" + id);
    }

    /**
     * Builds a HomeCategory with an empty child list and hands it over under the "serializable"
     * key, with "from" set to "home"; the newInstance callback does nothing. commitNow attaches
     * the fragment synchronously, so getView() is ready on return, and setUserVisibleHint(true)
     * makes it act as the shown tab.
     */
    private HomeLiveNewListFragment open(String id, String param) {
        HomeCategory category = new HomeCategory();
        category.id = id;
        category.name = "新房";
        category.param = param;
        category.childList = new ArrayList<>();
        HomeLiveNewListFragment fragment = HomeLiveNewListFragment.newInstance(categoryId -> { });
        Bundle args = new Bundle();
        args.putSerializable("serializable", category);
        args.putString("from", "home");
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    @Test
    public void listsTheCategorysLives() throws Exception {
        HomeLiveNewListFragment fragment = open("1");
        RecyclerView list = fragment.getView().findViewById(R.id.liveRecyclerView);
        // Waiting for at least 3 and then asserting exactly 3 makes an extra item fail the test
        // instead of passing early.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals(3, list.getAdapter().getItemCount());

        // reloading (as after a login) asks again with the same parameters, newly signed
        live("lp4");
        // With a fourth live added first, the reload must bring the count to 4.
        fragment.refreshData();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aCategoryWhoseFilterHasNoValueListsAllLives() throws Exception {
        RecyclerView list = open("1", "categoryid=").getView().findViewById(R.id.liveRecyclerView); // the filter's value left out
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // All three lives are in category 1, so the unfiltered list also holds exactly 3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aLivesAnchorNameOpensTheAnchorsPage() throws Exception {
        HomeLiveNewListFragment fragment = open("1");
        View list = fragment.getView().findViewById(R.id.liveRecyclerView);
        // The tap waits until the first card's name view is laid out and shown.
        waitFor(() -> list.findViewById(R.id.tv_name) != null && list.findViewById(R.id.tv_name).isShown());
        com.zalnelia.app.Taps.tap(list.findViewById(R.id.tv_name));
        android.content.Intent page = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(com.zalnelia.app.activity.my.OthersInfoActivity.class.getName(), page.getComponent().getClassName());
        // The anchor's page is opened for the id the server gave the anchor.
        assertEquals(anchor, page.getStringExtra("userId"));
    }

    @Test
    public void aPullListsTheLivesStartedSince() throws Exception {
        HomeLiveNewListFragment fragment = open("1");
        RecyclerView list = fragment.getView().findViewById(R.id.liveRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        live("lp4");
        // The list's window position is needed because the events are dispatched from the root
        // view in window coordinates.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) { // a finger pulls the two-column list down from its top
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 20 ms apart at the list's horizontal middle, starting 20 px below its
            // top and moving 30 px a step: y goes from 20 to 320, a 300 px pull over 200 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, at[0] + list.getWidth() / 2f, at[1] + 20 + 30 * i, 0);
            // Dispatching from the root sends the gesture through the normal touch path, so
            // whichever parent handles pull-to-refresh sees it.
            list.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aLivesCardCountsTheViewersItsAnchorAdded() throws Exception {
        Map<String, String> modify = new HashMap<>(); // the anchor adds 30 viewers, which its room shows as "30 观看"
        modify.put("messagename", "ModifyLiveInfo");
        // The zhiboid of the live titled "lp1" is looked up on the server side.
        modify.put("zhiboid", server.handler(AnchorServer.class).liveTitled("lp1").get("zhiboid"));
        modify.put("addperson", "30");
        String query = RequestSignature.signedText(modify);
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().close();
        View list = open("1").getView().findViewById(R.id.liveRecyclerView);
        // The card text has no space between the count and the word.
        waitFor(() -> withText(list, "30观看"));
    }

    /**
     * Depth-first search of the view tree; it matches only a shown TextView whose whole text
     * equals the given text.
     */
    private static boolean withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (withText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aCategoryWithoutLivesSaysSo() throws Exception {
        View root = open("2").getView();
        // The progress view going away marks the end of loading.
        waitFor(() -> !root.findViewById(R.id.progressView).isShown());
        TextView empty = root.findViewById(R.id.tv_empty);
        assertTrue(empty.isShown());
        // No live was started in category 2, so the empty text shows.
        assertEquals("暂无数据", empty.getText().toString());
    }
}
