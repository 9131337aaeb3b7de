/*
 * Records microphone audio into an AMR narrow-band file at mFileName. Each startRecord creates or
 * resets a MediaRecorder, and stopRecord releases it. isStop is set true once recording starts and
 * false on stop. The inner runnable loops while it is true and samples the amplitude into
 * voiceVolumeValue, which getCurrentVoiceVolumeValue returns.
 */
package com.im.kernel.voicerecord;

import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * 
 * 类说明：语音录制类
 * 
 */
public class VoiceEncoder implements Serializable {
	private final String TAGS = "VoiceEncoder";
	private MediaRecorder mRecorder;// 定义一个MediaRecorder对象
	private boolean isStop = true;// 是否在录制状态
	private String mFileName;
	private int MAX_VU_SIZE = 16;// 最大的声音振幅
	private int voiceVolumeValue = 0;// 当前的声音振幅

	public VoiceEncoder(String fileName) {
		this.mFileName = fileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	/**
	 * 重置录音器
	 */
	public void reset() {
		if (mRecorder != null) {
			mRecorder.reset();
		}
	}

	/**
	 * 开始录制音频流
	 * 
	 * @throws IOException ;
	 */
	public void startRecord() throws IOException {

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		} else {
			mRecorder.reset();
		}
		// With no file name, the recorder is left created but unconfigured, and the method returns
		// without recording or throwing.
		if (TextUtils.isEmpty(mFileName)) {
			return;
		}
		// 从麦克风源进行录音
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置输出格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置输出文件的路径
		mRecorder.setOutputFile(mFileName);
		// 设置音频编码
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 准备录制
		mRecorder.prepare();
		// 开始录制
		try {
			mRecorder.start();

		}catch (Exception e) {
			e.printStackTrace();
			// Any failure from start is rethrown as IOException, so callers handle a single
			// checked type for both prepare and start.
			throw new IOException(e.getMessage());
		}
		isStop = true;
	}

	/**
	 * 停止录制音频流
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			isStop = false;
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release(); // 释放录音器
			mRecorder = null;
		}
	}

	private class MyVoiceVolume implements Runnable {
		@Override
		public void run() {
			while (isStop) {
				// Scales the amplitude to the 0..16 range; for example, a reading of 16384 gives
				// 16 * 16384 / 32768 = 8.
				voiceVolumeValue = MAX_VU_SIZE * mRecorder.getMaxAmplitude()
					/ 32768; // 只获取被塞到指定文件的麦克风语音数据的最大振幅值
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getCurrentVoiceVolumeValue() {
		return voiceVolumeValue;
	}
}
