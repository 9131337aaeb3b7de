/*
 * Chooses how a url reaches an ImageView: a FangImageView goes to ImageLoader2, and other views go
 * to Universal-Image-Loader with the placeholder for loading, empty and failed loads. displayImage
 * and display both route to loadImage. The rest decodes resources and files with sampling, saves
 * bitmaps as JPEG and resolves paths of picked pictures.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnelia.app.base.view.FangImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows a picture by url in any ImageView (Fresco for FangImageView, Universal-Image-Loader for
 * the rest) with a placeholder, and decodes local pictures.
 */
public class ImageLoader3 {

    public static void loadImage(String url, ImageView view, int placeholderResId) {
        if (view == null) {
            return;
        }
        if (view instanceof FangImageView) {
            ImageLoader2.loadImage((FangImageView) view, url, placeholderResId);
            return;
        }
        if (StringUtils2.isEmpty(url)) {
            // Cancelling the view's pending task keeps an earlier request, as in a reused list
            // row, from later replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(view);
            view.setImageResource(placeholderResId);
            return;
        }
        // Each call builds new options, and pictures are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displayImage(String url, ImageView view, int placeholderResId) {
        loadImage(url, view, placeholderResId);
    }

    public static void display(String url, ImageView view, int placeholderResId) {
        loadImage(url, view, placeholderResId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A local picture shrunk to fit 720 x 1280. */
    public static Bitmap decodeBitmap(String path) {
        return decodeScaledBitmap(path, 720, 1280, 0);
    }

    /**
     * A local picture decoded with the largest power-of-two step that keeps it at least
     * width x height (either orientation), then, when maxSizeKb > 0, halved further until its
     * ARGB size is below maxSizeKb * 4 kB. Null when the file is no picture.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height, int maxSizeKb) {
        if (StringUtils2.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; outWidth and outHeight stay non-positive when the
        // file is not a decodable picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Comparing long side to long side makes the fit independent of orientation.
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int boxLong = Math.max(width, height);
        int boxShort = Math.min(width, height);
        int sample = 1;
        // For 4000 x 3000 into 720 x 1280, halving to 2000 x 1500 still covers 1280 x 720, so the
        // sample becomes 2; 1000 is below 1280, so it stops at 2.
        while (longSide / (sample * 2) >= boxLong && shortSide / (sample * 2) >= boxShort) {
            sample *= 2;
        }
        if (maxSizeKb > 0) {
            // With maxSizeKb 500 the limit is 512000 pixels: 2000 x 1500 and 1000 x 750 exceed it
            // and 500 x 375 does not, so the sample ends at 8.
            while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxSizeKb * 1024L) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // Missing parent folders are created before the file is opened.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // Any failure to open or write the file is logged and returns false.
            LogUtils.logError("ImageLoader3", e + "");
            return false;
        }
    }

    /** The path of the picture a chooser (started with sourceIntent) returned in data. */
    public static String getPathFromIntent(Context context, Intent sourceIntent, Intent data) {
        // No returned data gives an empty string, not null.
        if (data == null || data.getData() == null) {
            return "";
        }
        String path = ImageUtil.getPathFromUri(context, data.getData());
        // When the uri has no resolvable path, the content is opened through the resolver and
        // written out by ImageUtil.writeStreamToFile; a failure there gives an empty string.
        if (path == null) {
            try {
                path = ImageUtil.writeStreamToFile(context.getContentResolver().openInputStream(data.getData()));
            } catch (Exception e) {
                LogUtils.logError("ImageLoader3", e + "");
                path = "";
            }
        }
        return path;
    }
}
