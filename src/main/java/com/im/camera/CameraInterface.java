/*
 * Holds one shared camera and recorder for the whole process: getInstance returns a lazily created
 * singleton, and all methods act on the same Camera, camera id and MediaRecorder fields.
 * doStartPreview opens the selected camera on first use and shows it on a surface; takePicture,
 * handleFocus and startRecord need that camera open and return early otherwise. Recording unlocks
 * the camera for MediaRecorder, and releaseRecorder locks it again; stopRecord either deletes the
 * file or hands back its path with a thumbnail. doStopPreview and doDestroyCamera release the
 * camera, and the next doStartPreview reopens it with the current cameraId.
 */
package com.im.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.im.core.utils.IMUtilsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机操作：打开/预览/拍照/对焦/切换摄像头/录像（android.hardware.Camera + MediaRecorder），供 JCameraView 使用。
 */
public class CameraInterface {
    private static final String TAG = "CameraInterface";
    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot create
     * two instances.
     */
    private static CameraInterface instance;

    /**
     * Null when no camera is open; doStartPreview sets it and doDestroyCamera clears it.
     */
    private Camera mCamera;
    /**
     * Passed to Camera.open; switchCamera toggles it between the back and front facing constants,
     * and the rotations in takePicture, startRecord and handleFocus depend on it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    /**
     * True only between a successful MediaRecorder.start and releaseRecorder; it stops startRecord
     * from starting twice and stopRecord from stopping without a start.
     */
    private boolean isRecording;
    /**
     * Video bit rate in bits per second, applied through setVideoEncodingBitRate when the next
     * recording starts.
     */
    private int mediaQuality = 1600000;

    public interface FocusCallback {
        void focusSuccess();
    }

    public interface TakePictureCallback {
        void captureResult(Bitmap bitmap, boolean isVertical);
    }

    public interface StopRecordCallback {
        void recordResult(String url, Bitmap firstFrame);
    }

    public static synchronized CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    /** 打开摄像头并在 holder 上预览；失败返回 false */
    public boolean doStartPreview(SurfaceHolder holder) {
        try {
            // An already open camera is reused, so calling this again after doStopPreview only
            // reattaches the surface and restarts the preview.
            if (mCamera == null) {
                mCamera = Camera.open(cameraId);
            }
            // Turns the preview 90 degrees so a portrait screen shows it upright; captured photos
            // are rotated separately in takePicture.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            IMUtilsLog.e(TAG, "open camera failed: " + e);
            // Any failure, including Camera.open throwing, releases the camera so the next call
            // starts from scratch.
            doDestroyCamera();
            return false;
        }
    }

