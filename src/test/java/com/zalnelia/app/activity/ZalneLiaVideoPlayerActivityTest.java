/*
 * Robolectric tests for the video screens: ZalneLiaVideoPlayerActivity, opened by its "douid"
 * extra, and ZalneLiaVideoListActivity, opened by "douId". Both run against a local StandInServer
 * whose HostScreensServer holds the users, videos, comments and play counts. setUp registers users
 * 8001 and 8002 without pictures and reports Wi-Fi. Each test then logs a user in with logIn,
 * creates videos with api.video, opens a screen and polls with waitFor. The comment helpers reach
 * the sheet through the static CommentListHelper.commentListFragment, which tearDown clears so a
 * later test does not see an earlier sheet. Touch is simulated with tap and with swipeUp's
 * MotionEvents.
 */
package com.zalnelia.app.activity;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetro.share.ShareDialogManager;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.d.CommentListHelper;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Watching one short video: it is loaded from the stand-in, liked, commented on, shared, collected and reported; its owner deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZalneLiaVideoPlayerActivityTest {
    private StandInServer server;
    /**
     * Cached from the server in setUp; tests use it both to seed data and to read what the screens
     * sent.
     */
    private HostScreensServer api;
    /**
     * Only the player screen is held here for tearDown; list-screen tests keep their own
     * controllers and destroy them themselves.
     */
    private ActivityController<ZalneLiaVideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        api = server.handler(HostScreensServer.class);
        // Null picture URLs: neither user has a face picture unless userWithAFace replaces one.
        api.user("8001", "房东小王", null);
        api.user("8002", "看房人", null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi (TYPE_WIFI); onMobileData replaces it for the tests that need mobile
        // data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        // The static would otherwise keep pointing at this test's sheet into the next test.
        CommentListHelper.commentListFragment = null;
        server.stop();
    }

    /** The app's logged-in user is that user (name "u" + id). */
    private static void logIn(String userid) {
        // Saved through BaseApplication.saveLoginUser, so screens opened afterwards see this user.
        UserInfo me = new UserInfo();
        me.userid = userid;
        me.username = "u" + userid;
        BaseApplication.saveLoginUser(me);
    }

    private ZalneLiaVideoPlayerActivity open(String id) {
        // The player takes the video id under "douid"; the list tests below pass theirs under
        // "douId".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoPlayerActivity.class).putExtra("douid", id);
        // Overwrites the field, so a test opening a second screen destroys the first itself
        // beforehand.
        controller = Robolectric.buildActivity(ZalneLiaVideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1200 rounds of idle, check and 50 ms sleep.
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void videoIsShownLikedAndCommented() throws Exception {
        // video(owner, city, description) returns the new video's id.
        String id = api.video("8001", "北京", "南北通透三居室");
        logIn("8002");

        ZalneLiaVideoPlayerActivity activity = open(id);
        TextView describe = activity.findViewById(R.id.tv_describe);
        // The description appears once the video's details have loaded.
        waitFor(() -> "南北通透三居室".contentEquals(describe.getText()));

        activity.findViewById(R.id.ll_zan).performClick();
        TextView zan = activity.findViewById(R.id.tv_zan);
        // The like count reaches "1" once the like request has been answered.
        waitFor(() -> "1".contentEquals(zan.getText()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment).getVisibility());
        activity.findViewById(R.id.ll_comment).performClick();
        // The helper's static is set when the sheet is created, so both non-null and visible are
        // required.
        waitFor(() -> CommentListHelper.commentListFragment != null && CommentListHelper.commentListFragment.isVisible());
        activity.findViewById(R.id.tv_comment_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the input bar adds a child fragment tagged "comment_input" holding the edit box.
        EditText input = CommentListHelper.commentListFragment.getChildFragmentManager()
                .findFragmentByTag("comment_input").getView().findViewById(R.id.et_comment_pop);
        // one line across the input's width, whose keyboard key sends (a line break would not)
        assertEquals(EditorInfo.IME_ACTION_SEND, input.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(0, input.getInputType() & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // More than half the root view's width.
        assertTrue(input.getWidth() > input.getRootView().getWidth() / 2);
        input.setText("什么时候可以看房？");
        // Acts like the keyboard's send key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> api.commentsOf(id).contains("什么时候可以看房？"));
        TextView count = activity.findViewById(R.id.tv_comment_count);
        // Both counters show the single comment: "1条点评" in the sheet and "1" on the side button.
        waitFor(() -> "1条点评".contentEquals(count.getText()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
    }

    /** Opens the video's 点评 sheet and sends the text as the logged-in user. */
    private void comment(ZalneLiaVideoPlayerActivity activity, String id, String text) throws Exception {
        // The static sheet is reused only if it belongs to this activity; one left from an
        // earlier, destroyed activity makes this open the sheet anew.
        if (CommentListHelper.commentListFragment == null || CommentListHelper.commentListFragment.getActivity() != activity) {
            openComments(activity);
        }
        tap(CommentListHelper.commentListFragment.getView().findViewById(R.id.tv_comment_input));
        androidx.fragment.app.Fragment box = CommentListHelper.commentListFragment.getChildFragmentManager().findFragmentByTag("comment_input");
        EditText input = box.getView().findViewById(R.id.et_comment_pop);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> api.commentsOf(id).contains(text) && !box.isAdded()); // the answer has come back and closed the input
    }

    /** Whether the comment row shows a picture loaded from the net (not one of the app's own). */
    private static boolean showsLoadedFace(View row) {
        // Robolectric records -1 as the resource id of a drawable not created from a resource,
        // which here means a picture set from a download.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_user_face)).getDrawable()).getCreatedFromResId() == -1;
    }

    /** The user, whose picture the stand-in's file store holds. */
    private void userWithAFace(String userid, String nickname) {
        // An empty 40×40 ARGB bitmap encoded as PNG at quality 100 gives the store real image
        // bytes to serve.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.handler(com.zalnelia.standin.FileStore.class).put("face.png", png.toByteArray());
        // The user's picture URL points at that stored file through the server's "/files/" path.
        api.user(userid, nickname, server.url() + "/files/face.png");
    }

    /** Opens the screen's 点评 sheet with a tap, once the video is shown (a tap on its loading cover would load it again); its list. */
    private static android.widget.ListView openComments(ZalneLiaVideoPlayerActivity activity) throws Exception {
        // Also waits for view_progress to be GONE, so the tap lands after loading.
        waitFor(() -> activity.findViewById(R.id.ll_comment).isShown() && activity.findViewById(R.id.view_progress).getVisibility() == View.GONE);
        tap(activity.findViewById(R.id.ll_comment));
        // The getActivity() check keeps a sheet from an earlier activity from satisfying the wait.
        waitFor(() -> CommentListHelper.commentListFragment != null && CommentListHelper.commentListFragment.getActivity() == activity
                && CommentListHelper.commentListFragment.isVisible());
        return CommentListHelper.commentListFragment.getView().findViewById(R.id.lv_comments);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCommentOfAUserWithoutAPictureShowsNoOtherUsersFace() throws Exception {
        userWithAFace("8003", "邻居");
        String id = api.video("8001", "北京", "南北通透三居室");
        logIn("8003");
        // User 8003, who has a picture, leaves the first comment.
        comment(open(id), id, "楼下邻居来点评");
        // Destroyed before the next open replaces the controller.
        controller.pause().stop().destroy();

        logIn("8002"); // 看房人 has no picture
        ZalneLiaVideoPlayerActivity activity = open(id);
        android.widget.ListView rows = openComments(activity);
        // One row showing a downloaded face: the earlier commenter's.
        waitFor(() -> rows.getChildCount() == 1 && showsLoadedFace(rows.getChildAt(0))); // 邻居's face
        comment(activity, id, "什么时候可以看房？");
        waitFor(() -> rows.getChildCount() == 2);
        // The new comment is expected as row 0, above the older one.
        assertEquals("什么时候可以看房？", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertFalse(showsLoadedFace(rows.getChildAt(0))); // the first row's 邻居's face is not kept
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFacelessCommenterShowsNoFaceThatIsStillLoadingForAnotherRow() throws Exception {
        userWithAFace("8003", "学区妈妈");
        api.user("8002", "看房团阿珍", null);
        String id = api.video("8001", "北京", "南北通透三居室");
        android.widget.ListView rows;
        // While paused, face downloads queue instead of completing, so both rows are bound before
        // any picture arrives.
        ImageLoader.getInstance().pause(); // faces download only when resumed
        try {
            logIn("8003");
            comment(open(id), id, "学校就在对面");
            controller.pause().stop().destroy();
            logIn("8002");
            comment(open(id), id, "什么时候可以看房？");
            controller.pause().stop().destroy();
            rows = openComments(open(id)); // the sheet's first opening, with both comments
            waitFor(() -> rows.getChildCount() == 2);
        } finally {
            ImageLoader.getInstance().resume();
        }
        android.widget.ImageView aZhensFace = rows.getChildAt(0).findViewById(R.id.iv_user_face);
        // Waits until row 1's face has loaded and nothing is still loading into row 0's face view,
        // so the check below sees the final state.
        waitFor(() -> showsLoadedFace(rows.getChildAt(1)) && ImageLoader.getInstance().getLoadingUriForView(aZhensFace) == null);
        assertEquals("什么时候可以看房？", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertFalse(showsLoadedFace(rows.getChildAt(0))); // 学区妈妈's face has not landed on 看房团阿珍's row
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void commentsOpenInTheFeedsListStayOverItWhenTheNextVideoIsSwipedTo() throws Exception {
        // Created before first; the list is opened at first and this one is expected as the next
        // page.
        String second = api.video("8001", "北京", "阳光花园两居室");
        String first = api.video("8001", "北京", "南北通透三居室");
        logIn("8002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoListActivity.class).putExtra("douId", first);
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, intent).setup();
        androidx.recyclerview.widget.RecyclerView videos = list.get().findViewById(R.id.rv_videos);
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        tap(videos.getChildAt(0).findViewById(R.id.ll_comment));
        waitFor(() -> CommentListHelper.commentListFragment != null && CommentListHelper.commentListFragment.isVisible());
        // Swipes from 320 dp to 20 dp.
        View next = swipeUp(videos, 320, 20); // above the comments
        assertEquals("阳光花园两居室", ((TextView) next.findViewById(R.id.tv_describe)).getText().toString());
        tap(CommentListHelper.commentListFragment.getView().findViewById(R.id.iv_comment_close));
        tap(next.findViewById(R.id.ll_comment));
        // The reopened sheet must carry the second video's id in its "vid" argument.
        waitFor(() -> CommentListHelper.commentListFragment.isVisible() && second.equals(CommentListHelper.commentListFragment.getArguments().getString("vid")));
        // This local controller is not touched by tearDown, so it is destroyed here.
        list.pause().stop().destroy();
    }

    @Test
    public void theShareSheetOffersWeChatAndTheLink() throws Exception {
        String id = api.video("8001", "北京", "南北通透三居室");
        logIn("8002");
        ZalneLiaVideoPlayerActivity activity = open(id);
        TextView describe = activity.findViewById(R.id.tv_describe);
        waitFor(() -> "南北通透三居室".contentEquals(describe.getText()));

        activity.findViewById(R.id.ll_share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // The share row's first child holds the items, in order 微信好友 then 微信朋友圈.
        ViewGroup wechat = (ViewGroup) ((ViewGroup) sheet.getContentView().findViewById(R.id.hlv_share)).getChildAt(0);
        assertEquals("微信好友", ((TextView) wechat.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("微信朋友圈", ((TextView) wechat.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ViewGroup functions = (ViewGroup) ((ViewGroup) sheet.getContentView().findViewById(R.id.hlv_fun)).getChildAt(0);
        View copy = null;
        // Finds the 复制链接 item by its label; copy stays null if no item has it.
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView name = functions.getChildAt(i).findViewById(R.id.tv_name);
            if ("复制链接".contentEquals(name.getText())) copy = functions.getChildAt(i);
        }
        copy.performClick();
        // Dismisses the shared dialog manager's sheet so it does not stay open.
        ShareDialogManager.getInstance().dismissDialog();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with "/" and the video id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/" + id));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aDownloadFromTheShareSheetCanBeCancelled() throws Exception {
        // Granted so the download request is not held by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = api.video("8001", "北京", "南北通透三居室"); // its file is not at the server: the download waits
        logIn("8002");
        ZalneLiaVideoPlayerActivity activity = open(id);
        waitFor(() -> "南北通透三居室".contentEquals(((TextView) activity.findViewById(R.id.tv_describe)).getText()));
        tap(activity.findViewById(R.id.ll_share));
        ViewGroup functions = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hlv_fun)).getChildAt(0);
        tap(functions.getChildAt(0)); // 下载
        PopupWindow download = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Closing the download popup dismisses it and shows a 已取消 toast.
        tap(download.getContentView().findViewById(R.id.iv_downloadclose));
        assertTrue(!download.isShowing());
        assertEquals("已取消", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    /** Opens the share sheet and taps its function of that name. */
    private void tapShareFunction(ZalneLiaVideoPlayerActivity activity, String name) throws Exception {
        // Taps every item whose label matches, not just the first.
        tap(activity.findViewById(R.id.ll_share));
        ViewGroup functions = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hlv_fun)).getChildAt(0);
        for (int i = 0; i < functions.getChildCount(); i++) {
            if (name.contentEquals(((TextView) functions.getChildAt(i).findViewById(R.id.tv_name)).getText())) tap(functions.getChildAt(i));
        }
    }

    /** Taps the share sheet's function of that name and gives the toast it brings. */
    private String shareFunction(ZalneLiaVideoPlayerActivity activity, String name) throws Exception {
        // Cleared so the wait below only accepts a toast brought by this tap.
        ShadowToast.reset();
        tapShareFunction(activity, name);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Closes the sheet so the next call opens a fresh one.
        ShareDialogManager.getInstance().dismissDialog();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCollectedVideoIsUncollectedFromTheShareSheet() throws Exception {
        String id = api.video("8001", "北京", "南北通透三居室");
        logIn("8002");
        ZalneLiaVideoPlayerActivity activity = open(id);
        waitFor(() -> "南北通透三居室".contentEquals(((TextView) activity.findViewById(R.id.tv_describe)).getText()));
        // The same sheet later offers 取消收藏, which undoes the collection.
        assertEquals("收藏成功", shareFunction(activity, "收藏"));
        assertEquals("已取消收藏", shareFunction(activity, "取消收藏"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOwnerDeletesTheVideoFromTheShareSheet() throws Exception {
        String id = api.video("8001", "北京", "南北通透三居室");
        // The owner is logged in, which is when the sheet offers 删除.
        logIn("8001");
        ZalneLiaVideoPlayerActivity activity = open(id);
        waitFor(() -> "南北通透三居室".contentEquals(((TextView) activity.findViewById(R.id.tv_describe)).getText()));
        tapShareFunction(activity, "删除");
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse("no blank title strip over the untitled prompt", ask.findViewById(R.id.rl_title).isShown());
        TextView sure = ask.findViewById(R.id.tv_cancel);
        // Whichever of the two buttons reads 确定 is tapped.
        if (!"确定".contentEquals(sure.getText())) sure = ask.findViewById(R.id.tv_confirm);
        tap(sure);
        // The screen closes after a confirmed delete and shows 删除成功！.
        waitFor(activity::isFinishing);
        assertEquals("删除成功！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void reportInTheFeedsVideoListOpensTheComplaintPage() throws Exception {
        ApiUrls.runtimeValue = "";
        String id = api.video("8001", "北京", "南北通透三居室");
        logIn("8002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoListActivity.class).putExtra("douId", id);
        ZalneLiaVideoListActivity list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, intent).setup().get();
        // ll_share only exists once the list's first video row has been built.
        waitFor(() -> list.findViewById(R.id.ll_share) != null);

        list.findViewById(R.id.ll_share).performClick();
        ViewGroup functions = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hlv_fun)).getChildAt(0);
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView name = functions.getChildAt(i).findViewById(R.id.tv_name);
            if ("举报".contentEquals(name.getText())) functions.getChildAt(i).performClick();
        }
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The complaint page's address is passed under "wapurl" and sits on this test's server.
        assertEquals(server.url() + "/tousu.html", browser.getStringExtra("wapurl"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void onMobileDataAVideoWaitsBehindItsPlayButton() throws Exception {
        // Set before the screen opens, so the first load already sees mobile data.
        onMobileData();
        ZalneLiaVideoPlayerActivity activity = open(api.video("8001", "北京", "南北通透三居室"));
        // A prompt is expected before any video data is spent.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        TextView cancel = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        assertEquals("取消", cancel.getText().toString()); // no data spent now
        tap(cancel);
        View play = activity.findViewById(R.id.iv_play);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Fully opaque and shown means the video was not started.
        assertTrue(play.isShown() && play.getAlpha() == 1);
        tap(play);
        // The tap fades the play icon out at once.
        assertEquals(0, play.getAlpha(), 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theVideosSideButtonsAreFingerSized() throws Exception {
        logIn("8002");
        ZalneLiaVideoPlayerActivity activity = open(api.video("8001", "北京", "南北通透三居室"));
        waitFor(() -> "南北通透三居室".contentEquals(((TextView) activity.findViewById(R.id.tv_describe)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // 44 dp in pixels; at a density of 2.0 that is 88.
        float finger = 44 * activity.getResources().getDisplayMetrics().density;
        // The follow, like, comment, chat and share buttons.
        for (int id : new int[]{R.id.tv_attention, R.id.ll_zan, R.id.ll_comment, R.id.ll_chat, R.id.ll_share}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() >= finger && button.getHeight() >= finger);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFeedsVideoPlaysOnAfterItsAuthorsPage() throws Exception {
        // Every source reports a 60 000 ms duration with no preparation delay, so playback can
        // start.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        logIn("8002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoListActivity.class).putExtra("douId", api.video("8001", "北京", "南北通透三居室"));
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, intent).setup();
        // Waits until the player has put its view into fl_container.
        waitFor(() -> list.get().findViewById(R.id.fl_container) != null && ((ViewGroup) list.get().findViewById(R.id.fl_container)).getChildCount() > 0);
        // the window's renderer hands the player's screen its surface (Robolectric draws without one)
        ((android.view.TextureView) ((ViewGroup) list.get().findViewById(R.id.fl_container)).getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 740);
        com.zalnelia.app.base.view.FangVideoPlayer player = list.get().findViewById(R.id.videoview);
        // Plays once the surface is handed over.
        waitFor(player::isPlaying);
        tap(list.get().findViewById(R.id.iv_head));
        // The avatar tap starts the author's page.
        assertEquals(com.zalnelia.app.activity.my.OthersInfoActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        list.pause().stop().restart().resume(); // back from the author's page
        waitFor(player::isPlaying);
        tap(player); // paused by a tap, it stays paused after another screen
        list.pause().stop().restart().resume();
        // Gives any resume-time playback a second to start before checking it did not.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        tap(player); // the tap that plays it fades its cover and its play icon
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        assertEquals(0, list.get().findViewById(R.id.iv_videobg).getAlpha(), 0); // its cover
        assertEquals(0, list.get().findViewById(R.id.iv_play).getAlpha(), 0);
        list.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFeedsVideoDeclinedOnMobileDataStillWaitsAfterItsAuthorsPage() throws Exception {
        // The list is opened on mobile data, so it prompts before playing.
        onMobileData();
        logIn("8002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoListActivity.class).putExtra("douId", api.video("8001", "北京", "南北通透三居室"));
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, intent).setup();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)); // 取消
        tap(list.get().findViewById(R.id.iv_head));
        assertEquals(com.zalnelia.app.activity.my.OthersInfoActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        list.pause().stop().restart().resume(); // back from the author's page
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // After returning, the video is still waiting: play icon fully opaque and cover still
        // shown.
        assertTrue(list.get().findViewById(R.id.iv_play).isShown() && list.get().findViewById(R.id.iv_play).getAlpha() == 1);
        assertEquals(1, list.get().findViewById(R.id.iv_videobg).getAlpha(), 0); // its cover
        list.pause().stop().destroy();
    }

    @Test
    public void aPlayedVideoCountsItsPlay() throws Exception {
        // Same 60 s media info as above, so the player can start.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        String id = api.video("8001", "北京", "南北通透三居室");
        ZalneLiaVideoPlayerActivity activity = open(id);
        // The player's TextureView is found by searching the window's view tree.
        waitFor(() -> texture(activity.getWindow().getDecorView()) != null);
        texture(activity.getWindow().getDecorView()).getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 740);
        // The server counts one play for this video once playback starts.
        waitFor(() -> "1".equals(api.hitsOf(id)));
    }

    /**
     * Depth-first search returning the first TextureView in the tree, or null. The ViewGroup check
     * in the loop condition makes a leaf view return null at once.
     */
    private static android.view.TextureView texture(View view) {
        if (view instanceof android.view.TextureView) return (android.view.TextureView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.view.TextureView found = texture(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFollowedAuthorsNextVideoInTheListOffersNoFollow() throws Exception {
        api.video("8001", "北京", "阳光花园两居室");
        String first = api.video("8001", "北京", "南北通透三居室");
        // User 8002 already follows 8001, the author of both videos.
        server.handler(com.zalnelia.standin.HostAccountServer.class).follow("8002", "8001");
        logIn("8002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoListActivity.class).putExtra("douId", first);
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, intent).setup();
        androidx.recyclerview.widget.RecyclerView videos = list.get().findViewById(R.id.rv_videos);
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        // The default swipe, from 600 dp to 100 dp.
        View next = swipeUp(videos);
        assertEquals("阳光花园两居室", ((TextView) next.findViewById(R.id.tv_describe)).getText().toString());
        assertFalse(next.findViewById(R.id.tv_attention).isShown()); // its author, whom the user follows
        list.pause().stop().destroy();
    }

    @Test
    public void aRetryAfterANetworkErrorShowsLoadingAndThenTheVideo() throws Exception {
        String id = api.video("8001", "北京", "南北通透三居室");
        ApiUrls.apiBaseUrl = "http://127.0.0.1:1/"; // nothing answers there
        ZalneLiaVideoPlayerActivity activity = open(id);
        com.zalnelia.app.base.view.ProgressView progress = activity.findViewById(R.id.view_progress);
        // The error layout shows once the request to the dead address fails.
        waitFor(progress.errorLayout::isShown);
        // Restored before the retry so the next request reaches the server.
        ApiUrls.apiBaseUrl = server.url() + "/";
        progress.performClick(); // retry; its answer is not in yet
        // Checked right after the click, before idling, so it proves the error layout hides at
        // once.
        assertFalse(progress.errorLayout.isShown());
        TextView describe = activity.findViewById(R.id.tv_describe);
        waitFor(() -> "南北通透三居室".contentEquals(describe.getText()));
    }

    @Test
    public void aVideoThatIsGoneClosesTheScreen() throws Exception {
        // No video has id "404", so the screen reports 视频已失效 and closes.
        ZalneLiaVideoPlayerActivity activity = open("404");
        waitFor(activity::isFinishing);
        assertEquals("视频已失效", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    /** The phone is on mobile data. */
    private static void onMobileData() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected mobile data (TYPE_MOBILE), replacing the Wi-Fi set in setUp.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A finger's swipe up on the video list; the video it comes to. */
    static View swipeUp(androidx.recyclerview.widget.RecyclerView videos) {
        // From 600 dp down to 100 dp.
        return swipeUp(videos, 600, 100);
    }

    /** A finger from fromDp up to toDp in ten moves; answers the page then shown. */
    static View swipeUp(androidx.recyclerview.widget.RecyclerView videos, int fromDp, int toDp) {
        // Event times start now and advance 1 ms per dp moved, so the gesture has a consistent
        // speed.
        long now = android.os.SystemClock.uptimeMillis();
        // The step is (fromDp − toDp) / 10 in integer division; for 600→100 it is 50, giving y =
        // 600, 550, …, 100 in eleven events. The loop ends exactly on toDp only when the span is a
        // multiple of ten, as with 600→100 and 320→20.
        for (int y = fromDp; y >= toDp; y -= (fromDp - toDp) / 10) {
            // Action 0 (DOWN) at the start, 1 (UP) at toDp and 2 (MOVE) between; x stays at 180 px
            // and y is converted from dp to pixels by the display density.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now + fromDp - y, y == fromDp ? 0 : y == toDp ? 1 : 2, 180, y * videos.getResources().getDisplayMetrics().density, 0);
            // Sent to the root view, so the events go through the window's view hierarchy as a
            // finger's touches would.
            videos.getRootView().dispatchTouchEvent(e);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        // Two seconds of looper time let the list settle on the page the swipe moves to.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Child 0 is the page then at the top of the list.
        return videos.getChildAt(0);
    }
}
