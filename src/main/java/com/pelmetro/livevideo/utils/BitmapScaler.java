/*
 * Shrinks a Bitmap to fit within given bounds, scaling each axis on its own and never enlarging,
 * so the aspect ratio can change.
 */
package com.pelmetro.livevideo.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
    public static Bitmap scaleToDefault(Bitmap bmpsource) {
        // Default bounds are 640 wide by 960 high; a null source gives null.
        return scaleBitmap(bmpsource, 640, 960);
    }
    
    public static Bitmap scaleBitmap(Bitmap bmpsource, int width, int height) {
        if(bmpsource == null) {
                return null;
        }
        
        int imgwidth = bmpsource.getWidth();  
        int imgheight = bmpsource.getHeight();  
        
        Matrix matrix = new Matrix();
        // A factor below 1 is used only when the image exceeds the bound, e.g. 1280 wide against
        // 640 gives 0.5, while 500 wide gives 1.
        float sx = width < imgwidth ? (float)width / imgwidth : 1;
        float sy = height < imgheight ? (float)height / imgheight : 1;
        matrix.postScale(sx,sy);
        // With sx 0.5 and sy 1, a 1280x960 source becomes 640x960; filtering smooths the resampled
        // pixels.
        return Bitmap.createBitmap(bmpsource,0,0,imgwidth,imgheight,matrix,true);  
    }
}
