/*
 * Drives DFRecordActivity under Robolectric through clicks and touches on its views, then checks
 * what becomes visible. The checks cover the mode row's hint and speed panel, the speed stored in
 * the UGCKitRecordConfig singleton, the camera facing read back through Utils, the beauty panel,
 * the toast when recording cannot start, and the album and delete controls after a paused take.
 * Each test builds its own activity and idles the main looper, so work posted during start-up has
 * run before any view is read. setUp resets the static DFSDKConstants counts first, because
 * statics outlive a test in the same JVM.
 */
package com.solvivo.app.zalnelia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.livevideo.activity.AnchorLoginTest;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.activity.DFSelectPicsAndVideoActivity;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.Utils;
import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig;
import com.tencent.ugc.TXRecordCommon;
import com.zalnelia.app.Taps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recorder screen's controls: capture mode, speed, camera, beauty panel, album and delete. */
@RunWith(RobolectricTestRunner.class)
public class DFRecordActivityTest {
    @Before
    public void setUp() {
        // These fields are static, so one test's limits or loaded count would otherwise carry into
        // the next; each test starts with nine pictures, one video and none loaded.
        DFSDKConstants.MAX_PIC_NUMBER = 9;
        DFSDKConstants.MAX_VIDEO_NUMBER = 1;
        DFSDKConstants.LOADED_PIC_NUM = 0;
    }

    /**
     * Returns the mode row's child whose text equals text exactly, or throws with the missing
     * name, so a reworded label fails here rather than as a null click later. Every child is cast
     * to TextView, so a child of another kind in the row would throw ClassCastException.
     */
    private static View label(DFRecordActivity recorder, String text) {
        ViewGroup modes = recorder.findViewById(R.id.mode_indicator);
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (text.equals(((TextView) modes.getChildAt(i)).getText().toString())) {
                return modes.getChildAt(i);
            }
        }
        throw new AssertionError("no mode " + text);
    }

    @Test
    public void modesSpeedCameraAndBeautyPanel() {
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        // Runs the main-thread work queued by create and resume, so the mode row and panels are in
        // their starting state.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = recorder.findViewById(R.id.tv_startcapture);

        label(recorder, "长按拍").performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("按住拍", hint.getText().toString());

        recorder.findViewById(R.id.ll_speed).performClick();
        View speeds = recorder.findViewById(R.id.record_speed_layout);
        assertEquals(View.VISIBLE, speeds.getVisibility());
        ((ViewGroup) speeds).getChildAt(1).performClick();
        assertEquals(TXRecordCommon.RECORD_SPEED_SLOW, UGCKitRecordConfig.getInstance().mRecordSpeed);
        label(recorder, "拍照").performClick();
        assertEquals(View.GONE, speeds.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());

        // Records the facing before the switch, so the test holds whichever camera the activity
        // starts with. The flash row is expected to be visible exactly when front was true before
        // the switch.
        boolean front = Utils.getCurrentCamera(recorder);
        recorder.findViewById(R.id.ll_switch_camera).performClick();
        assertEquals(!front, Utils.getCurrentCamera(recorder));
        assertEquals(front ? View.VISIBLE : View.GONE, recorder.findViewById(R.id.ll_flash).getVisibility());

        recorder.findViewById(R.id.ll_filter).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.beauty_panel).getVisibility());
    }

    @Test
    public void withoutACameraRecordingDoesNotStart() {
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View shutter = recorder.findViewById(R.id.rl_startcapture);
        // Sends a lone ACTION_DOWN with no UP. The expected result is the toast, the album entry
        // still shown and the screen not finishing.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
        shutter.dispatchTouchEvent(down);
        assertEquals("相机不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ll_selectalbum).getVisibility());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void afterAPausedTakeTheAlbumAndDeleteTakeTheirOwnTaps() {
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        // Taps.tap sends real down and up touches at the view's centre through the window, unlike
        // performClick. Choosing the 单击拍 mode and tapping the shutter twice gives the paused take.
        Taps.tap(label(recorder, "单击拍"));
        Taps.tap(recorder.findViewById(R.id.rl_startcapture));
        Taps.tap(recorder.findViewById(R.id.rl_startcapture));

        Taps.tap(recorder.findViewById(R.id.ll_selectalbum));
        // No dialog may appear before the album opens, and the next activity started for a result
        // must be the picker.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DFSelectPicsAndVideoActivity.class.getName(),
                shadowOf(recorder).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Delete must ask for confirmation; AnchorLoginTest.words gathers the dialog's texts for
        // the contains check.
        Taps.tap(recorder.findViewById(R.id.iv_delete));
        assertTrue(AnchorLoginTest.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除上一段视频?"));
    }
}
