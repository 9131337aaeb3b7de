/*
 * Reports the speed the user picks to a listener set through setOnRecordSpeedListener.
 */
package com.tencent.qcloud.ugckit.module.record.interfaces;

/**
 * A recording speed picker.
 */
public interface IRecordSpeedLayout {
    void setOnRecordSpeedListener(OnRecordSpeedListener listener);

    interface OnRecordSpeedListener {
        void onSpeedSelect(int speed);
    }
}
