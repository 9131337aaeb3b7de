package com.zalnelia.app.base.util;

import android.net.Uri;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.view.FangImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader2 {
    public static void setImageRes(FangImageView iv, int resId) {
        Uri uri;
        try {
            uri = Uri.parse("res://" + BaseApplication.getInstance().getApplicationContext().getPackageName() + "/" + resId);
            iv.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(FangImageView iv, String url, int placeholderResId) {
        if (StringUtils2.isNullOrEmpty(url)) {
            setImageRes(iv, placeholderResId);
        } else {
            boolean autoPlayGif = isGifOrWebp(url);
            Uri uri = Uri.parse(url);

            loadImageUri(iv, uri, placeholderResId, autoPlayGif);
        }
    }

    public static void loadImageUri(FangImageView iv, Uri uri, int placeholderResId, boolean autoPlayGif) {
        // Passing the old controller lets Fresco reuse it instead of allocating a new one for the
        // same view.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlayGif)
                .setOldController(iv.getController())
                .build();

        // A placeholderResId of -1 keeps whatever placeholder the view's hierarchy already has.
        if (placeholderResId != -1) {
            iv.getHierarchy().setPlaceholderImage(placeholderResId);
        }
        iv.setController(controller);
    }

    public static void loadLocalResImage(FangImageView view, int resID) {
        // This URI has no package authority, unlike the one in setImageRes. The controller here
        // always plays animations and does not pass the old controller.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resID))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    public static boolean isGifOrWebp(String url) {
        boolean isGif = false;
        // The search is a case-insensitive substring match anywhere in the URL, not only on the
        // extension, so "a.GIF?x=1" and "/x.webp/y.jpg" both match. Pattern.quote keeps the dot
        // literal.
        Pattern tmpPattern = Pattern.compile(Pattern.quote(".gif"), Pattern.CASE_INSENSITIVE);
        Matcher matcher = tmpPattern.matcher(url);
        if (matcher.find()) {
            isGif = true;
        }

        if (!isGif) {
            tmpPattern = Pattern.compile(Pattern.quote(".webp"), Pattern.CASE_INSENSITIVE);
            matcher = tmpPattern.matcher(url);
            if (matcher.find()) {
                isGif = true;
            }
        }
        return isGif;
    }
}
