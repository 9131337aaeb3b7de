package com.solvivo.app.zalnelia.utils;

import java.io.File;

public class PathUtil {
    /** A new file name for a compiled video in the cache folder, or "" when the folder can't be made. */
    public static String getCompileFilePath() {
        File dir = new File(DFSDKConstants.SD_PATH + DFSDKConstants.CACHE_DIR_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
