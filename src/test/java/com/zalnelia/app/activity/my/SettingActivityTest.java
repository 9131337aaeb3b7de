/*
 * Checks SettingActivity's update row against a local StandInServer whose HostScreensServer
 * reports the latest version. A newer version starts UpdateApkActivity with its version and force
 * flag. Its download is written to the app's files directory and followed by an install intent.
 * Without a newer version, a toast says it is already the latest. Each test starts its own server,
 * points ApiUrls.apiBaseUrl at it, and waits by alternating main-looper idles with 50 ms sleeps.
 */
package com.zalnelia.app.activity.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.UpdateApkActivity;
import com.zalnelia.app.base.net.ApiUrls;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.concurrent.Callable;

/** Settings → check for updates: a newer version opens the update screen and is downloaded, else "already latest". */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class SettingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Idles the main looper before each check, so the server's answer, posted from a network
     * thread, reaches the activity before the condition runs.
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
     * Builds a fresh SettingActivity and clicks its update row; callers wait for whatever the
     * check then starts or shows.
     */
    private SettingActivity checkForUpdate() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_update).performClick();
        return settings;
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() throws Exception {
        // true is the force flag, read back below as the force_update extra.
        server.handler(HostScreensServer.class).setLatestVersion("9.9.9", true);
        checkForUpdate();
        Intent[] update = new Intent[1];
        // The one-slot array carries the started intent out of the lambda, which cannot assign a
        // local variable.
        waitFor(() -> (update[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(UpdateApkActivity.class.getName(), update[0].getComponent().getClassName());
        assertEquals("9.9.9", update[0].getStringExtra("app_version"));
        assertEquals(true, update[0].getBooleanExtra("force_update", false));
    }

    @Test
    public void theUpdateIsDownloadedToInternalStorageAndInstalled() throws Exception {
        server.handler(HostScreensServer.class).setLatestVersion("9.9.9", false);
        // 300000 bytes, all zero except a leading 'P'; the file read at the end must hold exactly
        // these bytes.
        byte[] apk = new byte[300000];
        apk[0] = 'P';
        server.handler(FileStore.class).put("zalnelia-9.9.9.apk", apk);
        // With external storage unmounted, the download is expected under getFilesDir(), where
        // target points.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // the downloaded package is this app, signed as the installed one
        String me = RuntimeEnvironment.getApplication().getPackageName();
        Signature[] signatures = {new Signature("0a1b")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(me).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = me;
        archive.signatures = signatures;
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zalnelia-9.9.9.apk");
        // Archive info is registered only for the exact path the download should reach, so a file
        // saved anywhere else gets none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);

        checkForUpdate();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Robolectric.buildActivity(UpdateApkActivity.class, next[0]).setup();
        // Confirms the update in the dialog UpdateApkActivity shows; the download then runs and
        // ends by starting the install activity waited for below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_version_dialog_update).performClick();
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, next[0].getAction());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void withoutANewerVersionItSaysSo() throws Exception {
        checkForUpdate();
        // The toast uses its own layout, so the text is read from its tv_toast view.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && "已经是最新版本".contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText()));
    }
}
