/*
 * Wraps one process-wide TXUGCRecord behind a lazily created singleton. initSDK fetches the
 * recorder, and the speed, snapshot and part calls forward to it, each guarded on the recorder
 * being set.
 */
package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCPartsManager;
import com.tencent.ugc.TXUGCRecord;

/**
 * The recorder the recorder screen works with: speed, photos and the recorded parts. Until initSDK has opened the
 * camera recorder there is none, and these calls do nothing.
 */
public class VideoRecordSDK {
    private static VideoRecordSDK instance;
    private TXUGCRecord recorder;

    public static synchronized VideoRecordSDK getInstance() {
        if (instance == null) {
            instance = new VideoRecordSDK();
        }
        return instance;
    }

    public void initSDK(Context context) {
        // The recorder is given the application context rather than the caller's, so it is not
        // tied to one screen.
        recorder = TXUGCRecord.getInstance(context.getApplicationContext());
    }

    public TXUGCRecord getRecorder() {
        return recorder;
    }

    public void setRecordSpeed(int speed) {
        if (recorder != null) {
            recorder.setRecordSpeed(speed);
        }
    }

    public void takePhoto(final RecordModeView.OnSnapListener listener) {
        if (recorder != null) {
            recorder.snapshot(new TXRecordCommon.ITXSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    // The snapshot's bitmap is passed straight on; the listener is called without
                    // a null check, so callers must supply one.
                    listener.onSnap(bitmap);
                }
            });
        }
    }

    public TXUGCPartsManager getPartManager() {
        // This is null until initSDK has run, so callers must check it before using the parts.
        return recorder == null ? null : recorder.getPartsManager();
    }

    public void deleteLastPart() {
        if (recorder != null) {
            recorder.getPartsManager().deleteLastPart();
        }
    }
}
