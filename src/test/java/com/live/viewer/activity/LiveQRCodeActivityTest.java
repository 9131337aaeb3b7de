/*
 * Runs the QR code screen under Robolectric, from an image file on disk to a row in the media
 * store. It writes a 200x200 PNG to the cache directory and passes its path as the "coverImgUrl"
 * extra. It then waits for the cover view to get a size, long-presses its centre, and taps the
 * save entry of the popup that opens. Last, it checks the toast text and that the saved picture
 * has a row and a non-empty file.
 */
package com.live.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LiveQRCodeActivityTest {

    /** Long press on the cover opens the save popup; 保存图片 puts the picture in the album with the success toast. */
    @Test
    public void savingTheCoverPutsItInTheAlbum() throws Exception {
        // Storage is mounted and the write permission granted before the activity starts, so
        // saving finds writable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        // A real, decodable PNG is written so that the code loading the cover has image data to
        // decode; its pixels are all black.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", cover);
        LiveQRCodeActivity activity = Robolectric.buildActivity(LiveQRCodeActivity.class,
                new Intent().putExtra("coverImgUrl", cover.getPath())).setup().get();
        View image = activity.findViewById(R.id.iv_img);
        // Polls at most 3000 rounds (about 60 s of 20 ms sleeps), each also advancing the main
        // looper 50 ms, because a width of 0 means the cover is not yet laid out.
        for (int i = 0; i < 3000 && image.getWidth() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // Both events share this down time, so the pair reads as one gesture.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // held a second: a long press
            // Touch coordinates are in window space, so the view's window location plus half its
            // size hits its centre.
            image.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f, 0));
            // idleFor advances Robolectric's clock, so the UP event's time lands a second after
            // DOWN and the long-press delay has run out by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Polls again, up to 3000 rounds, until the application records a popup window.
        for (int i = 0; i < 3000 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView save = popup.findViewById(R.id.tv_storage);
        assertEquals("保存图片", save.getText().toString());
        assertEquals("取消", ((TextView) popup.findViewById(R.id.tv_cancel)).getText().toString());
        Taps.tap(save);

        assertEquals("下载成功，已为您保存至相册", ShadowToast.getTextOfLatestToast());
        // Reads the media store's image rows: the first must have a display name starting "IMG_"
        // and a DATA path to a non-empty file.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).startsWith("IMG_"));
            assertTrue(new File(c.getString(1)).length() > 0); // the JPEG written through the row
        }
    }
}