    public void doStopPreview() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                // Detaching the surface lets it be destroyed while the camera stays open;
                // exceptions here are ignored.
                mCamera.setPreviewDisplay(null);
            } catch (Exception ignored) {
            }
        }
    }

    public void doDestroyCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void switchCamera(SurfaceHolder holder) {
        // An open Camera is bound to one id, so the facing is toggled and the camera fully
        // released and reopened, restarting the preview on the given holder.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        doStopPreview();
        doDestroyCamera();
        doStartPreview(holder);
    }

    public void takePicture(final TakePictureCallback callback) {
        // Without an open camera nothing happens and the callback is never called.
        if (mCamera == null) {
            return;
        }
        try {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The JPEG bytes arrive unrotated; if decoding fails, bitmap stays null and is
                // still passed to the callback.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    // 后置摄像头照片顺时针转 90 度，前置再镜像
                    Matrix matrix = new Matrix();
                    // Back camera: rotate 90 degrees; front camera: rotate 270 and then mirror
                    // horizontally, so the photo matches the preview. The new bitmap has its width
                    // and height swapped, e.g. 1920x1080 becomes 1080x1920.
                    matrix.setRotate(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        matrix.postScale(-1, 1);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                if (callback != null) {
                    // isVertical is passed as true for every photo, since each one has been turned
                    // to portrait.
                    callback.captureResult(bitmap, true);
                }
            }
        });
        } catch (RuntimeException e) {
            // A failed capture is only logged, and the callback does not run.
            IMUtilsLog.e(TAG, "take picture failed: " + e);
        }
    }

    /** 开始录像，视频存到 saveDir 下 */
    public void startRecord(Surface surface, String saveDir) {
        // Ignored without an open camera or while a recording is already running.
        if (mCamera == null || isRecording) {
            return;
        }
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named after the current time in milliseconds so successive recordings in one directory
        // get distinct names; the path is kept for stopRecord.
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            // MediaRecorder needs the camera unlocked before setCamera; releaseRecorder locks it
            // again.
            mCamera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(mCamera);
            // The setters follow the order MediaRecorder requires: sources, then output format,
            // then encoders and bit rate, then output file, prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            // Uses the same rotation as photos, 90 for the back camera and 270 for the front, so
            // players show the video upright.
            mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
            if (surface != null) {
                mediaRecorder.setPreviewDisplay(surface);
            }
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            IMUtilsLog.e(TAG, "start record failed: " + e);
            // On any failure the recorder is released and the camera relocked, leaving isRecording
            // false.
            releaseRecorder();
        }
    }

    /** 停止录像；isShort 时删除文件且不回调结果 */
    public void stopRecord(boolean isShort, StopRecordCallback callback) {
        if (!isRecording) {
            return;
        }
        try {
            // stop throws when no valid data was recorded, e.g. when called right after start;
            // that case is treated as a short recording.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            isShort = true;
        }
        // The recorder is released before the file is deleted or read for a thumbnail.
        releaseRecorder();
        if (isShort) {
            // A short recording's file is deleted and the callback skipped, so no thumbnail is
            // made for it.
            new File(videoPath).delete();
            return;
        }
        if (callback != null) {
            // Builds a MINI_KIND frame from the finished file; it can be null if no frame can be
            // extracted.
            Bitmap firstFrame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            callback.recordResult(videoPath, firstFrame);
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isRecording = false;
        if (mCamera != null) {
            try {
                // Takes the camera back after MediaRecorder used it; a failure here is ignored.
                mCamera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** 点击对焦：x、y 为预览控件内坐标 */
    public void handleFocus(float x, float y, int viewWidth, int viewHeight, final FocusCallback callback) {
        // A zero width or height would make the division below meaningless, so focusing is
        // skipped.
        if (mCamera == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                // Maps view coordinates into the camera's -1000..1000 area space: x=270 in a 1080
                // wide view gives 270/1080*2000-1000 = -500.
                int nx = (int) (x / viewWidth * 2000 - 1000), ny = (int) (y / viewHeight * 2000 - 1000);
                // The preview is turned 90 degrees, so the axes swap: camera x comes from view y
                // (negated for the front camera) and camera y is the negated view x. A tap at
                // (270, 960) in a 1080x1920 view gives nx=-500, ny=0, so cx=0, cy=500 on the back
                // camera.
                int cx = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? -ny : ny, cy = -nx;
                // A 200x200 box around that point, clamped to the valid range; near an edge it
                // shrinks, e.g. cx=950 gives a right edge of 1000 instead of 1050.
                Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                        Math.min(1000, cx + 100), Math.min(1000, cy + 100));
                List<Camera.Area> areas = new ArrayList<>();
                // Weight 800 within the allowed range of 1 to 1000.
                areas.add(new Camera.Area(rect, 800));
                params.setFocusAreas(areas);
                mCamera.setParameters(params);
            }
            // Auto focus runs even when the device has no focus areas, and the callback fires
            // whether focus succeeded or not.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (callback != null) {
                        callback.focusSuccess();
                    }
                }
            });
        } catch (Exception e) {
            IMUtilsLog.e(TAG, "focus failed: " + e);
        }
    }
}
