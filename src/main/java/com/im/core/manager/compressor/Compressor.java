/*
 * Makes shrunken copies of images, and plain copies of videos, in a destination folder, returning
 * the new file's absolute path. An image is first decoded at a power-of-two sample size and then
 * encoded as JPEG in memory. When a size limit is given, the quality steps down before the bytes
 * are written under a timestamp-prefixed name. Instances hold only the Context passed to with, and
 * calls share no state.
 */
package com.im.core.manager.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片、视频压缩：压缩结果写入目标文件夹，返回压缩后文件的路径
 */
public class Compressor {
    /** 图片长边最大像素 */
    private static final int MAX_SIDE = 1280;
    private static final int DEFAULT_QUALITY = 80;

    private final Context context;

    private Compressor(Context context) {
        this.context = context;
    }

    public static Compressor with(Context context) {
        return new Compressor(context);
    }

    /**
     * 缩放到长边不超过1280像素，存为质量80的JPEG
     */
    public String compress(String destinationFolder, File image) throws IOException {
        // A maxSizeKb of 0 turns off the quality loop in write, so the result is one pass at
        // quality 80.
        return write(destinationFolder, image, scaled(image), DEFAULT_QUALITY, 0);
    }

    /**
     * 同上，并逐步降低质量（最低10）直到不超过maxSize KB
     */
    public String compress(String destinationFolder, File image, int maxSize) throws IOException {
        return write(destinationFolder, image, scaled(image), DEFAULT_QUALITY, maxSize);
    }

    /**
     * 视频：本机无转码器，原样复制到目标文件夹
     */
    public String compressVideo(String sourcePath, String destinationFolder, int quality) throws IOException {
        File source = new File(sourcePath);
        // The copy keeps the source name after a millisecond prefix, for example
        // <millis>_clip.mp4.
        File dest = new File(mkdirs(destinationFolder), System.currentTimeMillis() + "_" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return dest.getAbsolutePath();
    }

    private static Bitmap scaled(File image) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        int sample = 1;
        // The sample doubles until the long side fits. For 4000x3000, 4000 and 2000 both exceed
        // 1280, so the sample stops at 4 and gives 1000x750. A 2600-pixel side also ends at sample
        // 4 (650), because 1300 still exceeds 1280.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        // decodeFile returns null for unreadable or non-image files. That case becomes an
        // IOException so callers get no output path.
        if (bitmap == null) {
            throw new IOException("not an image: " + image);
        }
        return bitmap;
    }

    private static String write(String destinationFolder, File image, Bitmap bitmap, int quality, int maxSizeKb) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // With maxSizeKb 100, the limit is 102400 bytes. Quality drops 80, 70, and so on, and
        // stops at 10 even if the result is still too big.
        while (maxSizeKb > 0 && bytes.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            // reset clears the earlier encoding, so only the latest attempt remains in the buffer.
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        // The extension is removed only when the dot is not the first character. photo.png becomes
        // <millis>_photo.jpg, while .hidden keeps its full name.
        File dest = new File(mkdirs(destinationFolder), System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream out = new FileOutputStream(dest)) {
            bytes.writeTo(out);
        }
        return dest.getAbsolutePath();
    }

    private static File mkdirs(String folder) {
        File dir = new File(folder);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be created, the
            // FileOutputStream constructor later throws FileNotFoundException.
            dir.mkdirs();
        }
        return dir;
    }
}
