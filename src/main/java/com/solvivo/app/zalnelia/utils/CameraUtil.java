package com.solvivo.app.zalnelia.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtil {
    /** Folder of the photos taken on the recorder screen. */
    public static String path = DFSDKConstants.SD_PATH + DFSDKConstants.ROOT_DIR_PATH + "/camera";

    public static String getPicSavePath() {
        new File(path).mkdirs();
        return path + "/IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** A new file name for a video's cover picture in the cache folder. */
    public static String getVideoThumbnailSavePath() {
        File dir = new File(DFSDKConstants.SD_PATH + DFSDKConstants.CACHE_DIR_PATH);
        dir.mkdirs();
        return new File(dir, "cover_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Writes the picture, turned by rotation degrees, as a JPEG. */
    public static void saveToFile(Bitmap bitmap, int rotation, File file) throws IOException {
        Bitmap out = bitmap;
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
    }

    /** The path of the newest picture in the album, or "" when there is none. */
    public static String getLastPhotoByPath(Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }
}
