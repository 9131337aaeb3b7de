package com.zalnelia.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.net.ApiUrls;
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

/** Searching short videos by keyword: the matching videos are listed, the others are not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class LiveSearchResultActivityTest {
    private StandInServer server;
    private ActivityController<LiveSearchResultActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8001", "房东小王", null);
        api.video("8001", "北京", "南北通透三居室");
        api.video("8001", "北京", "朝阳一居室");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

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

    @Test
    public void videosMatchingTheKeywordAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSearchResultActivity.class)
                .putExtra("keyword", "三居室").putExtra("type", 2);
        controller = Robolectric.buildActivity(LiveSearchResultActivity.class, intent).setup();
        View pages = controller.get().findViewById(R.id.vp);
        waitFor(() -> shows(pages, "南北通透三居室"));
        if (shows(pages, "朝阳一居室")) throw new AssertionError("a video without the keyword was listed");
    }
}
