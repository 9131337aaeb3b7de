/*
 * Runs the scan loop between the main thread and a worker HandlerThread named "decode". The
 * constructor sets the reader's hints, starts the thread and asks the camera for one preview
 * frame. The frame callback posts the bytes to the worker, which decodes them and sends either
 * zb_decode_succeeded with the Result or zb_restart_preview back to this main-looper handler. On a
 * restart the handler refreshes the viewfinder and requests one more frame, so at most one frame
 * is waiting at a time. quitSynchronously clears running, which makes handleMessage ignore
 * anything still queued.
 */
package com.zxing.lib;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelmetro.livevideo.activity.CaptureActivity;
import com.zalnelia.app.R;
import com.zxing.lib.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The scanner's loop: takes a preview frame, decodes it on a worker thread, and either reports the
 * code to the activity (zb_decode_succeeded) or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * Used only on the decode thread, after the constructor has set its hints.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decoder;
    /**
     * Cleared by quitSynchronously. Once it is false, handleMessage drops every message.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> formats, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without a formats collection, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper());
        // Starts the loop. A frame comes only while the camera is open and previewing, because
        // requestPreviewFrame does nothing otherwise.
        requestFrame();
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Camera.Size size = cameraManager.getPreviewSize();
                // A frame that comes after the camera was closed has no size. It is dropped,
                // nothing is posted and no next frame is requested, so the loop ends there.
                if (size == null || data == null) return;
                decoder.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, size.width, size.height);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Reads the whole frame as luminance, with no crop and no horizontal flip. In NV21 the
            // first width*height bytes are the Y plane.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (Exception e) {
            // nothing readable in this frame
        } finally {
            // Resets after every attempt, success or failure, so the state that decodeWithState
            // keeps does not carry into the next frame.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(this, R.id.zb_decode_succeeded, result).sendToTarget();
        } else {
            // A frame with nothing readable goes back to the main thread, which asks for a new
            // one.
            sendEmptyMessage(R.id.zb_restart_preview);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) return;
        if (message.what == R.id.zb_decode_succeeded) {
            // No new frame is requested after a success; the activity decides what comes next.
            activity.handleDecoded((Result) message.obj, null);
        } else if (message.what == R.id.zb_restart_preview) {
            activity.refreshViewfinder();
            requestFrame();
        }
    }

    public void quitSynchronously() {
        running = false;
        // Stops the worker's looper. Messages already sent to this handler are then removed.
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }
}
