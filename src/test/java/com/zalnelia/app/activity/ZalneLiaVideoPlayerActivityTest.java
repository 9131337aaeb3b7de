package com.zalnelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelia.app.R;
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

/** Watching one short video: it is loaded from the stand-in, liked, and commented on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZalneLiaVideoPlayerActivityTest {
    private StandInServer server;
    private HostScreensServer api;
    private ActivityController<ZalneLiaVideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        api = server.handler(HostScreensServer.class);
        api.user("8001", "房东小王", null);
        api.user("8002", "看房人", null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        CommentListHelper.commentListFragment = null;
        server.stop();
    }

    private ZalneLiaVideoPlayerActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalneLiaVideoPlayerActivity.class).putExtra("douid", id);
        controller = Robolectric.buildActivity(ZalneLiaVideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void videoIsShownLikedAndCommented() throws Exception {
        String id = api.video("8001", "北京", "南北通透三居室");
        UserInfo me = new UserInfo();
        me.userid = "8002";
        me.username = "u8002";
        BaseApplication.saveLoginUser(me);

        ZalneLiaVideoPlayerActivity activity = open(id);
        TextView describe = activity.findViewById(R.id.tv_describe);
        waitFor(() -> "南北通透三居室".contentEquals(describe.getText()));

        activity.findViewById(R.id.ll_zan).performClick();
        TextView zan = activity.findViewById(R.id.tv_zan);
        waitFor(() -> "1".contentEquals(zan.getText()));

        activity.findViewById(R.id.ll_comment).performClick();
        waitFor(() -> CommentListHelper.commentListFragment != null && CommentListHelper.commentListFragment.isVisible());
        activity.findViewById(R.id.tv_comment_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = CommentListHelper.commentListFragment.getChildFragmentManager()
                .findFragmentByTag("comment_input").getView().findViewById(R.id.et_comment_pop);
        input.setText("什么时候可以看房？");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> api.commentsOf(id).contains("什么时候可以看房？"));
        TextView count = activity.findViewById(R.id.tv_comment_count);
        waitFor(() -> "1条点评".contentEquals(count.getText()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void aVideoThatIsGoneClosesTheScreen() throws Exception {
        ZalneLiaVideoPlayerActivity activity = open("404");
        waitFor(activity::isFinishing);
        assertEquals("视频已失效", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
