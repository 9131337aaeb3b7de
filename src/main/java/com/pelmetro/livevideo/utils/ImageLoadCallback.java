package com.pelmetro.livevideo.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Listener of MediaHelper.displayImage3; callers override the UIL callbacks they need. */
public class ImageLoadCallback extends SimpleImageLoadingListener {
}
