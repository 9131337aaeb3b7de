package com.solvivo.app.zalnelia.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class LoaderImageExpandUtil {
    public static void displayImage(Context context, String uri, ImageView imageView) {
        displayImage(context, uri, imageView, 0);
    }

    /** Loads the picture (a file:// or http(s) address, or a video's first frame) into the view. */
    public static void displayImage(Context context, String uri, ImageView imageView, int placeholderRes) {
        if (imageView == null) {
            return;
        }
        if (StringUtils.isNullOrEmpty(uri)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes);
            }
            return;
        }
        if (placeholderRes != 0) {
            Glide.with(context.getApplicationContext()).load(uri).placeholder(placeholderRes).error(placeholderRes).into(imageView);
        } else {
            Glide.with(context.getApplicationContext()).load(uri).into(imageView);
        }
    }
}
