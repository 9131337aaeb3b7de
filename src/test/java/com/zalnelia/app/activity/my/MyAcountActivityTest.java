/*
 * Drives the account screens under Robolectric against a local StandInServer. Each test points
 * ApiUrls at that server, seeds user 8301, saves the user as the login user through
 * BaseApplication.saveLoginUser, and reaches MyAcountActivity from MainActivity's 我的 tab. It then
 * checks what the page shows, what the server stores and what BaseApplication's login user holds
 * after taps. Server answers arrive on network threads, so waitFor alternates main-looper idles
 * with short sleeps until a condition holds. The main and controller fields keep the activities a
 * test built, so tearDown can take them down before clearing the login user and stopping the
 * server.
 */
package com.zalnelia.app.activity.my;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.core.utils.IMUtilsLog;
import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.PhotoUtils;
import com.zalnelia.app.base.view.WheelView;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.FileStore;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** 我的 → 钱包 opens its page; 我的 → 编辑资料: the nickname is saved, a picture from the album becomes the avatar, and 退出登录 leaves the chat offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class MyAcountActivityTest {
    /**
     * Started fresh for every test; its handlers (HostScreensServer, FileStore, ChatServer) are
     * looked up by class, and setUp seeds them.
     */
    private StandInServer server;
    /**
     * Set only by tests that build them and left null otherwise; tearDown destroys controller
     * first, then the MainActivity that launched it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<MyAcountActivity> controller;

    @Before
    public void setUp() throws Exception {
        com.zalnelia.app.TestZalneLiaApp.clearTapGuards(); // this class runs on ZalneLiaApp
        server = new StandInServer().start();
        // Both the API base and the web host point at the server, so the wallet and cancellation
        // links the browser tests check begin with server.url().
        ApiUrls.apiBaseUrl = server.url() + "/";
        ApiUrls.webHost = server.url() + "/";
        // The HttpUtils singleton is built here, after the URLs are set;
        // aPickWhoseSaveFailedIsNotShownByTheOthersNextSave reads its OkHttp client's dispatcher.
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // Seeds user 8301 with the nickname 看房人, which openAccount and several tests wait to see
        // on screen.
        server.handler(HostScreensServer.class).user("8301", "看房人", null);
        server.handler(HostScreensServer.class).video("8301", "北京", "南北通透三居室");
        UserInfo me = new UserInfo();
        me.userid = "8301";
        me.username = "u8301";
        me.nickname = "看房人";
        // Saved before any activity starts, so MainActivity and MyAcountActivity open with this
        // user logged in.
        BaseApplication.saveLoginUser(me);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        // Cleared so a following test starts logged out until its own setUp saves a user again.
        BaseApplication.loginUser = null;
        server.stop();
    }

    /**
     * Idles the main looper before every check, so callbacks that network threads posted run
     * first; a condition already true at the first check returns without any sleep.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, returning null
     * when none does; hidden views are searched too, since visibility is not checked.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 我的 tab → 编辑资料, once the account page shows the server's nickname. */
    private MyAcountActivity openAccount() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_my).performClick();
        // The 我的 fragment is found by its tag, so this depends on MainActivity adding it under
        // that tag once the tab is clicked.
        View mine = main.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        waitFor(() -> "看房人".contentEquals(((TextView) mine.findViewById(R.id.tv_Name)).getText()));
        mine.findViewById(R.id.edit_materials).performClick();
        // The click only records the started intent, and the account activity is then built from
        // it by hand, so it gets the same extras MainActivity put in.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MyAcountActivity.class, open).setup();
        TextView nickname = controller.get().findViewById(R.id.tv_name);
        // Returns only after tv_name shows 看房人, so every caller starts from a page already loaded
        // from the server.
        waitFor(() -> "看房人".contentEquals(nickname.getText()));
        return controller.get();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAccountRowsAndTheDescriptionWorkByTaps() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.tab_my));
        TextView name = main.get().findViewById(R.id.tv_Name);
        waitFor(() -> "看房人".contentEquals(name.getText()));
        // A name view laid out at zero height fails this check: at the 360×740 dp screen the
        // qualifiers set, it must be at least one line tall.
        assertTrue("the name shows", name.getHeight() >= name.getLineHeight());
        tap(main.get().findViewById(R.id.edit_materials));
        controller = Robolectric.buildActivity(MyAcountActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        MyAcountActivity account = controller.get();
        tap(account.findViewById(R.id.rl_nickname));
        // The nickname row starts its page for a result; only the target class is checked here,
        // and aNewNicknameIsSaved covers the round trip.
        assertEquals(MyNickActivity.class.getName(), shadowOf(account).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(account.findViewById(R.id.ll_photo));
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册选取") != null);
        // Each dialog is dismissed after its check, so the next ShadowDialog.getLatestDialog
        // returns the dialog opened afterwards.
        ShadowDialog.getLatestDialog().dismiss();
        // The first 退出登录 is the row on the page; the search on the following line finds the same
        // words in the confirm dialog that row opens.
        tap(withText(account.getWindow().getDecorView(), "退出登录"));
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录") != null);
        ShadowDialog.getLatestDialog().dismiss();

        tap(account.findViewById(R.id.rl_des));
        // Built from the intent MyAcountActivity started for a result, so the description page
        // gets the extras the account page gave it.
        MyDesActivity des = Robolectric.buildActivity(MyDesActivity.class, shadowOf(account).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) des.findViewById(R.id.et_des)).setText("专注北京二手房");
        tap(withText(des.getWindow().getDecorView(), "提交"));
        // The description page finishes once its submit has come back; only then is the login
        // user's userdescription read.
        waitFor(des::isFinishing);
        assertEquals("专注北京二手房", BaseApplication.getInstance().getLoginUser().userdescription);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBirthdayPickedUnderAgeShowsTheAge() throws Exception {
        MyAcountActivity account = openAccount();
        tap(account.findViewById(R.id.rl_age));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.year);
        // The year wheel is set to the item equal to the current year minus age; if no item
        // matches, the wheel keeps its default item.
        int age = 30;
        for (int i = 0; i < year.getAdapter().getItemsCount(); i++) {
            if (year.getAdapter().getItem(i).equals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age))) year.setCurrentItem(i);
        }
        // 32 dp converted to pixels: at density 1.0 the button must be at least 32 px wide, and at
        // density 2.0 at least 64 px.
        assertTrue("完成 has room round its word", picker.findViewById(R.id.confirm_btn).getWidth() >= 32 * account.getResources().getDisplayMetrics().density);
        tap(picker.findViewById(R.id.confirm_btn));
        // The age is compared as the string "30", waiting for the save to return and the page to
        // show it.
        waitFor(() -> String.valueOf(age).contentEquals(((TextView) account.findViewById(R.id.tv_age)).getText()));
    }

    /** A sex picked after the page came back, then a birthday: the birthday's save keeps the new sex. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBirthdayPickedAfterANewSexKeepsTheNewSex() throws Exception {
        MyAcountActivity account = openAccount();
        // 女 is picked first, so the page reloaded below carries a sex different from the 男 picked
        // after it.
        pickSex(account, "女");
        waitFor(() -> "女".contentEquals(((TextView) account.findViewById(R.id.tv_sex)).getText()));
        TextView name = account.findViewById(R.id.tv_name);
        name.setText(""); // shown again once the page's reload on its return has come back
        controller.pause().stop().restart().resume(); // away (e.g. to the description page) and back
        waitFor(() -> name.getText().length() > 0); // the user sees the reloaded page before picking again
        pickSex(account, "男");
        waitFor(() -> "男".contentEquals(((TextView) account.findViewById(R.id.tv_sex)).getText()));
        pickBirthdayAged(account, 30);
        waitFor(() -> "30".contentEquals(((TextView) account.findViewById(R.id.tv_age)).getText()));
        // A new activity from the same intent loads the user afresh, so the sex it shows is what
        // the birthday's save left on the server.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MyAcountActivity.class, account.getIntent()).setup();
        TextView sex = controller.get().findViewById(R.id.tv_sex);
        waitFor(() -> sex.getText().length() > 0);
        assertEquals("男", sex.getText().toString());
    }

    /** A sex, then a birthday, whose save failed: the next save of the other shows neither (the server keeps 男 and 30). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPickWhoseSaveFailedIsNotShownByTheOthersNextSave() throws Exception {
        MyAcountActivity account = openAccount();
        TextView sex = account.findViewById(R.id.tv_sex), age = account.findViewById(R.id.tv_age);
        // The OkHttp dispatcher counts calls in flight; a count of zero after a pick means that
        // pick's request has ended, whether accepted or refused.
        okhttp3.Dispatcher calls = com.zalnelia.app.base.net.HttpUtils.getInstance().okHttpClient.dispatcher();
        pickSex(account, "男");
        waitFor(() -> "男".contentEquals(sex.getText()));

        // While this entry is in server.failing the next save is refused; it is removed as soon as
        // no call is running, so exactly one save fails.
        server.failing.add("NIueYZf51I");
        pickSex(account, "女");
        waitFor(() -> calls.runningCallsCount() == 0); // refused
        server.failing.clear();
        pickBirthdayAged(account, 30);
        waitFor(() -> "30".contentEquals(age.getText()));
        // The birthday of 30 saved after the refused 女, yet the page still shows 男, the last sex
        // the server accepted.
        assertEquals("男", sex.getText().toString());

        server.failing.add("NIueYZf51I");
        // Now the birthday of 40 is the refused save, and the sex saved next must leave the age
        // shown at 30.
        pickBirthdayAged(account, 40);
        waitFor(() -> calls.runningCallsCount() == 0);
        server.failing.clear();
        pickSex(account, "男");
        waitFor(() -> calls.runningCallsCount() == 0);
        // One more idle runs any callback posted after the last call ended, before tv_age is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", age.getText().toString());
    }

    /**
     * Opens the sex dialog from its row and taps the option whose text equals sex; it does not
     * wait for the save, so callers wait on tv_sex.
     */
    private static void pickSex(MyAcountActivity account, String sex) {
        tap(account.findViewById(R.id.rl_sex));
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sex));
    }

    /**
     * Same year selection as aBirthdayPickedUnderAgeShowsTheAge, then taps 完成; the caller waits
     * for tv_age or for the running calls to end.
     */
    private static void pickBirthdayAged(MyAcountActivity account, int age) {
        tap(account.findViewById(R.id.rl_age));
        WheelView year = ShadowDialog.getLatestDialog().findViewById(R.id.year);
        for (int i = 0; i < year.getAdapter().getItemsCount(); i++) {
            if (year.getAdapter().getItem(i).equals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age))) year.setCurrentItem(i);
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theWalletOpensItsPageInTheBrowser() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.tab_my));
        // the server's user info, with the wallet's link, is in the header (a later refresh first puts the login user back)
        com.zalnelia.app.view.MyHeaderView header = main.get().findViewById(R.id.headerview);
        // ReflectionHelpers reads MyHeaderView's private userInfo by its field name; a non-null
        // accMoneywap means the server's answer has been applied to the header.
        waitFor(() -> ((UserInfo) org.robolectric.util.ReflectionHelpers.getField(header, "userInfo")).accMoneywap != null);
        tap(main.get().findViewById(R.id.ll_user_mypurse));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DFBrowserActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DFBrowserActivity> browser = Robolectric.buildActivity(DFBrowserActivity.class, open).setup();
        com.tencent.smtt.sdk.WebView web = browser.get().findViewById(R.id.webView);
        // 8301 is the user saved in setUp, and the host is server.url() because setUp pointed
        // webHost there.
        assertEquals(server.url() + "/wallet.html?userid=8301&src=client", web.getUrl());
        // Destroyed here because tearDown only knows about main and controller.
        browser.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void accountCancellationOpensItsPageInTheBrowser() throws Exception {
        MyAcountActivity account = openAccount();
        tap(account.findViewById(R.id.rl_clear_account));
        Intent open = shadowOf(account).getNextStartedActivity();
        ActivityController<DFBrowserActivity> browser = Robolectric.buildActivity(DFBrowserActivity.class, open).setup();
        com.tencent.smtt.sdk.WebView web = browser.get().findViewById(R.id.webView);
        // The cancellation page gets the same user id and src=client query as the wallet page,
        // under its own page name.
        assertEquals(server.url() + "/zhuxiao.html?userid=8301&src=client", web.getUrl());
        browser.pause().stop().destroy();
    }

    @Test
    public void aNewNicknameIsSaved() throws Exception {
        MyAcountActivity account = openAccount();
        account.findViewById(R.id.rl_nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(account).getNextStartedActivityForResult();
        MyNickActivity nick = Robolectric.buildActivity(MyNickActivity.class, edit.intent).setup().get();
        // More than half the window width, so a field that collapses to its content width fails.
        assertTrue("a field to type in", nick.findViewById(R.id.et_nick).getWidth() > nick.getWindow().getDecorView().getWidth() / 2);
        ((EditText) nick.findViewById(R.id.et_nick)).setText("新房东");
        // btn_right submits the nickname; the page finishes once the server has accepted it, and
        // then the login user's nickname is checked.
        nick.findViewById(R.id.btn_right).performClick();
        waitFor(nick::isFinishing);
        assertEquals("新房东", BaseApplication.getInstance().getLoginUser().nickname);

        // Hands MyNickActivity's result back the way Android does on a return: pause the account
        // page, deliver the result, resume; the page then shows the new nickname.
        controller.pause();
        shadowOf(account).receiveResult(edit.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        controller.resume();
        waitFor(() -> "新房东".contentEquals(((TextView) account.findViewById(R.id.tv_name)).getText()));
    }

    @Test
    public void aPictureFromTheAlbumBecomesTheAvatar() throws Exception {
        // Both permissions are granted before the dialog opens, so picking from the album is not
        // held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyAcountActivity account = openAccount();
        account.findViewById(R.id.ll_photo).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册选取").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        // Only the file's content URI under the app's FileProvider authority is handed back as the
        // album result; the file itself is never written.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Uri album = FileProvider.getUriForFile(account, "com.zalnelia.app.ZalneLiaApp.fileprovider", picked);
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(album));

        // The crop screen writes the cropped picture where the app asked for it.
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        byte[] picture = "cropped picture".getBytes(StandardCharsets.UTF_8);
        // The crop output path is the external storage directory plus
        // PhotoUtils.relativePicturesPath and photoFileName; mkdirs creates the folders, which may
        // not exist yet.
        File cropped = new File(Environment.getExternalStorageDirectory(), PhotoUtils.relativePicturesPath + PhotoUtils.photoFileName);
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(picture);
        }
        // An empty result Intent: the app has to read the cropped picture from the file written
        // above.
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Once the upload returns, the avatar is a URL beginning with the server's FileStore
        // prefix; the rest of the URL is the key under which FileStore keeps the bytes.
        String files = server.url() + FileStore.PREFIX;
        // String.valueOf turns a still-null avatar into "null", so the wait keeps polling instead
        // of throwing.
        waitFor(() -> String.valueOf(BaseApplication.getInstance().getLoginUser().avatar).startsWith(files));
        String avatar = BaseApplication.getInstance().getLoginUser().avatar;
        assertArrayEquals(picture, server.handler(FileStore.class).get(avatar.substring(files.length())));
    }

    /** 退出登录 while the server's close of the chat lands as the chat service is destroyed: the chat stays offline. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void afterLogoutTheChatStaysOffline() throws Exception {
        // The cookie is set on the login user before openChat starts the chat's login for this
        // user.
        BaseApplication.getInstance().getLoginUser().sfut_cookie = "sfut8301";
        ZalneLiaApp.getInstance().openChat();
        ChatServer chat = server.handler(ChatServer.class);
        List<ServiceController<ZXChat_ChatService>> services = new ArrayList<>();
        // runs the chat services the chat's login starts, as Android would
        waitFor(() -> {
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // An empty name when no service was started since the last poll, so neither branch
            // runs and only isOnline is checked.
            String name = s == null ? "" : s.getComponent().getClassName();
            if (name.equals(ZXPreChat_ChatService.class.getName())) {
                // The pre-chat service is created and given one start command; the chat service is
                // only created and kept, so the test can destroy it below.
                Robolectric.buildService(ZXPreChat_ChatService.class, s).create().startCommand(0, 1);
            } else if (name.equals(ZXChat_ChatService.class.getName())) {
                services.add(Robolectric.buildService(ZXChat_ChatService.class, s).create());
            }
            // The chat server knows this user as l:u8301, the username saved in setUp with l: in
            // front.
            return chat.isOnline("l:u8301");
        });
        MyAcountActivity account = openAccount();
        // Holding the chat log's lock parks the socket's close, past its closed-by-user check, until onDestroy is over.
        synchronized (IMUtilsLog.class) {
            tap(withText(account.getWindow().getDecorView(), "退出登录"));
            tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录"));
            // Waits until some thread's stack contains WebSocketClient.lost, meaning the close is
            // running and held at the lock.
            waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.toString(t).contains("WebSocketClient.lost")));
            // Destroyed while that close is still held, so onDestroy finishes before the close can
            // go on.
            services.get(0).destroy();
        }
        // About eight seconds of both looper time and real time, and the chat must be offline at
        // every check, not only at the end.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            assertFalse(chat.isOnline("l:u8301"));
        }
    }
}
