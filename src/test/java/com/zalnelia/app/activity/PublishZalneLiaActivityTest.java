/*
 * Robolectric tests that drive the publish screen against a local StandInServer. setUp starts a
 * fresh server, points ApiUrls at it, registers user 8003 there, saves the same id as the
 * logged-in user and reports a connected Wi-Fi network. tearDown undoes the AppConfig2 and login
 * statics that tests change. Most tests answer the recorder request the screen opens on creation
 * with a result intent naming files written by file(). They then poll with waitFor until the photo
 * adapter, the server's HostScreensServer records or the screen's finishing state shows the
 * outcome. publishRecorded bundles that record-then-publish sequence for the two tests that only
 * need a published video.
 */
package com.zalnelia.app.activity;

import static com.zalnelia.app.Taps.tap;
import static com.zalnelia.app.activity.MainActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.activity.MusicListActivity;
import com.solvivo.app.zalnelia.record.DFRecordActivity;
import com.zalnelia.app.R;
import com.zalnelia.app.TestZalneLiaApp;
import com.zalnelia.app.activity.zalnelia.SearchLoupanActivity;
import com.zalnelia.app.activity.zalnelia.SelectLabelActivity;
import com.zalnelia.app.adapter.PhotoGridAdapter;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.standin.FileStore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Publishing: the editor hands back a video, it is uploaded, and the post reaches the server (a logged-out user's "+" logs in first); the editor's music list loads; a community (searched or nearby) and a label are picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestZalneLiaApp.class) // a test's Glide requests must not break the next test's app start
public class PublishZalneLiaActivityTest {
    /**
     * A new server per test, so videos, users and failing paths recorded by one test are not seen
     * by the next.
     */
    private StandInServer server;
    /**
     * Stays null if a test fails before building the publish screen, which tearDown's null check
     * allows for.
     */
    private ActivityController<PublishZalneLiaActivity> controller;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself, so it can be assigned in one step.
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        ApiUrls.webHost = server.url() + "/";
        // Called only after both URLs point at this test's server.
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // The null third argument is the user's picture URL, so this publisher has none.
        server.handler(HostScreensServer.class).user("8003", "发布者", null);
        UserInfo me = new UserInfo();
        me.userid = "8003";
        me.username = "u8003";
        // The saved userid matches the server user registered above, so posts made by the screen
        // land under "8003".
        BaseApplication.saveLoginUser(me);
        // Without an active connected network the screen's requests would run against no reported
        // connection; this reports Wi-Fi (TYPE_WIFI, subtype 0, available).
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Walks the screen through the rest of its lifecycle in the platform's order before the
        // server it talks to is stopped.
        if (controller != null) controller.pause().stop().destroy();
        // These statics outlive the test, so values set by the login, nearby and city tests would
        // otherwise leak into later tests.
        BaseApplication.loginUser = null;
        // Chained assignment sets both coordinates back to "0.0".
        AppConfig2.longitude = AppConfig2.latitude = "0.0";
        AppConfig2.locationCity = "";
        AppConfig2.currentCity = "北京";
        // Stopped last, after the activity can no longer issue requests.
        server.stop();
    }

    /**
     * Polls up to 500 times: idle the main looper so callbacks posted by background responses run,
     * then check, then sleep 50 ms (about 25 s of sleep in all). Throws AssertionError("timed
     * out") if the condition never holds; an exception from the condition propagates at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Writes size zero bytes to a file of that name in the app's cache dir, replacing any earlier
     * one, and returns its path; file("edited.mp4", 200000) gives a 200000-byte file.
     * try-with-resources closes the stream before the path is handed out.
     */
    private static String file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f.getPath();
    }

    @Test
    public void theEditedVideoIsUploadedAndPublished() throws Exception {
        // setup() runs create, start and resume; the screen starts the recorder for a result
        // during that, which the next lines take.
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        // Taking the request consumes it, so a later call returns the next started activity.
        ShadowActivity.IntentForResult recorder = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(DFRecordActivity.class.getName(), recorder.intent.getComponent().getClassName());

        // "videopath" and "thumbpath" are the extras the result carries; RESULT_OK marks the
        // recording as accepted.
        shadowOf(publish).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("videopath", file("edited.mp4", 200000)).putExtra("thumbpath", file("cover.jpg", 100)));
        PhotoGridAdapter adapter = (PhotoGridAdapter) ((GridView) publish.findViewById(R.id.gv_zalnelia_pic)).getAdapter();
        // One grid item that is no longer refreshing means the cover upload has finished,
        // successfully or not.
        waitFor(() -> adapter.getCount() == 1 && !adapter.isRefreshing());
        // the cover went to the photo host, and its address is what the post sends
        String cover = adapter.getPhotoAt(0).url;
        // The URL is the assertion message, so a failure shows what address the adapter held.
        assertTrue(cover, cover != null && cover.startsWith(server.url() + FileStore.PREFIX));
        // Removing the server URL and FileStore.PREFIX leaves the stored file's key; a non-null
        // entry proves the upload's bytes reached the store.
        assertNotNull(server.handler(FileStore.class).get(cover.substring((server.url() + FileStore.PREFIX).length())));

        ((EditText) publish.findViewById(R.id.et_zalnelia_desc)).setText("阳光充足的两居室，近地铁");
        publish.findViewById(R.id.btn_publish).performClick();
        HostScreensServer api = server.handler(HostScreensServer.class);
        // videosOf("8003") holds the descriptions of that user's posts, so the typed text
        // appearing there shows the post arrived.
        waitFor(() -> api.videosOf("8003").contains("阳光充足的两居室，近地铁"));
        // The screen closes itself once the post succeeds.
        waitFor(publish::isFinishing);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFailedCoverUploadOffersARetryThatSendsTheCover() throws Exception {
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        ShadowActivity.IntentForResult recorder = shadowOf(publish).getNextStartedActivityForResult();
        // Any request to this path now fails, so the cover upload made by the result below does
        // not succeed.
        server.failing.add("/UploadPhoto"); // the photo host fails the cover
        shadowOf(publish).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("videopath", file("edited.mp4", 200000)).putExtra("thumbpath", file("cover.jpg", 100)));
        GridView grid = publish.findViewById(R.id.gv_zalnelia_pic);
        PhotoGridAdapter adapter = (PhotoGridAdapter) grid.getAdapter();
        waitFor(() -> adapter.getCount() == 1 && !adapter.isRefreshing());
        // The layer sits in the first grid cell; its "重新上传" text marks the failed upload.
        View layer = grid.getChildAt(0).findViewById(R.id.iv_rent_layer_view);
        assertNotNull(withText(layer, "重新上传"));

        // Cleared before the retry tap so the second upload succeeds.
        server.failing.clear();
        tap(layer.findViewById(R.id.layer_view));
        // A non-null URL after refreshing ends shows the retried upload returned an address.
        waitFor(() -> !adapter.isRefreshing() && adapter.getPhotoAt(0).url != null);
        assertTrue(adapter.getPhotoAt(0).url.startsWith(server.url() + FileStore.PREFIX));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideoPublishedWithoutACommunityShowsInTheChosenCitysLocalTab() throws Exception {
        // Set before the screen is built; tearDown restores "北京".
        AppConfig2.currentCity = "上海"; // the city the user chose
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        publishRecorded(publish, "陆家嘴江景两居室");

        // The home tab is looked up by its fragment tag "首页" in a freshly built MainActivity.
        androidx.fragment.app.Fragment home = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("首页");
        waitFor(() -> withText(home.getView(), "同城") != null);
        tap(withText(home.getView(), "同城"));
        // The 同城 page is found among the child fragments by its "iconName" argument, and only
        // counts once its view exists and lists the published text.
        waitFor(() -> {
            for (androidx.fragment.app.Fragment page : home.getChildFragmentManager().getFragments()) {
                if ("同城".equals(page.getArguments().getString("iconName")) && page.getView() != null
                        && withText(page.getView(), "陆家嘴江景两居室") != null) return true;
            }
            return false;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void plusPublishesALoggedOutUsersVideoAfterTheLogin() throws Exception {
        // Starts logged out so the "+" flow has to go through login.
        BaseApplication.getInstance().logout();
        // The permissions are granted up front so the splash flow below is not held by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(splash.findViewById(R.id.agreeview).findViewById(R.id.tv_agreement_submit));
        // Advances the main looper's clock by 3.5 s so work the splash posts with a delay runs;
        // the next line takes the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        tap(main.findViewById(R.id.iv_publish));
        // The "+" tap shows a popup; its ll_publishdf item is the one that publishes a video.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_publishdf));
        // 发视频 asks a logged-out user to log in (SMS code) first; publishing opens after it
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        MyLoginActivity form = Robolectric.buildActivity(MyLoginActivity.class, login.intent).setup().get();
        ((EditText) form.findViewById(R.id.et_phone)).setText("13911112222");
        tap(form.findViewById(R.id.btn_getprov));
        HostAccountServer accounts = server.handler(HostAccountServer.class);
        // The code is only known after the server has recorded sending it, so the test waits for
        // it before typing it.
        waitFor(() -> accounts.codeSentTo("13911112222") != null);
        ((EditText) form.findViewById(R.id.et_prov)).setText(accounts.codeSentTo("13911112222"));
        // cb_picker is ticked before the login tap.
        tap(form.findViewById(R.id.cb_picker));
        tap(form.findViewById(R.id.btn_login));
        waitFor(form::isFinishing);
        // Hands the login form's result back to MainActivity the way the platform would, which is
        // what makes it go on to publishing.
        shadowOf(main).receiveResult(login.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishZalneLiaActivity.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class, next).setup();
        PublishZalneLiaActivity publish = controller.get();
        publishRecorded(publish, "阳光充足的两居室，近地铁");
        // List.of equality means exactly one post, under whatever userid the login produced.
        assertEquals(java.util.List.of("阳光充足的两居室，近地铁"),
                server.handler(HostScreensServer.class).videosOf(BaseApplication.getInstance().getLoginUser().userid));
    }

    @Test
    public void theEditorsMusicListComesFromTheServer() throws Exception {
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        // the editor's 音乐 opens the list with the settings publishing gave the editor
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        RecyclerView tracks = music.findViewById(com.solvivo.app.zalnelia.R.id.rv_music);
        // Exactly two tracks, the number the server returns for the music list.
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aTooShortTextIsNotPublished() throws Exception {
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        ((EditText) publish.findViewById(R.id.et_zalnelia_desc)).setText("好房");
        publish.findViewById(R.id.btn_publish).performClick();
        // One idle lets any work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // No post reached the server and the screen is still open.
        assertTrue(server.handler(HostScreensServer.class).videosOf("8003").isEmpty());
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void aCommunityAndALabelArePickedFromTheServersLists() throws Exception {
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        // Discarded so the next call returns the picker's request rather than the recorder's.
        shadowOf(publish).getNextStartedActivityForResult(); // the recorder
        tap(publish.findViewById(R.id.ll_to_choose_xiaoqu));
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        SearchLoupanActivity search = Robolectric.buildActivity(SearchLoupanActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("阳光");
        ViewGroup hits = search.findViewById(R.id.ll_search_wt);
        waitFor(() -> hits.getChildCount() == 1);
        tap(hits.getChildAt(0));
        // The search screen's result intent is handed back as if the picker had returned.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("阳光花园", ((TextView) publish.findViewById(R.id.tv_choosed_xiaoqu)).getText().toString());

        tap(publish.findViewById(R.id.ll_to_choose_activity));
        pick = shadowOf(publish).getNextStartedActivityForResult();
        SelectLabelActivity labels = Robolectric.buildActivity(SelectLabelActivity.class, pick.intent).setup().get();
        ListView list = labels.findViewById(R.id.lv_label);
        waitFor(() -> list.getChildCount() == 4); // 不选择标签 and the server's three
        // Index 2 is the third row: the first row is 不选择标签, so this is the server's second label.
        tap(list.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a list's click comes after the press shows
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        assertEquals("#地铁房#", ((TextView) publish.findViewById(R.id.tv_choosed_activity_down1)).getText().toString());
    }

    @Test
    public void aNearbyCommunityIsPicked() throws Exception {
        // where the last location result put the device
        AppConfig2.longitude = "116.400000";
        AppConfig2.latitude = "39.900000";
        AppConfig2.locationCity = "北京";
        controller = Robolectric.buildActivity(PublishZalneLiaActivity.class).setup();
        PublishZalneLiaActivity publish = controller.get();
        shadowOf(publish).getNextStartedActivityForResult(); // the recorder
        tap(publish.findViewById(R.id.ll_to_choose_xiaoqu));
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        SearchLoupanActivity search = Robolectric.buildActivity(SearchLoupanActivity.class, pick.intent).setup().get();
        ViewGroup nearby = search.findViewById(R.id.ll_near_wt);
        // The nearby list shows two communities; the second is expected to be 滨江小区.
        waitFor(() -> nearby.getChildCount() == 2);
        tap(nearby.getChildAt(1));
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("滨江小区", ((TextView) publish.findViewById(R.id.tv_choosed_xiaoqu)).getText().toString());
    }

    /** The recorder hands publishing an edited video; it is published with that text. */
    private void publishRecorded(PublishZalneLiaActivity publish, String text) throws Exception {
        // Takes the recorder request the screen starts on creation, so this must run before any
        // other started activity is taken from the screen.
        ShadowActivity.IntentForResult recorder = shadowOf(publish).getNextStartedActivityForResult();
        shadowOf(publish).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("videopath", file("edited.mp4", 200000)).putExtra("thumbpath", file("cover.jpg", 100)));
        PhotoGridAdapter adapter = (PhotoGridAdapter) ((GridView) publish.findViewById(R.id.gv_zalnelia_pic)).getAdapter();
        waitFor(() -> adapter.getCount() == 1 && !adapter.isRefreshing());
        ((EditText) publish.findViewById(R.id.et_zalnelia_desc)).setText(text);
        tap(publish.findViewById(R.id.btn_publish));
        waitFor(publish::isFinishing);
    }
}
