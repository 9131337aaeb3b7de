/*
 * Drives the search screens with Robolectric against a local HTTP server seeded with a user,
 * videos, anchors and lives, then checks what the UI lists, where views sit and which activity a
 * tap starts. setUp starts a fresh server and points ApiUrls at it before any activity is built,
 * so every request the screens make lands there; tearDown destroys the result activity held in
 * controller, if a test built one, and stops the server. Tests wait for the UI by draining the
 * main looper and polling a condition in waitFor. They find views by their visible text with shows
 * and withText, which walk the view tree depth first.
 */
package com.zalnelia.app.activity;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.TestZalneLiaApp;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.RequestSignature;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Searching by keyword: the matching videos are listed, the others are not; each result tab finds its kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestZalneLiaApp.class) // the tips load pictures with Glide (see TestZalneLiaApp)
public class LiveSearchResultActivityTest {
    /**
     * A new server per test, so data seeded by one test never reaches another; its handlers hold
     * what the tests add.
     */
    private StandInServer server;
    /**
     * Holds only a result activity, so tearDown can destroy it; a test that opens a second one
     * destroys the first before reassigning this field.
     */
    private ActivityController<LiveSearchResultActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Started first because the base URL below is read from it.
        server = new StandInServer().start();
        // Set before the HttpUtils singleton is touched and before any screen is built, so their
        // requests go to this test's server.
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // User 8001 gets two videos in the same city; the tests' keywords occur only in the first
        // title, so the second shows whether filtering works.
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8001", "房东小王", null);
        api.video("8001", "北京", "南北通透三居室");
        api.video("8001", "北京", "朝阳一居室");
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test built no result activity; pause, stop and destroy walk back the
        // lifecycle that setup() brought to resumed.
        if (controller != null) controller.pause().stop().destroy();
        // Runs even when the test failed, since JUnit runs @After methods either way.
        server.stop();
    }

    /**
     * Polls up to 1200 times with 50 ms sleeps, about 60 s, and throws AssertionError so a stuck
     * screen fails the test instead of hanging it.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            // Runs callbacks posted to the main thread, such as delivered responses, before each
            // check, since the paused looper would not run them on its own.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * True when the view or a descendant is a TextView whose text equals the given text exactly; a
     * substring does not count. A view that is not VISIBLE prunes its whole subtree. contentEquals
     * compares against any CharSequence, so styled text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Same walk as shows, but returns the first match in depth-first order, or null when no
     * visible TextView has the text.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the view's {x, y} in window coordinates, so positions of views in different parents
     * can be compared.
     */
    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** A signed call to the stand-in, as the anchor's app makes it. */
    private void call(String jsp, String... kv) throws Exception {
        Map<String, String> params = new HashMap<>();
        // kv alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // The signature is computed over the signed query text and sent as wirelesscode next to
        // it.
        String query = RequestSignature.signedText(params);
        // execute() is synchronous, so the server has the change before the test builds a screen;
        // the response is closed without reading its body.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/" + jsp + "?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().close();
    }

    @Test
    public void videosMatchingTheKeywordAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSearchResultActivity.class)
                .putExtra("keyword", "三居室").putExtra("type", 2);
        // setup() takes the activity through create, start and resume, so its first search starts
        // here.
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, intent).setup();
        View pages = controller.get().findViewById(R.id.vp);
        // The absence check runs only after the matching title has appeared; run earlier it would
        // pass before anything had loaded.
        waitFor(() -> shows(pages, "南北通透三居室"));
        if (shows(pages, "朝阳一居室")) throw new AssertionError("a video without the keyword was listed");
    }

    @Test
    public void typingAWordShowsTheTitlesThatHoldIt() throws Exception {
        // A static field, so it is reset here rather than relying on what an earlier test left in
        // it.
        HomeFragment.selectedTabName = "";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_top_search).performClick();
        // Robolectric records the intent the click started but never launches it, so the test
        // builds the search activity from that intent itself.
        ActivityController<LiveSearchActivity> search = Robolectric.buildActivity(LiveSearchActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        try {
            ((EditText) search.get().findViewById(R.id.et_keyword)).setText("三居");
            View screen = search.get().getWindow().getDecorView();
            waitFor(() -> {
                // Laid out again on every poll because list rows are only created during layout;
                // without it the tips could load and still have no views.
                screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, 1080, 1920);
                return shows(screen, "南北通透三居室");
            });
            // Checked only once the matching tip has shown, so an empty list cannot pass it.
            if (shows(screen, "朝阳一居室")) throw new AssertionError("a title without the word was a tip");
        } finally {
            search.pause().stop().destroy();
            main.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLiveAmongTheTipsOpensIt() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // addAnchor returns the id that addLive uses to attach the live to this anchor.
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        // a video live, as the anchor's app creates it (it sends multitype)
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L).put("multitype", "1");
        ActivityController<LiveSearchActivity> search = Robolectric.buildActivity(LiveSearchActivity.class).setup();
        try {
            ((EditText) search.get().findViewById(R.id.et_keyword)).setText("阳光");
            View screen = search.get().getWindow().getDecorView();
            waitFor(() -> withText(screen, "阳光花园实景看房") != null);
            // findViewById returns the first iv_spot in the tree; waiting for its drawable means
            // the image has loaded.
            waitFor(() -> ((ImageView) screen.findViewById(R.id.iv_spot)).getDrawable() != null); // its live mark shows
            tap(withText(screen, "阳光花园实景看房"));
            // Advances the paused clock by a second so the list's delayed click runs before the
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a list's click comes after the press shows
            Intent live = shadowOf(search.get()).getNextStartedActivity();
            assertEquals(com.live.viewer.activity.LiveNoticeActivity.class.getName(), live.getComponent().getClassName());
        } finally {
            search.pause().stop().destroy();
        }
    }

    /** A tip that is no live is kept in the search history with the city's pinyin. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aTipTappedIsKeptWithTheCitysPinyin() throws Exception {
        ActivityController<LiveSearchActivity> search = Robolectric.buildActivity(LiveSearchActivity.class).setup();
        try {
            ((EditText) search.get().findViewById(R.id.et_keyword)).setText("三居");
            View screen = search.get().getWindow().getDecorView();
            waitFor(() -> withText(screen, "南北通透三居室") != null);
            tap(withText(screen, "南北通透三居室"));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a list's click comes after the press shows
            // Compares the city pinyin stored on the history's first entry with the app's current
            // one; an empty history would throw here.
            assertEquals(com.zalnelia.app.base.util.AppConfig2.currentCityPinyin,
                    com.live.viewer.utils.AppUtils.getSearchHistory(RuntimeEnvironment.getApplication()).get(0).citypy);
        } finally {
            search.pause().stop().destroy();
        }
    }

    @Test
    public void aSearchFromTheHomeTabFindsHousesLivesVideosAndAnchors() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        // This live runs from now for an hour, unlike the earlier test's live, which starts an
        // hour ahead.
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        server.handler(HostScreensServer.class).video("8001", "北京", "阳光花园两居室");
        HomeFragment.selectedTabName = "";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_top_search).performClick();
        ActivityController<LiveSearchActivity> search = Robolectric.buildActivity(LiveSearchActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ((EditText) search.get().findViewById(R.id.et_keyword)).setText("阳光");
        search.get().findViewById(R.id.btn_search).performClick();
        // The search button started the result activity through an intent, which is built here the
        // same way as the search screen was.
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, shadowOf(search.get()).getNextStartedActivity()).setup();
        search.pause().stop().destroy();
        main.pause().stop().destroy();

        LiveSearchResultActivity result = controller.get();
        View pages = result.findViewById(R.id.vp);
        // Each pair holds a tab's expected name and a text found only on that tab; its index lines
        // up with the tab ids below.
        String[][] tabs = {{"楼盘", "阳光花园"}, {"直播", "阳光花园实景看房"}, {"短视频", "阳光花园两居室"}, {"主播", "阳光小李"}};
        int[] ids = {R.id.rl_tab_house, R.id.rl_tab_live, R.id.rl_tab_video, R.id.rl_tab_user};
        for (int i = 0; i < ids.length; i++) {
            // Drains work left by the previous tab before the next click.
            shadowOf(Looper.getMainLooper()).idle();
            result.findViewById(ids[i]).performClick();
            // currentTab is static on the activity, so the click's effect is read without a view.
            assertEquals(tabs[i][0], LiveSearchResultActivity.currentTab);
            // Copied into a local so the lambda captures an effectively final value.
            String text = tabs[i][1];
            waitFor(() -> {
                // laid out at a phone's size, whatever room the screen's header leaves the pages
                pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                // The pages get a phone-sized layout on each poll, so rows exist even when the
                // header leaves the pager little height.
                pages.layout(0, 0, 1080, 1920);
                return shows(pages, text);
            });
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aHouseRowShowsItsCountsBelowItsNameAndOpensTheHouse() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        Map<String, String> live = anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        // Links the live to house code 1010001 in Beijing through a signed call, so the house tab
        // can count one live and one anchor.
        call("txylive.jsp", "messagename", "CreateLiveHouse", "zhiboid", live.get("zhiboid"), "newhousecode", "1010001", "cityname", "北京");
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveSearchResultActivity.class).putExtra("keyword", "阳光").putExtra("type", 2)).setup();
        LiveSearchResultActivity result = controller.get();
        tap(result.findViewById(R.id.rl_tab_house));
        View pages = result.findViewById(R.id.vp);
        waitFor(() -> withText(pages, "1场直播") != null);
        View name = withText(pages, "阳光花园"), lives = withText(pages, "1场直播"), hosts = withText(pages, "1位主播");
        // The lives count's top must be at or below the name's bottom edge.
        assertTrue("the counts sit below the name", at(lives)[1] >= at(name)[1] + name.getHeight());
        // The hosts count must start at or right of the lives count's right edge.
        assertTrue("side by side", at(hosts)[0] >= at(lives)[0] + lives.getWidth());
        View row = name;
        while (row.getId() != R.id.rl_content) row = (View) row.getParent();
        View picture = row.findViewById(R.id.iv_image);
        assertTrue("the name is clear of the picture", at(name)[0] >= at(picture)[0] + picture.getWidth());

        tap(name);
        Intent house = shadowOf(result).getNextStartedActivity();
        // The house row passes its code in the newcode extra.
        assertEquals("1010001", house.getStringExtra("newcode"));

        // the house's page heads its results with the house's counts
        controller.pause().stop().destroy();
        // The intent from the row opens the house's result page; the old controller was destroyed
        // first, so tearDown handles only this one.
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, house).setup();
        View header = controller.get().findViewById(R.id.headerview);
        // withText needs an exact match, so only a view reading just 1 counts.
        waitFor(() -> withText(header, "1") != null);
        View label = withText(header, "直播"), count = withText(header, "1");
        // The count's bottom edge must be at or above its label's top edge.
        assertTrue("the count sits above its label", at(count)[1] + count.getHeight() <= at(label)[1]);
    }

    /** A house's page whose counts the server fails to send says so, and a tap on it asks again. */
    @Test
    public void aHousesCountsThatFailOfferARetry() throws Exception {
        // The server fails requests named live_searchDetail while the name is in failing.
        server.failing.add("live_searchDetail");
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveSearchResultActivity.class).putExtra("keyword", "阳光花园").putExtra("newcode", "1010001").putExtra("type", 2)).setup();
        View progress = controller.get().progressView; // the page's own, over the tabs' pages
        waitFor(() -> shows(progress, "网络出了点小问题"));
        // Cleared before the tap, so the retried request succeeds.
        server.failing.clear();
        tap(progress);
        // Passes only when the progress view is gone and the header is shown, which needs the
        // retried request to succeed.
        waitFor(() -> progress.getVisibility() == View.GONE && controller.get().findViewById(R.id.headerview).isShown());
    }

    /** 主播's second page follows its first: scrolled to the end, the list holds each matching anchor once. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anchorsPageOnToTheSecondPage() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // Phone numbers run from 13900000110 for i = 0 to 13900000134 for i = 24, so each of the
        // 25 anchors is distinct and every name holds the keyword.
        for (int i = 0; i < 25; i++) anchors.addAnchor("sunny" + i, "123456", "139000001" + (10 + i), "阳光主播" + i, "1", "0");
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveSearchResultActivity.class).putExtra("keyword", "阳光")).setup();
        tap(controller.get().findViewById(R.id.rl_tab_user));
        View pages = controller.get().findViewById(R.id.vp);
        waitFor(() -> withText(pages, "阳光主播0") != null);
        androidx.recyclerview.widget.RecyclerView list = null;
        // Scans the pager's fragments for the anchors page; if several matched, the last one's
        // list would be kept.
        for (androidx.fragment.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof com.zalnelia.app.fragments.SearchresultUserFrgment) list = page.getView().findViewById(R.id.rv_datas);
        }
        // An effectively final copy for the lambdas below.
        androidx.recyclerview.widget.RecyclerView anchorList = list;
        // Aims past the last position so the list scrolls to its end.
        anchorList.smoothScrollToPosition(anchorList.getAdapter().getItemCount() + 1); // the finger flings to the end: the next page loads
        waitFor(() -> {
            // Moves the paused clock 200 ms per poll so the smooth scroll and any later load can
            // go on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // Waits until the count passes 20; the assertion then needs exactly 25, so every
            // anchor is listed once and none twice.
            return anchorList.getAdapter().getItemCount() > 20;
        });
        assertEquals(25, anchorList.getAdapter().getItemCount());
    }

    /** A user who has searched many times still sees the tips for a word typed: they show over the history. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theTipsShowOverALongSearchHistory() throws Exception {
        // Saves 15 past searches so the history is long when the screen opens.
        for (int i = 0; i < 15; i++) {
            com.live.viewer.model.SearchKeyword word = new com.live.viewer.model.SearchKeyword();
            word.keyword = "搜过的词" + i;
            com.live.viewer.utils.AppUtils.saveSearchHistory(RuntimeEnvironment.getApplication(), word);
        }
        ActivityController<LiveSearchActivity> search = Robolectric.buildActivity(LiveSearchActivity.class).setup();
        try {
            // The field is tapped before typing, as a user focuses it first.
            tap(search.get().findViewById(R.id.et_keyword));
            ((EditText) search.get().findViewById(R.id.et_keyword)).setText("三居");
            View screen = search.get().getWindow().getDecorView();
            waitFor(() -> {
                View tip = withText(screen, "南北通透三居室");
                // getGlobalVisibleRect is true only when some part of the tip is on screen, so a
                // tip covered or pushed off by the history fails.
                return tip != null && tip.getGlobalVisibleRect(new android.graphics.Rect());
            });
        } finally {
            search.pause().stop().destroy();
        }
    }
}
