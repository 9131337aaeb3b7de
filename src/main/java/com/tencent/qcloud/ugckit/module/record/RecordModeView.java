package com.tencent.qcloud.ugckit.module.record;

import android.graphics.Bitmap;

/**
 * The recorder's capture modes; a photo taken in photo mode is handed to an OnSnapListener.
 */
public class RecordModeView {
    public interface OnSnapListener {
        void onSnap(Bitmap bitmap);
    }
}
