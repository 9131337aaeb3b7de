package com.zalnelia.app.activity.my;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.HostAccountServer;
import com.zalnelia.standin.HostScreensServer;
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

import java.util.concurrent.Callable;

/** 我的 → 关注 count: whom the user follows and who follows them; a followed user's page lists their videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class FollowAndFansActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    /**
     * Holds whichever child activity is open (the list or a user's page); main holds the host
     * MainActivity separately.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8401", "看房人", null);
        api.user("8402", "房东小李", null);
        api.user("8403", "买房的老张", null);
        api.video("8402", "北京", "南北通透三居室");
        // With these two links, 8401 follows only 8402 and has only 8403 as a fan, which gives the
        // "关注 1" and "粉丝 1" titles the tests expect.
        server.handler(HostAccountServer.class).follow("8401", "8402");
        server.handler(HostAccountServer.class).follow("8403", "8401");
        UserInfo me = new UserInfo();
        me.userid = "8401";
        me.username = "u8401";
        me.nickname = "看房人";
        BaseApplication.saveLoginUser(me);
    }

    @After
    public void tearDown() throws Exception {
        // Each controller is null-checked because a test can fail before opening it; the child is
        // closed before the host.
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        // loginUser is static, so clearing it keeps this login from carrying into the next test.
        BaseApplication.loginUser = null;
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            // Idling the main looper runs callbacks posted there, such as delivered responses,
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search for the first visible TextView with exactly this text; a view that is not
     * VISIBLE is skipped with all its children, and null means no match.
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

    /** 我的 tab → the 关注 count. */
    private FollowAndFansActivity openFollowList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_my).performClick();
        View mine = main.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        // The follow count is clicked only after the profile has loaded, as shown by the nickname
        // appearing.
        waitFor(() -> "看房人".contentEquals(((TextView) mine.findViewById(R.id.tv_Name)).getText()));
        mine.findViewById(R.id.ll_user_follow_num).performClick();
        // The click only records the Intent; the test builds the started activity itself from it.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(FollowAndFansActivity.class, open).setup();
        return (FollowAndFansActivity) controller.get();
    }

    @Test
    public void theListsShowWhomTheUserFollowsAndWhoFollowsThem() throws Exception {
        FollowAndFansActivity lists = openFollowList();
        ViewPager pages = lists.findViewById(R.id.vp_pages);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertEquals("关注 1", String.valueOf(pages.getAdapter().getPageTitle(0)));
        assertEquals("粉丝 1", String.valueOf(pages.getAdapter().getPageTitle(1)));
        // Page 0 (关注) is current first, so the followed user shows without switching pages.
        waitFor(() -> withText(pages, "房东小李") != null);
        pages.setCurrentItem(1);
        waitFor(() -> withText(pages, "买房的老张") != null);
    }

    @Test
    public void aFollowedUsersPageListsTheirVideosEvenWhenTheirInfoArrivesFirst() throws Exception {
        FollowAndFansActivity lists = openFollowList();
        ViewPager pages = lists.findViewById(R.id.vp_pages);
        waitFor(() -> withText(pages, "房东小李") != null);
        View row = withText(pages, "房东小李");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Climbs to the row that is a direct child of the RecyclerView, since the row rather than
        // its text view handles the click.
        row.performClick();
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals("8402", open.getStringExtra("userId"));

        // The user's info comes back before the page is laid out, so the pager has made no pages yet.
        controller.pause().stop().destroy();
        // Only create() runs here, with no start or resume, so the page is not laid out; waiting
        // for the adapter lets the user's info arrive before the pager has made any pages.
        controller = Robolectric.buildActivity(OthersInfoActivity.class, open).create();
        ViewPager tabs = controller.get().findViewById(R.id.vp);
        waitFor(() -> tabs.getAdapter() != null);
        // Once the page becomes visible and lays out, the followed user's video title must still
        // appear.
        controller.start().resume().visible();
        waitFor(() -> withText(tabs, "南北通透三居室") != null);
    }

    @Test
    public void anAnchorFollowedFromTheirPageIsNamedInTheFollowList() throws Exception {
        // addAnchor returns the id that the anchor's page is opened with.
        String host = server.handler(AnchorServer.class).addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        // the anchor's page, as search → 主播 opens it
        controller = Robolectric.buildActivity(OthersInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("userId", host)).setup();
        View follow = controller.get().findViewById(R.id.ll_follow);
        // Waiting for the name makes sure the page has loaded before follow is clicked.
        waitFor(() -> withText(controller.get().findViewById(R.id.tv_Name), "阳光小李") != null);
        follow.performClick();
        waitFor(() -> withText(follow, "已关注") != null);
        // Closed here because openFollowList replaces controller with the list activity.
        controller.pause().stop().destroy();

        ViewPager pages = openFollowList().findViewById(R.id.vp_pages);
        waitFor(() -> withText(pages, "阳光小李") != null);
    }

    /**
     * The fixed screen size gives the views real bounds, which the tap helper and the height check
     * rely on.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFansPageIsUsedByTaps() throws Exception {
        FollowAndFansActivity lists = openFollowList();
        ViewPager pages = lists.findViewById(R.id.vp_pages);
        // The tab title is looked up in the whole window rather than only inside the pages.
        waitFor(() -> withText(lists.getWindow().getDecorView(), "粉丝 1") != null);
        tap(withText(lists.getWindow().getDecorView(), "粉丝 1"));
        waitFor(() -> withText(pages, "买房的老张") != null);
        tap(withText(pages, "买房的老张"));
        Intent open = shadowOf(lists).getNextStartedActivity();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(OthersInfoActivity.class, open).setup();
        OthersInfoActivity page = (OthersInfoActivity) controller.get();
        waitFor(() -> "买房的老张".contentEquals(((TextView) page.findViewById(R.id.tv_Name)).getText()));
        // A positive height shows that the pager got room in the layout.
        assertTrue("its lists have room", page.findViewById(R.id.vp).getHeight() > 0);

        View follow = page.findViewById(R.id.ll_follow);
        // The 关注 label sits directly inside ll_follow, so tapping the container is the same as
        // tapping the label.
        assertEquals(follow, withText(follow, "关注").getParent());
        tap(follow);
        waitFor(() -> withText(follow, "已关注") != null);
        tap(page.findViewById(R.id.iv_back));
        // The back button finishes the user's page.
        assertTrue(page.isFinishing());
    }
}
