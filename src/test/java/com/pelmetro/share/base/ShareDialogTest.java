/*
 * Exercises the share sheet of the ShareDialogManager singleton, read back through Robolectric's
 * latest popup window. titles reads the item names of the share row and the function row; the
 * tests check which items show for a given ShareInfo, what a click reports to the ShareCallback,
 * and that the sheet closes. The WeChat item's SDK object is wrapped in a recording proxy so the
 * sent request can be inspected, and the report test runs the video player screen against a
 * StandInServer to follow 举报 into DFBrowserActivity.
 */
package com.pelmetro.share.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalnelia.app.Taps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.share.WxWebpageShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.activity.ZalneLiaVideoPlayerActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The share sheet of ShareDialogManager: its two rows, a WeChat share handed to the WeChat SDK
 * (absent here, so the SDK refuses it), and the function items that only report their type; a video's
 * 举报 opens the server's report page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private Activity activity;
    /**
     * Singleton whose state outlives each test, so setUp inits it again and tearDown closes any
     * open sheet.
     */
    private ShareDialogManager manager;
    /**
     * The type strings the clicked items report, in click order.
     */
    private final List<String> clicked = new ArrayList<>();
    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void OnClick(String type) {
            clicked.add(type);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        manager = ShareDialogManager.getInstance();
        manager.init(activity);
    }

    @After
    public void tearDown() {
        manager.dismissDialog();
    }

    /**
     * Returns the texts of the item views under the row's first child, or an empty list when the
     * row is hidden, as it is without share_url.
     */
    private static List<String> titles(View sheet, int row) {
        List<String> out = new ArrayList<>();
        View list = sheet.findViewById(row);
        if (list.getVisibility() != View.VISIBLE) {
            return out;
        }
        ViewGroup items = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    private static PopupWindow sheet() {
        // The most recently shown popup, or null when none has been shown in this test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void wechatShareGoesToTheSdkThenReportsItsType() throws Exception {
        MockWebServer images = new MockWebServer();
        // The only queued response is a 404, so fetching the cover fails.
        images.enqueue(new MockResponse().setResponseCode(404));
        images.start();
        ShareInfo info = new ShareInfo();
        info.share_url = "https://m.example/video/1.html";
        info.share_title = "title";
        info.share_describe = "describe";
        info.share_image = images.url("/cover.jpg").toString();

        // The friend item hands its requests to the real SDK through this recorder.
        WxWebpageShare friend = (WxWebpageShare) manager.allItems.get(0);
        // The original SDK object, to which the proxy forwards every call.
        final IWXAPI sdk = friend.wxApi;
        final List<Object> sent = new ArrayList<>();
        // Records the argument of each sendReq, then passes every call on, so the SDK still acts,
        // including starting WeChat's package.
        friend.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.invoke(sdk, args);
                });

        manager.showDialog(activity, info, callback);
        PopupWindow popup = sheet();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(List.of("微信好友", "微信朋友圈"), titles(content, R.id.hlv_share));
        assertEquals(List.of("收藏", "复制链接", "举报"), titles(content, R.id.hlv_fun));
        // The divider between the rows shows because both rows have items.
        assertEquals(View.VISIBLE, content.findViewById(R.id.share_divider).getVisibility());

        ((ViewGroup) ((ViewGroup) content.findViewById(R.id.hlv_share)).getChildAt(0)).getChildAt(0).performClick();
        // The cover can't be fetched: the app icon stands in, then the share is sent.
        long end = System.currentTimeMillis() + 60000;
        // The cover fetch runs off the main thread, so the loop idles the main looper every 20 ms
        // for up to 60 s until the callback reports.
        while (clicked.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        images.shutdown();

        assertEquals(List.of("SHARE_TYPE_WX"), clicked);
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // WXSceneSession is the chat scene, matching the 微信好友 item that was clicked.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("title", req.message.title);
        assertEquals("describe", req.message.description);
        assertEquals(info.share_url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        // WeChat isn't installed; the SDK still hands the message to WeChat's package, and the
        // sheet closes all the same.
        assertFalse(sdk.isWXAppInstalled());
        Intent toWechat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutUrlOnlyFunctionsShowAndReportTheirType() {
        // Null info shows no sheet, so no popup exists yet.
        manager.showDialog(activity, null, callback);
        assertNull(sheet());

        ShareInfo info = new ShareInfo();
        // With no share_url the share row is hidden; these flags turn 收藏 into 取消收藏 and add 删除.
        info.isCollected = "1";
        info.isMyVideo = "1";
        manager.showDialog(activity, info, callback);
        View content = sheet().getContentView();
        assertArrayEquals(new Object[0], titles(content, R.id.hlv_share).toArray());
        assertEquals(List.of("取消收藏", "删除"), titles(content, R.id.hlv_fun));
        assertEquals(View.GONE, content.findViewById(R.id.share_divider).getVisibility());

        ((ViewGroup) ((ViewGroup) content.findViewById(R.id.hlv_fun)).getChildAt(0)).getChildAt(1).performClick();
        // The second function, 删除, reports this type.
        assertEquals(List.of("SHARE_TYPE_REPORT_DELECT"), clicked);
        assertFalse(sheet().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideosReportOpensTheServersReportPage() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            ApiUrls.apiBaseUrl = server.url() + "/";
            // Cleared so the loop below can tell when the video's detail has set it.
            ApiUrls.runtimeValue = "";
            HttpUtils.getInstance();
            HostScreensServer api = server.handler(HostScreensServer.class);
            // 8001 owns the video and 8002 is logged in, so the player shows someone else's video.
            api.user("8001", "房东小王", null);
            api.user("8002", "看房人", null);
            String video = api.video("8001", "北京", "南北通透三居室");
            UserInfo me = new UserInfo();
            me.userid = "8002";
            me.username = "u8002";
            BaseApplication.saveLoginUser(me);
            Activity player = Robolectric.buildActivity(ZalneLiaVideoPlayerActivity.class, new Intent().putExtra("douid", video)).setup().get();
            View share = player.findViewById(R.id.ll_share);
            // the video's detail brings the report page's address
            for (int i = 0; i < 500 && (!share.isShown() || ApiUrls.runtimeValue.isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            tap(share);
            ViewGroup functions = (ViewGroup) ((ViewGroup) sheet().getContentView().findViewById(R.id.hlv_fun)).getChildAt(0);
            assertEquals("举报", ((TextView) functions.getChildAt(3).findViewById(R.id.tv_name)).getText().toString()); // after 下载, 收藏 and 复制链接
            tap(functions.getChildAt(3));
            Intent browser = shadowOf(player).getNextStartedActivity();
            assertEquals(DFBrowserActivity.class.getName(), browser.getComponent().getClassName());
            // what the browser opens is the server's report page
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(browser.getStringExtra("wapurl")).build()).execute()) {
                assertEquals(200, page.code());
                assertTrue(page.body().string().contains("<title>举报</title>"));
            }
        } finally {
            // Runs even when an assertion fails: clears the static login user and stops the server
            // so later tests start logged out.
            BaseApplication.loginUser = null;
            server.stop();
        }
    }
}
