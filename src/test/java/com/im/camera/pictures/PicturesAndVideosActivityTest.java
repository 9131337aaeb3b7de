/*
 * Robolectric tests for the picture picker and screens reached from it, run against a fake
 * MediaStore provider registered under MediaStore.AUTHORITY. picker() writes the image files to a
 * fresh temp directory, sets up the chat module, registers the provider, starts the activity and
 * waits until the grid holds one cell per row the provider returns. The static switches
 * Media.folders, Media.video and videoLimit change that setup and outlive a test, so each test
 * that sets them resets them in finally. The tests then drive the grid, the send button, the
 * folder list, the preview and the video player, and read the results through shadows.
 */
package com.im.camera.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.camera.pictures.entity.ImageItem;
import com.im.chatz.command.ChatListItemViewTest;
import com.zalnelia.app.R;
import com.zalnelia.app.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The picture picker (the chat's album entry): it lists the phone's images from MediaStore, the user checks
 * some and presses send; the screen returns them as the "imagePaths" JSON that the chat's album grid item sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndVideosActivityTest {
    /**
     * The temp directory of the latest picker() call. The provider builds its _data paths from it,
     * so it must be set before any query.
     */
    static File dir;

    /** MediaStore with two images in one folder, no videos and no thumbnails. */
    public static class Media extends ContentProvider {
        /** Images 3, 4, ... each in a folder of its own, "F3", "F4", ... */
        static int folders;
        /** With this, one video too, 9.mp4 in the images' folder. */
        static boolean video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection; any column not matched below is null.
            MatrixCursor c = new MatrixCursor(projection);
            // The video row is added only for the video URI, because every other URI returns or
            // refills this cursor below. It shares bucket "7"/"Camera" with images 1 and 2. Its
            // 9000L fills duration (9 s) and every date_ column.
            if (video && uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    row[k] = col.equals("_id") ? "9" : col.equals("_data") ? new File(dir, "9.mp4").getPath() : col.equals("bucket_id") ? "7"
                            : col.equals("bucket_display_name") ? "Camera" : col.equals("duration") || col.startsWith("date_") ? 9000L : null;
                }
                c.addRow(row);
            }
            // Any URI other than the images URI, thumbnails included, gets an empty cursor, or
            // just the video row for the video URI.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return c;
            }
            // Rows 1 and 2 share bucket "7" named "Camera". Each extra i up to 2 + folders gets
            // bucket "b"+i named "F"+i. The date_ columns are 1000 * i, so higher ids are newer:
            // 1.jpg has 1000 and 2.jpg has 2000.
            for (int i = 1; i <= 2 + folders; i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    row[k] = col.equals("_id") ? String.valueOf(i) : col.equals("_data") ? new File(dir, i + ".jpg").getPath()
                            : col.equals("bucket_id") ? (i > 2 ? "b" + i : "7") : col.equals("bucket_display_name") ? (i > 2 ? "F" + i : "Camera")
                            : col.startsWith("date_") ? 1000L * i : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Polls up to 1200 times with 50 ms sleeps, about 60 s, idling the main looper each round so
     * posted UI work runs. The final assert fails the test if the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** When above 0, the album's video limit (ms) the app is set up with before the picker opens. */
    static long videoLimit;

    /** The picker over MediaStore's two images, 1.jpg and 2.jpg, once its grid is filled. */
    private static Activity picker() throws Exception {
        dir = Files.createTempDirectory("album").toFile();
        // Only 1.jpg and 2.jpg are written to disk here. The extra folders' images and 9.mp4 exist
        // only as provider rows.
        Files.write(new File(dir, "1.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "2.jpg").toPath(), new byte[]{2});
        ChatListItemViewTest.initIm(RuntimeEnvironment.getApplication(), false);
        if (videoLimit > 0) com.im.kernel.comment.manage.ChatManager.getInstance().getImuiConfigs().setMaxAlbumVideoTimeLong(videoLimit);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore's authority routes the activity's MediaStore queries to
        // Media.
        Robolectric.buildContentProvider(Media.class).create(info);

        Activity activity = Robolectric.buildActivity(PicturesAndVideosActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview_check);
        // The expected count is 2 images, plus one per extra folder, plus the video when it is on.
        // For example, folders = 20 with no video gives 22.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 + Media.folders + (Media.video ? 1 : 0));
        return activity;
    }

    @Test
    public void picksImagesAndReturnsTheExistingOnes() throws Exception {
        Activity activity = picker();
        File first = new File(dir, "1.jpg"), second = new File(dir, "2.jpg");
        GridView grid = activity.findViewById(R.id.gridview_check);
        ListAdapter cells = grid.getAdapter();
        // check both images (the grid shows the newest last)
        for (int i = 0; i < 2; i++) {
            // Clicks go to views built straight from the adapter, not to the grid's laid-out
            // children.
            cells.getView(i, null, grid).findViewById(R.id.iv_select).performClick();
        }
        View send = activity.findViewById(R.id.btn_sure);
        assertTrue(send.isEnabled());

        // one picked file is gone before sending: nothing is returned, the user is told
        assertTrue(first.delete());
        send.performClick();
        assertEquals("您选取的部分图片已经删除或损坏！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press goes through with what is left. The result holds only 2.jpg, so the
        // failed first send removed the missing file from the selection.
        send.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ImageItem> picked = JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("imagePaths"), ImageItem.class);
        assertEquals(1, picked.size());
        assertEquals(second.getPath(), picked.get(0).path);
    }

    @Test
    public void afterAPickedPictureIsGoneSendCountsOnlyTheOnesLeft() throws Exception {
        Activity activity = picker();
        GridView grid = activity.findViewById(R.id.gridview_check);
        // Taps go to the grid's laid-out children. The send label then counts the checked items:
        // two checked gives 发送(2).
        Taps.tap(grid.getChildAt(0).findViewById(R.id.iv_select));
        Taps.tap(grid.getChildAt(1).findViewById(R.id.iv_select));
        TextView send = activity.findViewById(R.id.btn_sure);
        assertEquals("发送(2)", send.getText().toString());

        assertTrue(new File(dir, "1.jpg").delete());
        Taps.tap(send);
        assertEquals("您选取的部分图片已经删除或损坏！", ShadowToast.getTextOfLatestToast());
        // After the failed send, the label counts only the one file still on disk.
        assertEquals("发送(1)", send.getText().toString());
    }

    /** The album's one video (9 s), checked in the picker's grid; its file is there. */
    private static Activity pickerWithTheVideoChecked() throws Exception {
        Activity activity = picker();
        // The video's file is written after the picker has loaded and before the video is checked.
        Files.write(new File(dir, "9.mp4").toPath(), new byte[]{9});
        GridView grid = activity.findViewById(R.id.gridview_check);
        // Walks to the first adapter position whose item is a video. This needs Media.video set,
        // or the loop runs past the items.
        int video = 0;
        while (!((ImageItem) grid.getAdapter().getItem(video)).isVideo) video++;
        Taps.tap(grid.getChildAt(video).findViewById(R.id.iv_select));
        return activity;
    }

    @Test
    public void aShortVideoIsSentWhenTheLimitIsUnderAMinute() throws Exception {
        Media.video = true;
        // A 30 s limit (30 * 1000 ms) against the provider's 9000 ms video, so the video is within
        // the limit.
        videoLimit = 30 * 1000;
        try {
            Activity activity = pickerWithTheVideoChecked();
            Taps.tap(activity.findViewById(R.id.btn_sure));
            waitFor(activity::isFinishing);
            // The result is read from the picker's own result intent after it finishes.
            List<ImageItem> picked = JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("imagePaths"), ImageItem.class);
            assertEquals(new File(dir, "9.mp4").getPath(), picked.get(0).path);
        } finally {
            // Reset even when the test fails, so later tests get the default provider and no
            // limit.
            Media.video = false;
            videoLimit = 0;
        }
    }

    @Test
    public void aShortVideoIsSentFromThePreviewWhenTheLimitIsUnderAMinute() throws Exception {
        Media.video = true;
        videoLimit = 30 * 1000;
        try {
            Activity activity = pickerWithTheVideoChecked();
            Taps.tap(activity.findViewById(R.id.tv_preview));
            // The preview is built by hand from the intent the picker started for a result,
            // because started activities are not launched here.
            Activity preview = Robolectric.buildActivity(PostsSelectPicPreviewActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            // Completing in the preview must return the video's path as the first entry.
            preview.findViewById(R.id.bt_complete).performClick();
            waitFor(preview::isFinishing);
            List<ImageItem> picked = JSON.parseArray(shadowOf(preview).getResultIntent().getStringExtra("imagePaths"), ImageItem.class);
            assertEquals(new File(dir, "9.mp4").getPath(), picked.get(0).path);
        } finally {
            Media.video = false;
            videoLimit = 0;
        }
    }

    @Test
    public void aVideosLengthShowsTheSameInEveryTimeZone() throws Exception {
        Media.video = true;
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Kolkata's offset is +5:30. Formatting 9000 ms as a clock time in that zone would show
        // 30:09 rather than 00:09, so the assert below catches a zone-dependent length.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity activity = picker();
            GridView grid = activity.findViewById(R.id.gridview_check);
            int video = 0;
            while (!((ImageItem) grid.getAdapter().getItem(video)).isVideo) video++;
            assertEquals("00:09", ((TextView) grid.getAdapter().getView(video, null, grid).findViewById(R.id.tv_duration)).getText().toString());
        } finally {
            // Restores the JVM's default zone for the tests that follow.
            java.util.TimeZone.setDefault(zone);
            Media.video = false;
        }
    }

    @Test
    public void theCameraStaysOpenOnceTheUserGrantsItsPermissions() throws Exception {
        ChatListItemViewTest.initIm(RuntimeEnvironment.getApplication(), false);
        Activity camera = Robolectric.buildActivity(com.im.camera.activity.CameraActivity.class).setup().get();
        // Storage, audio and camera permissions are granted on the shadow application first, then
        // reported to the activity as all granted with request code 100.
        String[] asked = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        camera.onRequestPermissionsResult(100, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED,
                android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertFalse(camera.isFinishing());
    }

    /**
     * Joins each adapter item's file name, each followed by a space, in position order, so two
     * grid states can be compared as one string.
     */
    private static String order(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(new File(((ImageItem) grid.getAdapter().getItem(i)).path).getName()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void aFoldersGridKeepsItsOrderAfterThePreview() throws Exception {
        Activity activity = picker();
        GridView grid = activity.findViewById(R.id.gridview_check);
        // Opens the folder list and picks its first row. The grid order this produces is recorded
        // before the preview opens.
        Taps.tap(activity.findViewById(R.id.tv_album));
        ListView folders = activity.findViewById(R.id.gv_bucket);
        Taps.tap(folders.getChildAt(0).findViewById(R.id.rl_bucket));
        String shown = order(grid);
        Taps.tap(grid.getChildAt(0).findViewById(R.id.iv_select));
        Taps.tap(activity.findViewById(R.id.tv_preview));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity preview = Robolectric.buildActivity(PostsSelectPicPreviewActivity.class, started.intent).setup().get();
        // Backs out of the preview, then passes its result code and intent to the picker with the
        // original request code, as the framework would on return.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The grid must list the same files in the same order after that result.
        assertEquals(shown, order(grid));
    }

    @Test
    public void aRecycledFolderRowShowsItsOwnName() throws Exception {
        // Twenty extra folders, so the list has more rows than it shows at once and must reuse row
        // views when scrolled.
        Media.folders = 20;
        try {
            Activity activity = picker();
            Taps.tap(activity.findViewById(R.id.tv_album));
            ListView folders = activity.findViewById(R.id.gv_bucket);
            // scroll to the end and back, so the rows come back recycled from other folders
            folders.scrollListBy(100000);
            // Idling after each scroll lets the list lay out its rows before the next step.
            shadowOf(Looper.getMainLooper()).idle();
            folders.scrollListBy(-100000);
            shadowOf(Looper.getMainLooper()).idle();
            // 所有视频 is empty here (no videos): its row shows no other folder's name
            TextView name = folders.getChildAt(1).findViewById(R.id.tv_bucket_name);
            assertEquals("", name.getText().toString());
        } finally {
            Media.folders = 0;
        }
    }

    @Test
    public void aVideosPlaySignPlaysItAndItsCloseMarkClosesIt() throws Exception {
        Media.video = true;
        try {
            Activity activity = picker();
            GridView grid = activity.findViewById(R.id.gridview_check);
            int video = 0;
            while (!((ImageItem) grid.getAdapter().getItem(video)).isVideo) video++;
            // Tapping the image rather than the check mark opens the preview at that item.
            Taps.tap(grid.getChildAt(video).findViewById(R.id.iv_image));
            Activity preview = Robolectric.buildActivity(PostsSelectPicPreviewActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            Taps.tap(preview.findViewById(R.id.iv_video));
            // The player is built from the intent the preview started for a result.
            Activity player = Robolectric.buildActivity(com.im.camera.videoview.ChatVideoPlayActivity.class,
                    shadowOf(preview).getNextStartedActivityForResult().intent).setup().get();

            // Tapping the play icon must start the VideoView, and the close mark must finish the
            // player.
            Taps.tap(player.findViewById(R.id.iv_video_play_icon));
            assertTrue("it plays", ((android.widget.VideoView) player.findViewById(R.id.vv_video_play)).isPlaying());
            Taps.tap(player.findViewById(R.id.iv_close));
            assertTrue("it closes", player.isFinishing());
        } finally {
            Media.video = false;
        }
    }
}
