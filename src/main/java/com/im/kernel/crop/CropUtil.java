package com.im.kernel.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.im.kernel.utils.ChatFileUtils;

import java.io.File;

/**
 * The local file of a picture URI (file://, a media store row, or a copy of a content:// stream).
 */
public class CropUtil {

    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (Exception ignored) {
            // not a media store row (e.g. a FileProvider URI): fall back to a copy
        }
        String copy = ChatFileUtils.uriToPath(context, uri);
        return copy == null ? null : new File(copy);
    }
}
