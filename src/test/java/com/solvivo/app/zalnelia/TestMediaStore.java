package com.solvivo.app.zalnelia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Puts pictures and videos into Robolectric's media store, newest last. */
public class TestMediaStore {
    /** A picture file in the album folder; returns its path. */
    public static String addImage(String folder, String name) throws IOException {
        String path = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder, name, "image/jpeg", 0);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
        return path;
    }

    /** A video of durationMs in the album folder, readable by the media retriever; returns its file path. */
    public static String addVideo(String folder, String name, long durationMs) {
        String path = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, name, "video/mp4", durationMs);
        describeVideo(path, durationMs);
        return path;
    }

    /** What MediaMetadataRetriever reports for the file: a 720x1280 video (or a sound track) of durationMs. */
    public static void describeVideo(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    private static String add(Uri collection, String folder, String name, String mimeType, long durationMs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        if (durationMs > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        }
        Uri uri = resolver.insert(collection, values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
