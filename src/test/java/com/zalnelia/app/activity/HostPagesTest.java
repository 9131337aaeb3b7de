/*
 * Opens host screens straight from intents, as other screens start them, against a StandInServer
 * that is started fresh for each test. Each test then checks what the screen shows and what it
 * starts. setUp points ApiUrls at the server and seeds user 8101; tests that need more add users,
 * follows, anchors or lives through the server's handlers. A test keeps its screen in controller
 * so that tearDown can pause, stop and destroy it before clearing the static login user, closing
 * the DataStore and stopping the server. Server answers arrive off the main thread, so checks wait
 * through waitFor. The notice tests store messages, open the list through CommandNotice and scroll
 * it to reach rows the list has reused.
 */
package com.zalnelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.IMChat;
import com.zalnelia.app.activity.my.FollowAndFansActivity;
import com.zalnelia.app.activity.my.OthersInfoActivity;
import com.zalnelia.app.adapter.ChatSystemNoticeAdapter;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.db.manager.DataStore;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.im.activities.ZalneliaChatListActivity;
import com.zalnelia.app.im.command.CommandNotice;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Host pages opened from elsewhere: the notices list, another user's page, the follow list, the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class HostPagesTest {
    /**
     * A new server for each test: setUp starts it and tearDown stops it.
     */
    private StandInServer server;
    /**
     * Set by tests that build a screen. It stays null otherwise, and tearDown then skips the
     * lifecycle calls.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        HostScreensServer api = server.handler(HostScreensServer.class);
        // 8101 gets the profile name 房东小李, which the other-user page tests expect as the page
        // title.
        api.user("8101", "房东小李", null);
    }

    @After
    public void tearDown() throws Exception {
        // The screen is taken down first, so its lifecycle calls still run while the DataStore is
        // open and the server is up.
        if (controller != null) controller.pause().stop().destroy();
        BaseApplication.loginUser = null;
        DataStore.getInstance().close();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round runs queued main-thread work, then checks the condition. The 50 ms sleep lets
        // answers on other threads post back, and any exception from the condition ends the wait
        // with that exception.
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static IMMessage notice(String purpose, String text) {
        // Builds a notice with the given purpose whose key equals its text, so callers that need
        // distinct keys for equal or empty texts set messagekey themselves. readmsg 1 is the state
        // the list test expects to become 2 once the list has opened.
        IMMessage m = new IMMessage();
        m.chatinstruction = "notice";
        m.purpose = purpose;
        m.message = text;
        m.messagekey = text;
        m.readmsg = "1";
        return m;
    }

    /** Stores the notices and opens their list as the chat list's notice row does. */
    private RecyclerView openNotices(String purpose, java.util.List<IMMessage> notices) throws Exception {
        // Stored before the screen opens, so the list finds them on its first read.
        DataStore.getInstance().insertAll(notices);
        IMChat chat = new IMChat();
        chat.purpose = purpose;
        android.app.Activity chatList = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // CommandNotice is handed a plain Activity as the chat list; the intent it starts from
        // there is the one that builds the notices screen.
        new CommandNotice().jumpChatListActivityItem(chatList, chat);
        controller = Robolectric.buildActivity(MySystemNoticeOrLiveWarnActivity.class, shadowOf(chatList).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.xRecyclerView);
        // Rows appear only after the list loads, so this waits for at least one child.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Scrolls down and back, as a user does, until another notice shows whole on a row that showed one starting with marked. */
    private static View rowReusedFrom(RecyclerView list, String marked) {
        // Holds the row views seen with a marked notice. RecyclerView reuses row views, so a view
        // from this set that later shows other text is a reused one.
        java.util.Set<View> markedRows = new java.util.HashSet<>();
        for (int step = 0; step < 6; step++) {
            // Even steps scroll 3000 px down and odd steps scroll back up, six steps in all.
            // RecyclerView stops at the content's ends, so a short list reaches its bottom or top
            // on each step.
            list.scrollBy(0, step % 2 == 0 ? 3000 : -3000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(R.id.tv_message);
                // Rows with no tv_message view are skipped.
                if (text == null) continue;
                if (text.getText().toString().startsWith(marked)) markedRows.add(row);
                else if (markedRows.contains(row) && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) return row;
            }
        }
        // Returns null when six steps never show a reused row wholly inside the list; the callers
        // assert that it is not null.
        return null;
    }

    @Test
    public void systemNoticesListsTheStoredNoticesAndMarksThemRead() throws Exception {
        // One notice of each purpose is stored, so the system_notice list is expected to hold just
        // one.
        DataStore.getInstance().insertAll(Arrays.asList(notice("system_notice", "系统维护通知"), notice("live_warn", "主播开播了")));
        IMChat chat = new IMChat();
        chat.purpose = "system_notice";
        android.app.Activity chatList = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new CommandNotice().jumpChatListActivityItem(chatList, chat);
        Intent next = shadowOf(chatList).getNextStartedActivity();
        controller = Robolectric.buildActivity(MySystemNoticeOrLiveWarnActivity.class, next).setup();
        RecyclerView list = controller.get().findViewById(R.id.xRecyclerView);
        // Waits for the adapter, which the screen sets once it has read the store.
        waitFor(() -> list.getAdapter() != null);
        ChatSystemNoticeAdapter adapter = (ChatSystemNoticeAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("系统维护通知", adapter.messages.get(0).message);
        // Every stored system notice, read back ordered by Id, must now carry readmsg 2.
        for (IMMessage m : DataStore.getInstance().queryOrdered(com.zalnelia.app.base.db.manager.IMMessageDao.Properties.NoticeType.eq("system_notice"),
                com.zalnelia.app.base.db.manager.IMMessageDao.Properties.Id, IMMessage.class)) {
            assertEquals("2", m.readmsg);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPictureOnlyNoticeLeavesTheTextOfTheNoticesScrolledToAfterIt() throws Exception {
        java.util.List<IMMessage> notices = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) {
            IMMessage m = notice("system_notice", i == 0 ? "" : "通知正文" + i); // the first is its picture alone
            // Keys run from k0 to k7, because the default key is the text and the first notice's
            // text is empty.
            m.messagekey = "k" + i;
            // Each notice has a picture served from the server's files path.
            m.msgContent = "{\"wirelessImg\":\"" + server.url() + "/files/x.png\"}";
            notices.add(m);
        }
        RecyclerView list = openNotices("system_notice", notices);
        // A part scroll of 1500 px comes before the longer one.
        list.scrollBy(0, 1500);
        list.scrollBy(0, 3000); // to the last notices, whose rows are the first ones' again
        // Every row with non-empty text must show it; the length check skips the picture-only
        // notice, whose text is empty.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_message);
            if (text != null && text.length() > 0) assertTrue(text.getText().toString(), text.isShown());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aTextOnlyNoticeOnAPictureNoticesRowShowsNoPictureAndOpensNothing() throws Exception {
        java.util.List<IMMessage> notices = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Notices 0 to 3 are picture notices with a wapUrl, and 4 to 7 are text only. Each
            // text begins with its group's words and ends with its index.
            IMMessage m = notice("system_notice", (i < 4 ? "春季看房节" : "维护通知") + i);
            if (i < 4) m.msgContent = "{\"wirelessImg\":\"" + server.url() + "/files/x.png\",\"wapUrl\":\"" + server.url() + "/spring\"}";
            notices.add(m);
        }
        RecyclerView list = openNotices("system_notice", notices);
        // A row that showed a picture notice and now shows a text-only one in full.
        View reused = rowReusedFrom(list, "春季看房节");
        assertTrue("a text notice lands on a picture notice's row", reused != null);
        // Cleared so that nothing started earlier counts as started by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(reused.findViewById(R.id.ll_content));
        // The reused row must neither show the earlier notice's picture nor start anything from
        // its wapUrl.
        assertTrue("no picture", !reused.findViewById(R.id.iv_photo).isShown());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLiveWarnWithoutLinkOnALinkedWarnsRowOpensNothing() throws Exception {
        java.util.List<IMMessage> warns = new java.util.ArrayList<>();
        // Forty warns, of which the first twenty are linked with jumpType 0, so the list is long
        // enough for later unlinked warns to land on linked warns' rows.
        for (int i = 0; i < 40; i++) {
            IMMessage m = notice("live_warn", (i < 20 ? "主播开播了" : "开播提醒") + i);
            if (i < 20) m.msgContent = "{\"androidRouterurl\":\"" + server.url() + "/live\",\"jumpType\":\"0\"}";
            warns.add(m);
        }
        RecyclerView list = openNotices("live_warn", warns);
        View reused = rowReusedFrom(list, "主播开播了");
        assertTrue("an unlinked warn lands on a linked warn's row", reused != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(reused.findViewById(R.id.ll_content));
        // Tapping the reused row must start no activity at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aTitleOnARowReusedFromAShorterTitleShowsWhole() throws Exception {
        java.util.List<IMMessage> notices = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) {
            IMMessage m = notice("system_notice", "正文" + i);
            // The first four notices get the longer title 春季看房节 and a picture; the last four get
            // the shorter 维护通知.
            m.housetitle = i < 4 ? "春季看房节" : "维护通知";
            if (i < 4) m.msgContent = "{\"wirelessImg\":\"" + server.url() + "/files/x.png\"}";
            notices.add(m);
        }
        RecyclerView list = openNotices("system_notice", notices);
        list.scrollBy(0, 3000);
        list.scrollBy(0, -3000); // back to the first notices, on the last ones' rows
        // Idles so the layout passes after rebinding have run before any width is read.
        shadowOf(Looper.getMainLooper()).idle();
        int titles = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.ViewGroup row = list.getChildAt(i).findViewById(R.id.tv_title);
            // tv_title is a ViewGroup whose first child holds the title text. Rows whose title is
            // not 春季看房节 are skipped.
            if (row == null || !"春季看房节".contentEquals(((TextView) row.getChildAt(0)).getText())) continue;
            TextView text = (TextView) row.getChildAt(0);
            // The title view must be at least as wide as the painted width of the full title,
            // since a width left over from the shorter title would cut its end.
            assertTrue("room for the whole title, 节 too", text.getWidth() >= text.getPaint().measureText("春季看房节"));
            titles++;
        }
        // At least one row must have been checked, so the loop cannot pass without checking
        // anything.
        assertTrue(titles > 0);
    }

    @Test
    public void anotherUsersPageShowsTheirNameAndTabs() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class)
                .putExtra("from", "videodetailview").putExtra("userId", "8101");
        controller = Robolectric.buildActivity(OthersInfoActivity.class, open).setup();
        OthersInfoActivity page = (OthersInfoActivity) controller.get();
        TextView title = page.findViewById(R.id.tv_title);
        // The title comes from the server's profile for 8101.
        waitFor(() -> "房东小李".contentEquals(title.getText()));
        ViewPager pages = page.findViewById(R.id.vp);
        // Waits until the pager holds its two tabs.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertEquals("短视频", String.valueOf(pages.getAdapter().getPageTitle(0)));
        assertEquals("收藏", String.valueOf(pages.getAdapter().getPageTitle(1)));
    }

    @Test
    public void anAnchorsPageListsTheirLives() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // addAnchor returns the anchor's id, used as the userId below. The live runs from now for
        // 3 600 000 ms, which is one hour.
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        // as a live's anchor avatar or the search's 主播 row opens it
        controller = Robolectric.buildActivity(OthersInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("userId", host)).setup();
        OthersInfoActivity page = (OthersInfoActivity) controller.get();
        ViewPager pages = page.findViewById(R.id.vp);
        // The first tab's title carries the live count, so the one live added gives 直播 1.
        waitFor(() -> pages.getAdapter() != null && "直播 1".equals(String.valueOf(pages.getAdapter().getPageTitle(0))));
        assertEquals("阳光小李", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void unfollowOnAnotherUsersPage() throws Exception {
        server.handler(HostScreensServer.class).user("8102", "看房人", null);
        // 8102 follows 8101 on the account server, so the page opens in the unfollow state.
        server.handler(HostAccountServer.class).follow("8102", "8101");
        UserInfo me = new UserInfo();
        me.userid = "8102";
        me.username = "u8102";
        // 8102 is saved as the logged-in viewer.
        BaseApplication.saveLoginUser(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class)
                .putExtra("from", "videodetailview").putExtra("userId", "8101");
        controller = Robolectric.buildActivity(OthersInfoActivity.class, open).setup();
        OthersInfoActivity page = (OthersInfoActivity) controller.get();
        waitFor(() -> page.findViewById(R.id.tv_unfollow).getVisibility() == View.VISIBLE);

        // The click on ll_follow, with 8102 already following, unfollows and brings tv_follow
        // back.
        page.findViewById(R.id.ll_follow).performClick();
        waitFor(() -> page.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
        // The toast has its own view, so its text is read from tv_toast inside that view.
        assertEquals("已取消关注", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void followListOpensWithFollowAndFansTabs() throws Exception {
        server.handler(HostScreensServer.class).user("8102", "看房人", null);
        UserInfo me = new UserInfo();
        me.userid = "8102";
        me.username = "u8102";
        me.nickname = "看房人";
        BaseApplication.saveLoginUser(me);
        // toFansList true must open the pager on its second tab, index 1.
        controller = Robolectric.buildActivity(FollowAndFansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowAndFansActivity.class).putExtra("toFansList", true)).setup();
        FollowAndFansActivity follow = (FollowAndFansActivity) controller.get();
        ViewPager pages = follow.findViewById(R.id.vp_pages);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        assertEquals("关注", String.valueOf(pages.getAdapter().getPageTitle(0)));
        assertEquals("粉丝", String.valueOf(pages.getAdapter().getPageTitle(1)));
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void aVolumeKeyLeavesMessagesOpenAndBackClosesIt() throws Exception {
        UserInfo me = new UserInfo();
        me.userid = "8101";
        me.username = "u8101";
        BaseApplication.saveLoginUser(me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Taps the tab_my tab, then the message entry, through real touches.
        com.zalnelia.app.Taps.tap(main.get().findViewById(R.id.tab_my));
        com.zalnelia.app.Taps.tap(main.get().findViewById(R.id.tv_message));
        Intent messages;
        // Skips other started intents until the chat list's. If none matches,
        // getNextStartedActivity returns null and the loop ends with a NullPointerException.
        do messages = shadowOf(main.get()).getNextStartedActivity();
        while (!ZalneliaChatListActivity.class.getName().equals(messages.getComponent().getClassName()));
        controller = Robolectric.buildActivity(ZalneliaChatListActivity.class, messages).setup();
        View window = controller.get().getWindow().getDecorView();
        // Volume up, then back: the screen must still be open before each key and must be
        // finishing after back.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            assertTrue("open before " + KeyEvent.keyCodeToString(key), !controller.get().isFinishing());
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(controller.get().isFinishing());
        // main is not held in controller, so it is taken down here; tearDown handles only the chat
        // list.
        main.pause().stop().destroy();
    }

    @Test
    public void browserLoadsTheGivenPage() throws Exception {
        String url = server.url() + "/files/agreement.html";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DFBrowserActivity.class)
                .putExtra("wapurl", url).putExtra("useWapTitle", true);
        controller = Robolectric.buildActivity(DFBrowserActivity.class, open).setup();
        com.tencent.smtt.sdk.WebView web = ((DFBrowserActivity) controller.get()).findViewById(R.id.webView);
        // The browser must load the given URL with ?src=client appended.
        assertEquals(url + "?src=client", web.getUrl());
        // while it loads, the bar over the page shows how far it has come
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        // Calls the chrome client by hand with 40 percent, and the progress bar must follow.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, ((android.widget.ProgressBar) controller.get().findViewById(R.id.view_progressbar)).getProgress());
    }

    @Test
    public void aLongPageTitleKeepsClearOfTheCloseButton() throws Exception {
        controller = Robolectric.buildActivity(DFBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), DFBrowserActivity.class)
                .putExtra("wapurl", server.url() + "/files/agreement.html")).setup();
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) controller.get().findViewById(R.id.webView)).getView();
        // A 15-character title repeated 20 times gives 300 characters, far wider than the header.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "阳光花园实景看房南北通透三居室".repeat(20));
        View close = controller.get().findViewById(R.id.btn_close);
        com.zalnelia.app.Taps.tap(close);
        // The header's left edge must lie at or right of the close button's right edge, and the
        // tap on close must finish the browser.
        assertTrue(controller.get().findViewById(R.id.tv_header).getLeft() >= close.getRight());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPagesShareCallOffersItsLinkToCopy() throws Exception {
        controller = Robolectric.buildActivity(DFBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), DFBrowserActivity.class)
                .putExtra("wapurl", server.url() + "/files/agreement.html")).setup();
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) controller.get().findViewById(R.id.webView)).getView();
        // local_obj is the name under which the browser's script bridge is registered on the web
        // view.
        Object page = shadowOf(view).getJavascriptInterface("local_obj");
        // the page's script calls the bridge on the web view's own thread, not the screen's
        Thread script = new Thread(() -> {
            try {
                // appShare receives the share as JSON text with a title, content, url and an empty
                // imageUrl.
                page.getClass().getMethod("appShare", String.class).invoke(page,
                        "{\"title\":\"领红包\",\"content\":\"看房领红包\",\"url\":\"" + server.url() + "/hongbao.html\",\"imageUrl\":\"\"}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, "JavaBridge");
        script.start();
        // join waits for the bridge call to return. The idle that follows runs whatever it posted
        // to the main looper, including the share popup.
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivityTest.withText finds the view with that text in the popup; copying must put
        // the shared url on the clipboard.
        com.zalnelia.app.Taps.tap(MainActivityTest.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "复制链接"));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/hongbao.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aBrowserClosedUnderItsShareSheetLeavesTheNextPagesShareOpening() throws Exception {
        PopupWindow first = null;
        // Two rounds: the second builds a new browser after the first was destroyed with its share
        // sheet still showing.
        for (int i = 0; i < 2; i++) {
            if (controller != null) controller.pause().stop().destroy(); // the system takes back the first page, its sheet still open
            controller = Robolectric.buildActivity(DFBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), DFBrowserActivity.class)
                    .putExtra("wapurl", server.url() + "/files/agreement.html")).setup();
            android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) controller.get().findViewById(R.id.webView)).getView();
            // A title arrives before the share button is tapped.
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "用户协议");
            com.zalnelia.app.Taps.tap(controller.get().findViewById(R.id.btn_right));
            PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Each round must show a popup of its own, not the first round's, and it must be
            // showing.
            assertTrue(sheet != first && sheet.isShowing());
            first = sheet;
        }
    }

    @Test
    public void aLiveLinkInThePageOpensTheLiveAndClosesTheBrowser() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DFBrowserActivity.class)
                .putExtra("wapurl", server.url() + "/files/agreement.html");
        controller = Robolectric.buildActivity(DFBrowserActivity.class, open).setup();
        DFBrowserActivity browser = (DFBrowserActivity) controller.get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) browser.findViewById(R.id.webView)).getView();
        // Calls the web view client's URL override directly with a link to live 42.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zalnelia://waptoapp/zhiboroom?liveid=42");
        Intent live = shadowOf(browser).getNextStartedActivity();
        assertEquals(LiveVideoSDKActivity.class.getName(), live.getComponent().getClassName());
        // The live intent must carry from 1 and liveId 42, and the browser must be finishing.
        assertEquals("1", live.getStringExtra("from"));
        assertEquals("42", live.getStringExtra("liveId"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aLivesSharedLinkOpensItsPageWhoseLinkOpensTheLive() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // addLive returns the live's fields; liveurl and zhiboid are the ones used below.
        java.util.Map<String, String> live = anchors.addLive(anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0"),
                "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        // the live's link in a chat message: the chat hands it to the host
        new com.zalnelia.app.base.im.ZalneliaIMUIImplements().showIMLinkUrl(RuntimeEnvironment.getApplication(), null, live.get("liveurl"));
        // The chat's hand-over starts a browser intent, which is built into DFBrowserActivity
        // next.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(DFBrowserActivity.class, open).setup();
        DFBrowserActivity browser = (DFBrowserActivity) controller.get();
        com.tencent.smtt.sdk.WebView web = browser.findViewById(R.id.webView);
        String page;
        // Fetches the page the browser was given straight from the server over HTTP and reads it
        // as UTF-8.
        try (java.io.InputStream in = new java.net.URL(web.getUrl()).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Captures the href of the link whose text begins with the live's title. If none is found,
        // the assertion message is the whole page.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]*)\">阳光花园实景看房").matcher(page);
        assertTrue(page, link.find());
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        // Following that href through the web view client must start the live with the same
        // zhiboid as its liveId.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        assertEquals(live.get("zhiboid"), shadowOf(browser).getNextStartedActivity().getStringExtra("liveId"));
    }
}
