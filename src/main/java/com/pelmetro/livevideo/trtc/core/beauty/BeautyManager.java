/*
 * Passes levels to the SDK's own beauty manager: each setter fetches it from the TRTCCloud given
 * at construction and forwards the value unchanged, with no range check here.
 */
package com.pelmetro.livevideo.trtc.core.beauty;

import com.tencent.trtc.TRTCCloud;

/** Smoothing and whitening (0..9) of the local camera. */
public class BeautyManager {
    private final TRTCCloud cloud;

    public BeautyManager(TRTCCloud cloud) {
        this.cloud = cloud;
    }

    public void setBeautyLevel(int level) {
        cloud.getBeautyManager().setBeautyLevel(level);
    }

    public void setWhiteningLevel(int level) {
        cloud.getBeautyManager().setWhitenessLevel(level);
    }
}
