/*
 * Stateless file helpers for the chat: shareable URIs, readable sizes, a file-type icon chosen
 * from a MIME type, and bringing picked documents into the cache directory. uriToPath and copyFile
 * share the private copy routine. It creates parent directories and reports failure as false
 * instead of throwing.
 */
package com.im.kernel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.im.core.manager.IMManager;
import com.zalnelia.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Files of the chat: content URIs for local files, sizes for display, the file-type icon, and
 * copying picked documents into the app's storage.
 */
public class ChatFileUtils {

    /** A content:// URI through the app's FileProvider when one is set up, else a file:// URI. */
    public static Uri uriFromFile(File file) {
        try {
            // The configuration may be absent, in which case no authority is read and a file URI
            // is returned.
            String authority = IMManager.getInstance().getImConfigs() == null ? null
                    : IMManager.getInstance().getImConfigs().getFileProviderAuthority();
            // An empty authority counts as none.
            if (authority != null && authority.length() > 0) {
                return FileProvider.getUriForFile(IMManager.getInstance().getImInterfaces().getApplication(), authority, file);
            }
        } catch (Exception ignored) {
            // no provider for this path: a plain file URI still works inside the app
        }
        return Uri.fromFile(file);
    }

    /** Bytes as B, KB, MB or GB with up to two decimals. */
    public static String formetFileSize(long size) {
        // The "#.00" pattern always prints two decimals. 1536 bytes gives "1.50KB" and 512000
        // gives "500.00KB", while 1000 bytes stays "1000B".
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero and negative sizes both read as "0B".
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
        return df.format((double) size / (1024L * 1024 * 1024)) + "GB";
    }

    /** The icon of a file by its MIME type. */
    public static void setFileSebdIcon(ImageView imageView, String mimetype) {
        // A null MIME type is treated as empty and ends at the unknown icon.
        String m = mimetype == null ? "" : mimetype;
        int res;
        // Checks run in order, first the type prefixes and then substrings. For example,
        // "application/msword" matches "word" and "application/vnd.ms-excel" matches "excel". A
        // "text/" type gets the text icon only after the office checks fail.
        if (m.startsWith("image/")) {
            res = R.drawable.zxchat_file_image;
        } else if (m.startsWith("video/")) {
            res = R.drawable.zxchat_file_video;
        } else if (m.startsWith("audio/")) {
            res = R.drawable.zxchat_file_audio;
        } else if (m.contains("pdf")) {
            res = R.drawable.zxchat_file_pdf;
        } else if (m.contains("word")) {
            res = R.drawable.zxchat_file_word;
        } else if (m.contains("excel") || m.contains("spreadsheet")) {
            res = R.drawable.zxchat_file_excel;
        } else if (m.contains("powerpoint") || m.contains("presentation")) {
            res = R.drawable.zxchat_file_ppt;
        } else if (m.startsWith("text/")) {
            res = R.drawable.zxchat_file_txt;
        } else if (m.contains("zip") || m.contains("rar") || m.contains("compressed")) {
            res = R.drawable.zxchat_file_zip;
        } else {
            res = R.drawable.zxchat_file_unknown;
        }
        imageView.setImageResource(res);
    }

    /** The local path of a picked document: its file path, or a copy in the app's cache. */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A time-based name is used when the provider offers no usable display name.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // Only the last path segment of the display name is kept, and empty, "." or ".."
                // names are rejected, so the copy lands directly in the cache directory.
                String display = new File(cursor.getString(0)).getName();
                if (display.length() > 0 && !".".equals(display) && !"..".equals(display)) {
                    name = display;
                }
            }
        } catch (Exception ignored) {
        }
        // An existing cache file with the same name is overwritten.
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider that returns no stream, or a failed copy, yields null, as an I/O error
            // does.
            if (in == null || !copy(in, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    public static boolean copyFile(File from, String to) {
        // Returns false both when the source cannot be opened and when copying fails.
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(InputStream in, File to) {
        // Parents are created first, and opening the stream then truncates any existing target.
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
