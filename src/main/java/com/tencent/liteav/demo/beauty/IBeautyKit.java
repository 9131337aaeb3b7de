package com.tencent.liteav.demo.beauty;

import android.graphics.Bitmap;

/**
 * What the beauty panel sets on the camera: beauty style and levels, whiteness, and a colour filter picture with its
 * strength.
 */
public interface IBeautyKit {
    void setBeautyStyle(int beautyStyle);

    void setBeautyLevel(int beautyLevel);

    void setWhitenessLevel(int whitenessLevel);

    void setFilter(Bitmap filterImage, int index);

    void setFilterStrength(float strength);
}
