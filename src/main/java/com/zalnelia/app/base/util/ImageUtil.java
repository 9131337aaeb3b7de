package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalnelia.app.base.main.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picking, copying and shrinking the photos that the account screen uploads.
 */
public class ImageUtil {
    /** Photos are shrunk to fit this box before upload. */
    private static final int MAX_SIDE = 1280;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** True when the text names a picture file (.jpg, .jpeg, .png, .gif, .webp, .bmp). */
    public static boolean isImagePath(String path) {
        if (StringUtils2.isEmpty(path)) {
            return false;
        }
        String p = path.toLowerCase();
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png")
                || p.endsWith(".gif") || p.endsWith(".webp") || p.endsWith(".bmp");
    }

    /** A file path for a file: or content: uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtils.logError("ImageUtil", e + "");
        }
        return null;
    }

    /** Copies the stream into a new cache file and returns its path. */
    public static String writeStreamToFile(InputStream in) throws IOException {
        File file = new File(BaseApplication.getAppContext().getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /** Shrinks the picture in place to fit MAX_SIDE, as JPEG. */
    public static void compressImageFile(String path) throws IOException {
        Bitmap bitmap = ImageLoader3.decodeScaledBitmap(path, MAX_SIDE, MAX_SIDE, 0);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        if (bitmap.getWidth() > MAX_SIDE || bitmap.getHeight() > MAX_SIDE) {
            float scale = Math.min((float) MAX_SIDE / bitmap.getWidth(), (float) MAX_SIDE / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    /** The picked picture, copied and shrunk; its path, or null when it can't be read. */
    public static String compressImageFromIntent(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        try {
            String path = writeStreamToFile(context.getContentResolver().openInputStream(data.getData()));
            compressImageFile(path);
            return path;
        } catch (Exception e) {
            LogUtils.logError("ImageUtil", e + "");
            return null;
        }
    }
}
