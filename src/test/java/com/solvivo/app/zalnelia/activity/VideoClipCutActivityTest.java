/*
 * Opens VideoClipCutActivity on a 20-second video added through TestMediaStore and checks the
 * duration label as the trim handle or the speed changes. setUp clears the shared TimelineData
 * singleton and fixes the static capture limits at 3 and 30 s, because the strip's scale and the
 * clip handed on depend on them. The first test drags the left handle, taps finish, and reads the
 * ClipInfo that the activity left in TimelineData for VideoEffectEditActivity.
 */
package com.solvivo.app.zalnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.TestMediaStore;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.zalnelia.app.Taps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Trimming a picked video before the effect editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoClipCutActivityTest {
    @Before
    public void setUp() {
        TimelineData.instance().clear();
        DFSDKConstants.MIN_CAPTURE_TIME = 3;
        // The strip spans MAX_CAPTURE_TIME, which is why the test below divides by 30 seconds.
        DFSDKConstants.MAX_CAPTURE_TIME = 30;
    }

    /**
     * Sends one touch at x and y 10 px, stamped with the current uptime; three calls in a row make
     * a down, move and up drag.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theRangeChosenWithTheLeftHandleIsHandedToTheEditor() throws Exception {
        String video = TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipCutActivity.class).putExtra("videopath", video);
        VideoClipCutActivity cut = Robolectric.buildActivity(VideoClipCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView span = cut.findViewById(R.id.tv_timespan_duration);
        // A 20000 ms video fits under the 30 s maximum, so all of it is selected at first.
        assertEquals("已选取20.0s", span.getText().toString());

        // The strip shows 30 s over the screen less 20 dp each side; drag the start 56 px right.
        DisplayMetrics metrics = cut.getResources().getDisplayMetrics();
        int padding = (int) (metrics.density * 20 + 0.5f);
        double pixelPerMicrosecond = (metrics.widthPixels - padding * 2) / (30 * 1000000f);
        // For example, on a 320 px screen at density 1 the padding is 20 and the strip is 280 px
        // for 30 s, so 56 px is 56 × 30,000,000 / 280 = 6,000,000 µs, rounded to the nearest
        // microsecond.
        long trimIn = (long) Math.floor(56 / pixelPerMicrosecond + .5);
        View left = cut.findViewById(R.id.iv_left_slider);
        touch(left, MotionEvent.ACTION_DOWN, 100);
        touch(left, MotionEvent.ACTION_MOVE, 156);
        touch(left, MotionEvent.ACTION_UP, 156);
        // In that example the label reads 已选取14.0s, from 20,000,000 − 6,000,000 µs.
        assertEquals(String.format("已选取%.1fs", (20000000 - trimIn) / 1000000f), span.getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        cut.findViewById(R.id.trimFinish).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(cut).getNextStartedActivityForResult();
        assertEquals(VideoEffectEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The trim reaches the editor through TimelineData, not through the started intent.
        ClipInfo clip = TimelineData.instance().getClipInfoData().get(0);
        assertEquals(video, clip.getFilePath());
        assertEquals(trimIn, clip.getTrimIn());
        // The right handle was not moved, so the out point stays at the video's full 20,000,000
        // µs.
        assertEquals(20000000L, clip.getTrimOut());
    }

    @Test
    public void aTappedSpeedIsMarkedAsChosen() {
        String video = TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipCutActivity.class).putExtra("videopath", video);
        VideoClipCutActivity cut = Robolectric.buildActivity(VideoClipCutActivity.class, intent).setup().get();
        TextView normal = cut.findViewById(R.id.rb_speed_normal);
        TextView fast = cut.findViewById(R.id.rb_speed_fast);
        Taps.tap(fast);
        // Fast speed halves the shown length, so the 20 s selection reads 10.0 s.
        assertEquals("已选取10.0s", ((TextView) cut.findViewById(R.id.tv_timespan_duration)).getText().toString());
        assertNotEquals(normal.getCurrentTextColor(), fast.getCurrentTextColor()); // the user sees which speed is on
    }
}
