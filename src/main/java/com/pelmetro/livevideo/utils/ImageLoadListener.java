/*
 * Callback base whose onComplete does nothing unless overridden; ImageLoader2 calls it once a
 * final image is set.
 */
package com.pelmetro.livevideo.utils;

public class ImageLoadListener {
    public void onComplete() { }
}
