package com.tencent.qcloud.ugckit.module.record;

import com.tencent.ugc.TXRecordCommon;

/**
 * The recording settings shared by the recorder's views: speed (TXRecordCommon.RECORD_SPEED_*) and the shortest and
 * longest recording in milliseconds.
 */
public class UGCKitRecordConfig {
    private static UGCKitRecordConfig instance;
    public int mRecordSpeed = TXRecordCommon.RECORD_SPEED_NORMAL;
    public int mMinDuration = 3 * 1000;
    public int mMaxDuration = 60 * 1000;

    public static synchronized UGCKitRecordConfig getInstance() {
        if (instance == null) {
            instance = new UGCKitRecordConfig();
        }
        return instance;
    }
}
