/*
 * Tests the album picker that the recorder opens, with files seeded through TestMediaStore. setUp
 * resets the LocalMediaLoader and TimelineData singletons and the static limits in DFSDKConstants,
 * because these hold state from one test to the next. openAlbum clicks the recorder's album button
 * and checks the recorded intent. loadPicker starts the picker with that intent, waits for its
 * background scan, then lays out the grid so that cell can reach items by position. The tests
 * click cells and check result intents, toasts, the preview strip, ticks and the checked list.
 */
package com.solvivo.app.zalnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.TestMediaStore;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.record.DFRecordActivity;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.LocalMediaLoader;
import com.zalnelia.app.Taps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Picking pictures and videos from the album the recorder opens. */
@RunWith(RobolectricTestRunner.class)
public class DFSelectPicsAndVideoActivityTest {
    /**
     * Limits for each test: 9 pictures, 1 video, none loaded yet, and videos from 3 to 900
     * seconds; 900 s is the 15 minutes named in the refusal toast.
     */
    @Before
    public void setUp() {
        LocalMediaLoader.getInstance().clear();
        TimelineData.instance().clear();
        DFSDKConstants.MAX_PIC_NUMBER = 9;
        DFSDKConstants.MAX_VIDEO_NUMBER = 1;
        DFSDKConstants.LOADED_PIC_NUM = 0;
        DFSDKConstants.MIN_CAPTURE_TIME = 3;
        DFSDKConstants.MAX_VIDEO_TIME = 900;
    }

