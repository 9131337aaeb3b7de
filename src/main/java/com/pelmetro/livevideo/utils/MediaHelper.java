/*
 * Wraps the Universal Image Loader singleton and builds display options that cache in memory and
 * on disk. The loader is initialised lazily with the LiveManager context on first use. The
 * displayImage variants differ only in their placeholders and in whether a loading listener is
 * passed. Besides images from URLs, the helper clips views to a rounded rectangle, decodes
 * resource bitmaps and prepares a camera capture intent whose output goes through a FileProvider
 * URI.
 */
package com.pelmetro.livevideo.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.pelmetro.livevideo.LiveManager;

import java.io.File;

/** Image display (Universal Image Loader), bitmaps from resources, rounded outlines, the camera intent. */
public class MediaHelper {

    /**
     * Every display call goes through here, so the loader gets a default configuration before its
     * first use; LiveManager must already hold a context.
     */
    private static ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(LiveManager.getInstance().getContext()));
        }
        return loader;
    }

    /**
     * One resource serves as the loading, empty-URI and failure image.
     */
    public static DisplayImageOptions buildDisplayOptions(int defaultResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** Shows url in the view, with defaultResId while loading and on failure. */
    public static void displayImage2(String url, ImageView view, int defaultResId) {
        loader().displayImage(url, view, buildDisplayOptions(defaultResId));
    }

    public static void displayImage3(String url, ImageView view, ImageLoadCallback callback) {
        // No placeholder images are set; the callback receives UIL's loading events.
        loader().displayImage(url, view, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), callback);
    }

    public static void displayImage4(String url, ImageView view) {
        loader().displayImage(url, view, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }

    /**
     * The outline is computed from the view's current size each time it is requested, so the
     * radius still fits after a resize. Clipping to the outline makes the content follow the
     * rounded corners.
     */
    public static void setRoundedOutline(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static Bitmap decodeResourceBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap decodeBitmap(Resources resources, int resId) {
        return decodeResourceBitmap(resources, resId);
    }

    /** Camera intent writing its picture to the file, or null when no camera app is there. */
    public static Intent buildCaptureIntent(File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returning null when no activity handles the capture action lets callers avoid starting
        // an intent that would throw ActivityNotFoundException.
        if (intent.resolveActivity(LiveManager.getInstance().getContext().getPackageManager()) == null) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(LiveManager.getInstance().getContext(),
                "com.zalnelia.app.ZalneLiaApp.fileprovider", photoFile));
        // The camera app writes through the content URI, so it needs both the read and the write
        // grant on it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
