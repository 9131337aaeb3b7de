package com.zalnelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The program's start: the splash asks for consent once, then opens the main screen after its
 * three-second pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class GuideActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void consentThenMainScreen() {
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View overlay = splash.findViewById(R.id.agreeview);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.findViewById(R.id.tv_agreement_submit).performClick();
        assertEquals("agreement", new PreferenceHelper(splash).getString("home_permission_all", "home_permission_id"));
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