    /** The recorder's album button asks for the picker with request 1001. */
    static ShadowActivity.IntentForResult openAlbum(DFRecordActivity recorder) {
        recorder.findViewById(R.id.ll_selectalbum).performClick();
        // Robolectric records the started activity for result instead of launching it.
        ShadowActivity.IntentForResult album = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(DFSelectPicsAndVideoActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(DFSDKConstants.REQUEST_ALBUM, album.requestCode);
        return album;
    }

    /** Starts the picker and waits until its grid holds expectedItems. */
    static DFSelectPicsAndVideoActivity loadPicker(Intent intent, int expectedItems) throws InterruptedException {
        DFSelectPicsAndVideoActivity picker = Robolectric.buildActivity(DFSelectPicsAndVideoActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        // The album is read on a background task; with expectedItems 0 the picker ends by saying the album is empty.
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With items expected it stops once the grid holds at least that many; otherwise it
            // stops at the first toast. After 6000 rounds of 10 ms it gives up silently and the
            // test's own checks fail.
            if (expectedItems > 0 ? grid.getAdapter().getItemCount() >= expectedItems : ShadowToast.shownToastCount() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080x1920 measure and layout makes the RecyclerView bind its visible items;
        // without it findViewHolderForAdapterPosition finds nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return picker;
    }

    /**
     * Finds the view with this id inside the grid item at the adapter position; it only works for
     * items bound by the layout in loadPicker.
     */
    static View cell(Activity picker, int position, int id) {
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void twoPicturesGoBackToTheHostAsPicturesPath() throws Exception {
        String a = TestMediaStore.addImage("DCIM/Camera", "a.jpg");
        String b = TestMediaStore.addImage("DCIM/Camera", "b.jpg");
        TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        ShadowActivity.IntentForResult album = openAlbum(recorder);
        // Three items are expected: the video and two pictures.
        DFSelectPicsAndVideoActivity picker = loadPicker(album.intent, 3);

        // Newest first with the video ahead of the pictures: v, b, a.
        cell(picker, 1, R.id.rl_check).performClick();
        cell(picker, 2, R.id.rl_check).performClick();
        // Committing finishes the picker with the picked pictures as its result.
        picker.findViewById(R.id.ll_commit).performClick();

        Intent picked = shadowOf(picker).getResultIntent();
        assertTrue(picker.isFinishing());
        // The paths are compared as a set, so the order of the "pics" list does not matter.
        ArrayList<?> pics = (ArrayList<?>) picked.getSerializableExtra("pics");
        HashSet<String> paths = new HashSet<>();
        for (Object item : pics) {
            paths.add(((DFImageItem) item).path);
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b)), paths);

        // The picker's result is handed to the recorder by hand, since Robolectric does not
        // deliver it.
        shadowOf(recorder).receiveResult(album.intent, Activity.RESULT_OK, picked);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The recorder finishes with the same two pictures under "picturespath".
        assertEquals(2, ((ArrayList<?>) shadowOf(recorder).getResultIntent().getSerializableExtra("picturespath")).size());
    }

    @Test
    public void aPickedVideoGoesToTrimming() throws Exception {
        TestMediaStore.addImage("DCIM/Camera", "a.jpg");
        String video = TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        ShadowActivity.IntentForResult album = openAlbum(recorder);
        DFSelectPicsAndVideoActivity picker = loadPicker(album.intent, 2);

        // Position 0 is the video (videos come first), and tapping its image picks it at once and
        // closes the picker.
        cell(picker, 0, R.id.iv_image).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(recorder).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // With a video in the result, the recorder goes on to trimming for result.
        ShadowActivity.IntentForResult trim = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(VideoClipCutActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(video, trim.intent.getStringExtra("videopath"));
        assertEquals(DFSDKConstants.REQUEST_CODE_EDIT_VIDEO, trim.requestCode);
    }

    @Test
    public void videosTooShortOrTooLongAreRefused() throws Exception {
        // 2000 ms is under the 3 s minimum and 901000 ms, that is 901 s, is over the 900 s
        // maximum.
        TestMediaStore.addVideo("DCIM/Camera", "short.mp4", 2000);
        TestMediaStore.addVideo("DCIM/Camera", "long.mp4", 901000);
        // The picker is started straight from an intent carrying the limits, without the recorder.
        Intent intent = new Intent().putExtra("PIC_NUM", 9).putExtra("minVideoTime", 3).putExtra("maxVideoTime", 900);
        DFSelectPicsAndVideoActivity picker = loadPicker(intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), DFSelectPicsAndVideoActivity.class), 2);

        // Newest first: long, short.
        cell(picker, 1, R.id.iv_image).performClick();
        assertEquals("视频时长小于3秒，请重新选择", ShadowToast.getTextOfLatestToast());
        cell(picker, 0, R.id.iv_image).performClick();
        assertEquals("视频时长大于15分钟，请重新选择", ShadowToast.getTextOfLatestToast());
        // A refused video leaves the picker open with no result.
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void withNothingPickedThereIsNothingToCommitAndVideosAreFreeAgain() throws Exception {
        TestMediaStore.addImage("DCIM/Camera", "a.jpg");
        TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        // This intent carries no limit extras.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DFSelectPicsAndVideoActivity.class);
        DFSelectPicsAndVideoActivity picker = loadPicker(intent, 2);
        View strip = picker.findViewById(R.id.pic_preview);
        // The commit strip stays hidden until something is picked.
        assertEquals(View.GONE, strip.getVisibility());

        // A picked picture shows the commit strip and masks the video, whose tap then does nothing.
        cell(picker, 1, R.id.rl_check).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, cell(picker, 0, R.id.view_mask).getVisibility());
        cell(picker, 0, R.id.iv_image).performClick();
        assertFalse(picker.isFinishing());

        // Unpicking it leaves nothing to commit; the video can be chosen again.
        cell(picker, 1, R.id.rl_check).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        // The shared loader's checked list is emptied too, not only the strip.
        assertEquals(0, LocalMediaLoader.getInstance().checkedList.size());
        cell(picker, 0, R.id.iv_image).performClick();
        assertTrue(picker.isFinishing());
        // With no picture picked, tapping the video finishes with its path as the result.
        assertNotNull(shadowOf(picker).getResultIntent().getStringExtra("videopath"));
    }

    /** A picture picked in 相机胶卷 and removed from the strip while another folder is shown is unticked, with no crash. */
    @Test
    public void aPictureRemovedFromTheStripInAnotherFolderIsUnpicked() throws Exception {
        TestMediaStore.addImage("DCIM/Camera", "a.jpg");
        TestMediaStore.addImage("DCIM/Camera", "b.jpg");
        TestMediaStore.addImage("Pictures/Shots", "s.jpg");
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        DFSelectPicsAndVideoActivity picker = loadPicker(openAlbum(recorder).intent, 3);
        cell(picker, 2, R.id.rl_check).performClick(); // newest first: s, b, a
        // Tapping the title opens the folder list.
        Taps.tap(picker.findViewById(R.id.ll_title));
        RecyclerView folders = picker.findViewById(R.id.rv_folder);
        Taps.tap(folders.findViewHolderForAdapterPosition(1).itemView); // 相机胶卷, Shots, Camera
        assertEquals("Shots", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());

        // The first delete button in the preview strip belongs to the one picked picture.
        Taps.tap(((ViewGroup) picker.findViewById(R.id.hl_preview)).getChildAt(0).findViewById(R.id.rl_delete));
        assertEquals(View.GONE, picker.findViewById(R.id.pic_preview).getVisibility());
        // Folder 0 is 相机胶卷, and index 2 there is a.jpg (s, b, a), the picture picked before
        // switching folders.
        assertFalse(LocalMediaLoader.getInstance().folderList.get(0).imageList.get(2).isChecked);
    }

    /** Paged in the preview to a picture its folder has not drawn yet, the picture shows its own tick and can be picked and removed. */
    @Test
    public void aPictureNotYetDrawnIsPickedInThePreviewWithItsOwnTick() throws Exception {
        // Shots are added before the camera pictures, so 相机胶卷 (newest first) lists the 80 camera
        // pictures at positions 0 to 79 and the 30 shots at 80 to 109.
        for (int i = 0; i < 30; i++) TestMediaStore.addImage("Pictures/Shots", "s" + i + ".jpg");
        for (int i = 0; i < 80; i++) TestMediaStore.addImage("DCIM/Camera", "p" + i + ".jpg");
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        DFSelectPicsAndVideoActivity picker = loadPicker(openAlbum(recorder).intent, 110); // 相机胶卷 draws its first 96
        Taps.tap(picker.findViewById(R.id.ll_title));
        Taps.tap(((RecyclerView) picker.findViewById(R.id.rv_folder)).findViewHolderForAdapterPosition(2).itemView); // 相机胶卷, Camera, Shots
        // Tapping the first cell opens the preview on the newest shot.
        Taps.tap(cell(picker, 0, R.id.iv_image));
        Taps.tap(picker.findViewById(R.id.rl_pre_check)); // the newest shot is picked
        ViewPager pager = picker.findViewById(R.id.vp_pic_preview);
        // A 320x470 canvas to draw frames into.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
        // Each round is one swipe; it stops once the pager reaches page 25, or after 30 swipes.
        for (int k = 0; k < 30 && pager.getCurrentItem() < 25; k++) { // a finger pages past the shots the folder has drawn
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                // The finger moves from 0.9 to 0.1 of the pager's width at half its height (0.9 -
                // 0.08 x 10 = 0.1), a leftward swipe of 80% of the width in 200 ms that turns one
                // page.
                android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, pager.getWidth() * (0.9f - 0.08f * i), pager.getHeight() / 2f, 0);
                pager.getRootView().dispatchTouchEvent(e);
                e.recycle();
            }
            // A second of main-looper time lets the page scroll finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            pager.getRootView().draw(frame); // the page settles in a frame
        }
        // Page 25 of Shots is the shot at position 80 + 25 = 105 in 相机胶卷, beyond the first 96 the
        // grid has drawn.
        assertEquals(25, pager.getCurrentItem());
        ImageView tick = picker.findViewById(R.id.iv_pre_check);
        // The tick starts unselected for a shot that is not picked.
        assertEquals(R.drawable.df_select_no_pre, shadowOf(tick.getDrawable()).getCreatedFromResId());

