package com.im.kernel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF and gives its first frame (the still preview of a custom expression).
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private Bitmap image;

    /** Decodes the stream and closes it; STATUS_OK when a first frame was read. */
    public int read(InputStream in) {
        if (in == null) {
            return STATUS_OPEN_ERROR;
        }
        try {
            image = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return image == null ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    public Bitmap getImage() {
        return image;
    }
}
