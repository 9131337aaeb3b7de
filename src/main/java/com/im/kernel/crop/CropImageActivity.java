/*
 * Crops the picture named by the intent's data to the requested aspect, keeping the centre part,
 * and writes it as JPEG to the output URI. The result is RESULT_OK with that URI, or
 * RESULT_CANCELED when the crop cannot be made.
 */
package com.im.kernel.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of the intent's data to the requested aspect (the centre part), writes it as
 * JPEG to the output URI and returns RESULT_OK with that URI; RESULT_CANCELED when it can't.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getData();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both extras default to 0, and any value of 0 or below keeps the whole picture.
        int ax = in.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int ay = in.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        boolean ok = false;
        if (source != null && output != null) {
            try (InputStream is = getContentResolver().openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int cw = w, ch = h;
                    if (ax > 0 && ay > 0) {
                        // Cuts the longer side: a 400x300 picture with aspect 1:1 gets cw 300 at x
                        // offset 50, while a 300x500 one gets ch 300 at y offset 100.
                        if (w * ay > h * ax) {
                            cw = h * ax / ay;
                        } else {
                            ch = w * ay / ax;
                        }
                    }
                    // Math.max(1, …) keeps a side from rounding down to 0, which createBitmap
                    // rejects.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
                    try (OutputStream os = getContentResolver().openOutputStream(output)) {
                        // A null stream or a failed compress leaves ok false.
                        ok = os != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                }
            } catch (Exception e) {
                ok = false;
            }
        }
        // The output URI is returned even on cancel, so the caller can still find it.
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        finish();
    }
}