        Taps.tap(picker.findViewById(R.id.rl_pre_check));
        assertEquals(R.drawable.df_pic_select, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Two picks: the newest shot and this one.
        assertEquals(2, LocalMediaLoader.getInstance().checkedList.size());
        ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.hl_preview)).getChildAt(0);
        Taps.tap(strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.rl_delete)); // the shot just picked
        assertEquals(R.drawable.df_select_no_pre, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Removing it from the strip clears both its tick and its entry in the checked list.
        assertEquals(1, LocalMediaLoader.getInstance().checkedList.size());
    }

    @Test
    public void anAlbumLeftBeforeItsScanEndedFillsWhenOpenedAgain() throws Exception {
        TestMediaStore.addImage("DCIM/Camera", "a.jpg");
        TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000);
        java.util.List<Runnable> scans = new java.util.ArrayList<>();
        // The executor only collects the scan tasks, so the first picker's scan cannot finish
        // before it is left.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(scans::add); // a big album: the scan is still running
        DFRecordActivity recorder = Robolectric.buildActivity(DFRecordActivity.class).setup().get();
        DFSelectPicsAndVideoActivity first = Robolectric.buildActivity(DFSelectPicsAndVideoActivity.class, openAlbum(recorder).intent).setup().get();
        // The back key finishes the first picker while its scan is still pending.
        first.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());
        DFSelectPicsAndVideoActivity second = Robolectric.buildActivity(DFSelectPicsAndVideoActivity.class, openAlbum(recorder).intent).setup().get();
        RecyclerView grid = second.findViewById(R.id.rv_image);
        // Each round runs the held scans and idles the main looper, for up to 500 rounds.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() < 2; i++) {
            while (!scans.isEmpty()) scans.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The second picker ends up with both items, the video and the picture.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
