/*
 * Small static file helpers: a shareable Uri for a File, null-tolerant closing, and human-readable
 * size text.
 */
package com.im.core.manager.files;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.im.core.manager.IMManager;

import java.io.Closeable;
import java.io.File;
import java.text.DecimalFormat;

public class IMFileUtils {

    /**
     * 根据api版本获取对应Uri
     */
    public static Uri uriFromFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//api24及以上
            return FileProvider.getUriForFile(IMManager.getInstance().getImInterfaces().getApplication(),
                            IMManager.getInstance().getImConfigs().getFileProviderAuthority(), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 关闭流，关闭失败只忽略
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String formetFileSize(long fileSize) {
        // The pattern "#.00" always prints two decimals: 500 gives "500.00B", 1536 gives "1.50KB"
        // and 3,145,728 gives "3.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize == 0) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
