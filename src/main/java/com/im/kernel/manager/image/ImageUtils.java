/*
 * Stateless helpers: Glide loads pictures into an ImageView, using a default picture for empty or
 * failed URLs. Fresco drawee controllers play animated images. Plain file and display helpers
 * cover sizes, saving bitmaps and screen metrics. The Glide entry points first return on a null
 * view, a null context, or an activity that is finishing or destroyed, because Glide refuses loads
 * for a destroyed activity.
 */
package com.im.kernel.manager.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading for the chat screens: avatars and pictures through Glide, expressions (GIFs)
 * through Fresco, plus a few bitmap and screen helpers.
 */
public class ImageUtils {

    /**
     * Contexts that are not activities, such as the application, are never treated as destroyed.
     */
    private static boolean destroyed(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /** Shows the picture at url, or the default picture when there is none or it fails. */
    public static void showAvatar(Context context, String url, int defaultResId, ImageView imageView) {
        if (imageView == null || context == null || destroyed(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending load on a reused view, so a late result cannot replace
            // the default picture.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(defaultResId);
            return;
        }
        // The default picture serves both as the placeholder while loading and as the error image.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(defaultResId).error(defaultResId))
                .into(imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholderResId) {
        // The same as showAvatar with the arguments reordered, so the placeholder also becomes the
        // error image.
        showAvatar(context, url, placeholderResId, imageView);
    }

    /** Loads a (possibly animated) picture into a drawee, playing animations. */
    public static void load(SimpleDraweeView view, Uri uri) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public static void load(SimpleDraweeView view, Uri uri, int placeholderResId) {
        // Set on the hierarchy before the new controller, so the placeholder shows while the load
        // starts.
        view.getHierarchy().setPlaceholderImage(placeholderResId);
        load(view, uri);
    }

    /** Size in bytes of the file at path (0 when missing). */
    public static long getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // A missing file gives 0, the same as an empty path.
        return file.exists() ? file.length() : 0;
    }

    public static void saveImage(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Missing parent directories are created. If that fails, opening the stream throws and the
        // error is only printed.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension. ".png" in any letter case gives PNG, and
            // everything else gives JPEG at quality 100.
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static DisplayMetrics getWindowparameter(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service, the resources' metrics are returned instead of the empty new
        // object.
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
