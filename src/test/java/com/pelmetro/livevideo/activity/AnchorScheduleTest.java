package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** Scheduling a live: title, cover pictures (cropped and uploaded), category and tags, time, then CreateLVBChannel. */
@RunWith(RobolectricTestRunner.class)
public class AnchorScheduleTest {
    private StandInServer server;
    private AnchorServer api;
    private String userid;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.uploadBaseUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("planner", "pw", "13500000000", "预约主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "planner";
        LiveManager.userInfo = user;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Picks a picture from the album, and the crop screen writes its result where it was asked to. */
    private void pickPicture(AppointmentActivity activity, int rowId, File album) throws Exception {
        activity.findViewById(rowId).performClick();
        Intent pick = next(activity);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Intent clip = next(activity);
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(clip.getStringExtra("IMGCLIPOUTPATH")));
        ShadowToast.reset();
        shadowOf(activity).receiveResult(clip, Activity.RESULT_OK, new Intent());
        AnchorLoginTest.awaitMain(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片上传成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledLiveIsCreatedWithItsTitleAndTime() throws Exception {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", album);

        activity.findViewById(R.id.rl_channelname).performClick();
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("data", "周末新盘样板间开放日直播"));
        pickPicture(activity, R.id.rl_cover, album);
        pickPicture(activity, R.id.rl_wireless, album);
        activity.findViewById(R.id.rl_categoryid).performClick();
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("categoryid", "1")
                .putExtra("categoryname", "新房").putExtra("tagid", "11").putExtra("tagname", "楼盘导购"));
        long start = System.currentTimeMillis() + 86_400_000L;
        activity.findViewById(R.id.rl_live_time).performClick();
        Intent step2 = next(activity);
        assertEquals(AppointmentStep2Activity.class.getName(), step2.getComponent().getClassName());
        shadowOf(activity).receiveResult(step2, Activity.RESULT_OK, new Intent().putExtra("startTime", start).putExtra("endTime", start + 3_600_000L));

        activity.findViewById(R.id.btn_start).performClick();
        final Map<String, String>[] created = new Map[1];
        AnchorLoginTest.awaitMain(() -> (created[0] = api.liveTitled("周末新盘样板间开放日直播")) != null);
        assertNotNull(created[0]);
        assertEquals(userid, created[0].get("hostuserid"));
        assertEquals(String.valueOf(start / 60000 * 60000), created[0].get("starttime"));
        String cover = created[0].get("coverimgurl");
        assertNotNull(server.handler(com.zalnelia.standin.FileStore.class).get(cover.substring(cover.lastIndexOf('/') + 1)));
    }
}
