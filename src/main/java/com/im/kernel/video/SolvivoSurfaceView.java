/*
 * A SurfaceView that previews the camera into itself and records MPEG-4 video with H.264 and AAC
 * through MediaRecorder. Its surface callback opens the camera when the surface is created, sets
 * orientation, preview size and frame rate when it changes, and releases the camera when it is
 * destroyed. startRecord hands that open camera to the recorder, so setFileName and surface
 * creation must come first; stopRecord stops and releases the recorder. The constructors cast the
 * context to Activity, so any other context throws ClassCastException.
 */
package com.im.kernel.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.im.core.utils.IMUtilsLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class SolvivoSurfaceView extends SurfaceView {
	private Activity mContext;
	/**
	 * Target frame rate used in surfaceChanged when choosing from the camera's supported preview
	 * rates.
	 */
	private final int MINI_VIDEO_FRAME_SAMPLE = 5;
	private final int MINI_VIDEO_SIZE_WIDTH = 320;
	private final int MINI_VIDEO_SIZE_HEIGHT = 240;
	/**
	 * surfaceChanged picks these from picture sizes, then overwrites them with 640x480;
	 * preparedRecord passes the current values to setVideoSize.
	 */
	private int VIDEO_SIZE_WIDTH = 320;
	private int VIDEO_SIZE_HEIGHT = 240;
	/**
	 * VIDEO_FRAME_SAMPLE  视频取样频率
	 */
	private int VIDEO_FRAME_SAMPLE = 5;

	private final String TAGS = "SolvivoSurfaceView";
	/**
	 * MAX_RECORD_TIME 最长录制时间
	 */
	private int MAX_RECORD_TIME = 30*1000;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes, passed to setMaxFileSize.
	 */
	private int MAX_FILE_SIZE = 20 * 1024 * 1024;
	/**
	 * mMediaRecorder 录制
	 */
	private MediaRecorder mMediaRecorder;
	private String mFileName;
	private SurfaceHolder surfaceHolder;
	private MyCallBack myCallBack;
	private Camera mCamera;

	public SolvivoSurfaceView(Context context) {
		super(context);
		mContext = (Activity) context;
		init();
	}

	public SolvivoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		init();
	}

	public SolvivoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = (Activity) context;
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		surfaceHolder = getHolder();
		// 推送模式，在底层自己维护缓冲区，在上层用自己的回调函数，接收到数据后回调函数会被调用，
		// 传入的参数就是底层视频数据的buf。
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		myCallBack = new MyCallBack();
		surfaceHolder.addCallback(myCallBack);
	}

	/**
	 * 通过反射旋转相机预览方向
	 * @param camera 相机
	 * @param angle 旋转角度
	 */
	protected void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			// The method is looked up by reflection, and any failure is swallowed, so the preview
			// keeps its default orientation.
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
		}
	}

	/**
	 * 当宽度大于640时重置大小为320x240
	 */
	private void restoreWithHeight() {
		VIDEO_SIZE_WIDTH = 320;
		VIDEO_SIZE_HEIGHT = 240;
	}

	/**
	 * 删除旧文件并重新注册回调，以便重新录制
	 * @throws Exception 回调为空时抛出
	 */
	public void reStartRecrod() throws Exception {
		// mFileName must be set; new File(null) throws NullPointerException.
		File oldFile = new File(mFileName);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		if (myCallBack != null) {
			surfaceHolder.removeCallback(myCallBack);
			myCallBack = new MyCallBack();
			surfaceHolder.addCallback(myCallBack);
		}else{
			throw new Exception("callbakc移除异常");
		}
	}

	/**
	 * 设置录制文件名，不设置时开始录制会抛出异常
	 * @param mFileName 文件名
	 */
	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	/**
	 * 开始录制
	 * @throws Exception 文件名为空或准备失败时抛出
	 */
	public void startRecord() throws Exception {
		// Only the name is checked here; a camera that failed to open makes preparedRecord throw.
		if (TextUtils.isEmpty(mFileName))
			throw new Exception("音频文件为空，出现异常");
		preparedRecord();
		// MediaRecorder needs prepare before start, after all setters in preparedRecord.
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * 停止录制
	 */
	public void stopRecord() {
		// Only null is checked, and a recorder that was never started is simply skipped.
		if (mFileName == null) {
			IMUtilsLog.e(TAGS, "图片路径为空，请检查是否装载SD卡！");
			return;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			// Cleared so the next preparedRecord creates a new recorder.
			mMediaRecorder = null;
		}
	}
	/**
	 * 获取最长录制时间
	 * @return 最长录制时间
	 */
	public int getMaxRecrodTime(){
		return MAX_RECORD_TIME;
	}

	/**
	 * 设置最长录制时间
	 * @param maxRecordTime 最长录制时间
	 */
	public void setMaxRecordTime(int maxRecordTime) {
		this.MAX_RECORD_TIME = maxRecordTime;
	}

	/**
	 * 设置最大的文件大小
	 * @param maxFileSize 最大文件大小
	 */
	public void setMaxFileSize(int maxFileSize) {
		this.MAX_FILE_SIZE = maxFileSize;
	}
	/**
	 * 获取最大的文件大小
	 * @return 最大文件大小
	 */
	public int getMaxFileSize(){
		return MAX_FILE_SIZE;
	}
	/**
	 * 准备录制
	 */
	private void preparedRecord() {
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		// reset clears settings from a previous session, since the recorder is reused across
		// takes.
		mMediaRecorder.reset();
		mCamera.stopPreview();
		// The preview is stopped and the camera unlocked so MediaRecorder can take it;
		// surfaceDestroyed locks it again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		// 设置声音源为麦克风
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 设置视频宽高、帧率
		mMediaRecorder.setVideoSize(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT);
		mMediaRecorder.setVideoFrameRate(VIDEO_FRAME_SAMPLE);
		mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		// 导出文件名
		mMediaRecorder.setOutputFile(mFileName);
		// 最大时长
		mMediaRecorder.setMaxDuration(MAX_RECORD_TIME);
		// 文件大小上限
		mMediaRecorder.setMaxFileSize(MAX_FILE_SIZE);
		// 设置录像角度
		try {
			// On API 8 and later a 90-degree orientation hint is set through reflection; a failure
			// is only logged.
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (version >= 8) {
				Method downPolymorphic;
				downPolymorphic = mMediaRecorder.getClass().getMethod("setOrientationHint", new Class[] { int.class });
				if (downPolymorphic != null) {
					downPolymorphic.invoke(mMediaRecorder, 90);
				}
			}
		} catch (Exception e) {
			IMUtilsLog.e(TAGS, "安卓版本不支持此方法！");
		}
	}

	/**
	 * Surface回调
	 */
	private class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// An existing camera is kept; a failed open leaves mCamera null, and surfaceChanged
			// then returns early.
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
					mCamera = null;
					IMUtilsLog.e(TAGS, "打开相机失败！" + e.toString());
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			IMUtilsLog.e(TAGS, "surfaceChanged中~~width=" + width + "~~height=" + height);
			if (mCamera == null) {
				return;
			}
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			Camera.Parameters cameraParams = mCamera.getParameters();
			mCamera.stopPreview();
			// API 8 and later rotate the preview 90 degrees; older versions set "orientation" and
			// "rotation" parameters from the current configuration.
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (version >= 8) {
				setDisplayOrientation(mCamera, 90);
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					cameraParams.set("orientation", "portrait");

					cameraParams.set("rotation", 90);
				}
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					cameraParams.set("orientation", "landscape");
					cameraParams.set("rotation", 0);
				}
			}
			// 获得支持的图片分辨率
			List<Camera.Size> sizes = cameraParams.getSupportedPictureSizes();
			// The list may be in either order, so the end with the smaller width is taken, e.g.
			// first 2592 and last 320 picks the last size.
			int size1 = sizes.get(0).width;
			int size2 = sizes.get(sizes.size() - 1).width;
			if (size1 > size2) {
				VIDEO_SIZE_WIDTH = sizes.get(sizes.size() - 1).width;
				VIDEO_SIZE_HEIGHT = sizes.get(sizes.size() - 1).height;
			} else {
				VIDEO_SIZE_WIDTH = sizes.get(0).width;
				VIDEO_SIZE_HEIGHT = sizes.get(0).height;
			}
			// 当分辨率大于640时
			if (VIDEO_SIZE_WIDTH > 640) {
				restoreWithHeight();
			}
			// 获取频率
			List<Integer> frame = cameraParams.getSupportedPreviewFrameRates();
			int frame1 = frame.get(0);
			int frame2 = frame.get(frame.size() - 1);
			int direction = 0;
			// Rates are compared end to end the same way to learn their order.
			if (frame1 > frame2) {
				direction = 1;
			}
			// 设置默认视频采样率
			if (direction == 0) {
				// 升序：取第一个不小于5的帧率，否则取第一个
				for (int i = 0; i < frame.size(); i++) {
					int f = frame.get(i);
					if (f >= MINI_VIDEO_FRAME_SAMPLE) {
						VIDEO_FRAME_SAMPLE = frame.get(i);
						break;
					} else {
						VIDEO_FRAME_SAMPLE = frame.get(0);
					}
				}
			} else if (direction == 1) {
				// In descending order the walk starts from the smallest rate and stops at the
				// first one up to 5, e.g. [30,15,5,2] gives 2 and [30,15,10] gives 10.
				for (int i = (frame.size() - 1); i > 0; i--) {
					int f = frame.get(i);
					if (f <= MINI_VIDEO_FRAME_SAMPLE) {
						VIDEO_FRAME_SAMPLE = frame.get(i);
						break;
					} else {
						VIDEO_FRAME_SAMPLE = frame.get(frame.size() - 1);
					}
				}
			}
			IMUtilsLog.e(TAGS, "surfaceChanged中~~VIDEO_FRAME_SAMPLE=" + VIDEO_FRAME_SAMPLE + "   VIDEO_SIZE_WIDTH="
					+ VIDEO_SIZE_WIDTH + "~~VIDEO_SIZE_HEIGHT=" + VIDEO_SIZE_HEIGHT);

			// 设置预览尺寸(宽，高)
			VIDEO_SIZE_WIDTH = 640;
			// The preview is fixed at 640x480 whatever was chosen above, and these fields keep
			// 640x480 for setVideoSize.
			VIDEO_SIZE_HEIGHT = 480;
			cameraParams.setPreviewSize(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT);
			
			// 设置采样率
			cameraParams.setPreviewFrameRate(VIDEO_FRAME_SAMPLE);
			try {
				mCamera.setParameters(cameraParams);
			} catch (final RuntimeException theException) {
				// If the camera rejects the parameters, the camera is released and no preview
				// starts.
				mCamera.release();
				mCamera = null;
			}
			if (mCamera != null) {
				mCamera.startPreview();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
				// The camera that preparedRecord unlocked is locked again before release; mCamera
				// is cleared so the next surfaceCreated opens it anew.
				mCamera.lock();
				mCamera.release();
			}
			mCamera = null;
		}
	}
}
