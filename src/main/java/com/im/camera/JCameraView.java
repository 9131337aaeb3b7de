/*
 * Builds a camera capture screen in code and drives the shared CameraInterface singleton from it.
 * A tap on the capture button takes a photo; a long press starts a recording that ends when the
 * finger lifts, when the maximum duration passes, or in onPause. The result is shown in photoView
 * with retake and confirm buttons, which either discard it and restart the preview or hand the
 * photo or video to the JCameraListener. The preview starts only once the host has called onResume
 * and the surface exists, tracked by resumed and surfaceReady, and features decides which of photo
 * and video the capture button allows.
 */
package com.im.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.camera.listener.ClickListener;
import com.im.camera.listener.JCameraListener;
import com.im.camera.view.CameraView;

/**
 * 拍摄控件：预览、点按拍照、长按录像，拍完后确认或重拍。界面在代码中搭建：
 * 预览层、结果图、提示文字，以及底部的 返回/拍摄 与 重拍/确定 按钮。
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback, CameraView {
    /** 只能拍照 */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    /** 只能录像 */
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    /** 两者都可以 */
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * Result kinds for resetState and confirmState; the retake and confirm buttons pick
     * TYPE_PICTURE whenever captureBitmap is set.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Recordings shorter than this many milliseconds are discarded in stopRecord.
     */
    private static final long MIN_RECORD_TIME = 1500;

    private final SurfaceView surfaceView;
    private final ImageView photoView;
    private final TextView tipView;
    private final Button leftButton, captureButton, cancelButton, confirmButton;
    /**
     * Runs recordTimeout on the main thread, so a recording that reaches its limit is stopped on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private JCameraListener jCameraLisenter;
    private ClickListener leftClickListener;
    private String saveVideoPath;
    /**
     * One of the BUTTON_STATE_* values; the default allows both photo and video.
     */
    private int features = BUTTON_STATE_BOTH;
    /**
     * Maximum recording length in milliseconds, 10 seconds by default.
     */
    private int duration = 10 * 1000;
    /**
     * The preview starts only when surfaceReady and resumed are both true; whichever event comes
     * second starts it.
     */
    private boolean surfaceReady;
    private boolean resumed;
    /**
     * Set when a long press starts a recording and cleared by stopRecord or onPause; the capture
     * button's touch listener uses it to end the recording on release.
     */
    private boolean recording;
    /**
     * Start time compared against MIN_RECORD_TIME when the recording stops.
     */
    private long recordStart;
    /**
     * Non-null only while a photo result is shown; retake and confirm treat its presence as a
     * photo result and its absence as a video result.
     */
    private Bitmap captureBitmap;
    private String videoUrl;
    private Bitmap firstFrame;

    /**
     * Posted for duration ms when recording starts and removed by every other way of stopping, so
     * it ends only a recording that ran to the limit.
     */
    private final Runnable recordTimeout = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        // Children stack in the order they are added: preview at the bottom, then the result
        // image, then the tip, then the button bar on top.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This view receives the surface lifecycle, which decides when the preview may start.
        surfaceView.getHolder().addCallback(this);
        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        leftButton = addButton(bar, "返回");
        captureButton = addButton(bar, "拍摄");
        cancelButton = addButton(bar, "重拍");
        confirmButton = addButton(bar, "确定");
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // 48dp above the bottom, converted to pixels: at density 3 this is 144 px.
        barParams.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(bar, barParams);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap takes a photo unless the mode is record-only or a recording is running.
                if (features != BUTTON_STATE_ONLY_RECORDER && !recording) {
                    takePicture();
                }
            }
        });
        captureButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so on release it is handled as
                // an ordinary click and takes a photo.
                if (features == BUTTON_STATE_ONLY_CAPTURE) {
                    return false;
                }
                // Consuming the long press keeps the click listener from also firing on release.
                startRecord();
                return true;
            }
        });
        captureButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling the press ends a running recording; returning false lets
                // the button still handle the event for its click and long-click logic.
                if (recording && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    stopRecord();
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake discards the current result; for a video it also deletes the file.
                resetState(captureBitmap != null ? TYPE_PICTURE : TYPE_VIDEO);
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves the result on screen; what happens next is up to the listener.
                confirmState(captureBitmap != null ? TYPE_PICTURE : TYPE_VIDEO);
            }
        });
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Focuses where the finger lifts; returning true keeps the view receiving the
                    // whole gesture.
                    handlerFoucs(event.getX(), event.getY());
                }
                return true;
            }
        });
        // Starts in preview mode: back and capture shown, retake and confirm hidden.
        showPreviewButtons(true);
    }

    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        // Zero width with weight 1 splits the bar evenly among visible buttons; GONE buttons take
        // no space.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void showPreviewButtons(boolean preview) {
        leftButton.setVisibility(preview ? VISIBLE : GONE);
        captureButton.setVisibility(preview ? VISIBLE : GONE);
        cancelButton.setVisibility(preview ? GONE : VISIBLE);
        confirmButton.setVisibility(preview ? GONE : VISIBLE);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
        // Shows the hint for the mode; resetState calls this again to restore the hint after a
        // recording tip.
        setTip(state == BUTTON_STATE_ONLY_CAPTURE ? "轻触拍照" : state == BUTTON_STATE_ONLY_RECORDER ? "按住摄像" : "轻触拍照，按住摄像");
    }

    public void setMediaQuality(int quality) {
        // Only recordings started after this call use the new bit rate.
        CameraInterface.getInstance().setMediaQuality(quality);
    }

    /** 最长录制时间，毫秒 */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** 按钮皮肤：buttonResources[0] 为重拍，[1] 为确定的背景；color 为拍摄按钮文字颜色 */
    public void setSkinStyle(int[] buttonResources, int color) {
        // Both resource ids are needed; a shorter array leaves the backgrounds unchanged, while
        // the text color is still applied.
        if (buttonResources != null && buttonResources.length > 1) {
            cancelButton.setBackgroundResource(buttonResources[0]);
            confirmButton.setBackgroundResource(buttonResources[1]);
        }
        captureButton.setTextColor(color);
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraLisenter = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void onResume() {
        resumed = true;
        // If the surface already exists the preview starts now; otherwise surfaceCreated starts
        // it.
        if (surfaceReady) {
            startPreviewCallback();
        }
    }

    public void onPause() {
        resumed = false;
        // A running recording is cancelled: the timeout is removed and passing isShort as true
        // deletes the file without a callback.
        if (recording) {
            handler.removeCallbacks(recordTimeout);
            recording = false;
            CameraInterface.getInstance().stopRecord(true, null);
        }
        // The camera is released here, so onResume reopens it through doStartPreview.
        CameraInterface.getInstance().doStopPreview();
        CameraInterface.getInstance().doDestroyCamera();
    }

    private void takePicture() {
        CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(Bitmap bitmap, boolean isVertical) {
                // If decoding failed nothing is shown and the preview stays in place.
                if (bitmap != null) {
                    showPicture(bitmap, isVertical);
                }
            }
        });
    }

    private void startRecord() {
        recording = true;
        recordStart = System.currentTimeMillis();
        setTip("录制中，松开结束");
        CameraInterface.getInstance().startRecord(surfaceView.getHolder().getSurface(), saveVideoPath);
        // The recording stops by itself after duration ms unless it is released earlier.
        handler.postDelayed(recordTimeout, duration);
    }

    private void stopRecord() {
        // Guards against a second stop, e.g. the timeout firing and then the finger lifting.
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(recordTimeout);
        // E.g. a release after 1200 ms: 1200 < 1500, so the file is deleted and only the
        // short-recording tip appears.
        final boolean isShort = System.currentTimeMillis() - recordStart < MIN_RECORD_TIME;
        // CameraInterface calls this back only for recordings it keeps.
        CameraInterface.getInstance().stopRecord(isShort, new CameraInterface.StopRecordCallback() {
            @Override
            public void recordResult(String url, Bitmap frame) {
                playVideo(frame, url);
            }
        });
        if (isShort) {
            setTip("录制时间过短");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Pairs with onResume; whichever of the two comes last starts the preview.
        surfaceReady = true;
        if (resumed) {
            startPreviewCallback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only the preview stops; the camera stays open until onPause.
        CameraInterface.getInstance().doStopPreview();
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        // Kept so confirm can deliver the photo and the buttons know the result is a photo.
        captureBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(VISIBLE);
        showPreviewButtons(false);
    }

    @Override
    public void playVideo(Bitmap firstFrame, String url) {
        this.firstFrame = firstFrame;
        videoUrl = url;
        // Clearing any photo makes the buttons treat the result as a video; without a first frame
        // the preview stays visible behind the buttons.
        captureBitmap = null;
        if (firstFrame != null) {
            photoView.setImageBitmap(firstFrame);
            photoView.setVisibility(VISIBLE);
        }
        showPreviewButtons(false);
    }

    @Override
    public void resetState(int type) {
        // Only a video file is deleted; a photo bitmap is just dropped.
        if (type == TYPE_VIDEO && videoUrl != null) {
            new java.io.File(videoUrl).delete();
        }
        captureBitmap = null;
        videoUrl = null;
        firstFrame = null;
        photoView.setVisibility(GONE);
        showPreviewButtons(true);
        // Restores the mode hint that a recording or short-recording tip replaced.
        setFeatures(features);
        // Restarts the preview; CameraInterface reuses its camera if it is still open.
        startPreviewCallback();
    }

    @Override
    public void confirmState(int type) {
        // Without a listener, confirm does nothing.
        if (jCameraLisenter == null) {
            return;
        }
        // A type that does not match the stored result delivers nothing.
        if (type == TYPE_PICTURE && captureBitmap != null) {
            jCameraLisenter.captureSuccess(captureBitmap);
        } else if (type == TYPE_VIDEO && videoUrl != null) {
            jCameraLisenter.recordSuccess(videoUrl, firstFrame);
        }
    }

    @Override
    public void setTip(String tip) {
        tipView.setText(tip);
    }

    @Override
    public void startPreviewCallback() {
        // doStartPreview returns false when the camera cannot be opened, and the tip then reports
        // it.
        if (!CameraInterface.getInstance().doStartPreview(surfaceView.getHolder())) {
            setTip("无法打开相机");
        }
    }

    @Override
    public void stopVideo() {
        // Ends a recording as if the button were released, with the same minimum-length check.
        stopRecord();
    }

    @Override
    public boolean handlerFoucs(float x, float y) {
        // No focusing while a captured result covers the preview.
        if (photoView.getVisibility() == VISIBLE) {
            return false;
        }
        // Passes the surface size so CameraInterface can map the tap into its focus area space; no
        // callback is used.
        CameraInterface.getInstance().handleFocus(x, y, surfaceView.getWidth(), surfaceView.getHeight(), null);
        return true;
    }
}
