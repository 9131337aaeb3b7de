/*
 * Turns an Android Bitmap into ZXing's luminance input. The constructor reads every ARGB pixel
 * once and keeps one grey byte per pixel in row-major order, and getRow and getMatrix serve slices
 * of that buffer.
 */
package com.live.viewer.widget;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;
    
    public BitmapLuminanceSource(Bitmap bmp) {
        super(bmp.getWidth(), bmp.getHeight());
        
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                if (r == g && g == b) {
                    //Gray
                    luminances[offset + x] = (byte) r;
                }
                else {
                    // Colour pixels use (r + 2g + b) / 4, so green counts double; e.g. r=200,
                    // g=100, b=0 gives 400 >> 2 = 100. Alpha is ignored in both branches.
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at offset y * width in the buffer, and a caller's row array shorter than
        // width is replaced by a new one.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }

}
