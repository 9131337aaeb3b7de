/*
 * Plays one audio file through a MediaPlayer kept in mPlayer, the state every method shares.
 * startPlay creates, prepares and starts the player only when none exists and the file exists. It
 * attaches the completion and error listeners afterwards, so they must be set before startPlay.
 * Setup failures are logged and passed to the optional ExceptionListener instead of being thrown.
 */
package com.im.kernel.voicerecord;

import android.media.MediaPlayer;

import com.im.core.utils.IMUtilsLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 
 * 类说明：语音播放类
 *  
 */
public class VoiceDecoder implements Serializable {
	/**
	 * 类说明：语音播放异常处理回调接口
	 * 
	 */
	public interface ExceptionListener {
		void onException(Exception e);
	}

	private final String TAGS = "VoiceDecoder";
	private MediaPlayer mPlayer;
	private String mFileName;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private ExceptionListener exceptionListener;

	/**
	 * Only stores the path; it is not checked until startPlay.
	 */
	public VoiceDecoder(String filePath) {
		this.mFileName = filePath;
	}

	//停止播放并释放播放器
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	//重置播放器
	public void reset() {
		// Does nothing before startPlay or after stopPlay, because mPlayer is null then.
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}

	//判断播放器是否正在播放
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	//设置播放完毕的监听事件
	public void setOnCompletionListener(
		MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	//设置播放出错的监听事件
	
	public void setOnErrorListener(
		MediaPlayer.OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setExceptionListener(ExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	public void setFilePath(String filePath) {
		this.mFileName = filePath;
	}

	//开始播放语音
	public void startPlay() {
		// A call while a player still exists is ignored, so a new path from setFilePath is not
		// played until stopPlay has cleared mPlayer.
		if (mPlayer == null && mFileName != null) {
			File file = new File(mFileName);
			if (file.exists()) {
				mPlayer = new MediaPlayer();
				try {
					mPlayer.reset();
					mPlayer.setDataSource(file.getAbsolutePath());
					// prepare blocks until the file is ready, so start runs on a prepared player.
					mPlayer.prepare();
					mPlayer.start();
					if (null != onCompletionListener) {
						mPlayer
							.setOnCompletionListener(onCompletionListener);
					}
					if (null != onErrorListener) {
						mPlayer.setOnErrorListener(onErrorListener);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					IMUtilsLog.e(TAGS, "播放出现异常" + e.toString());
					if (null != exceptionListener) {
						exceptionListener.onException(e);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					IMUtilsLog.e(TAGS, "播放出现异常" + e.toString());
					if (null != exceptionListener) {
						exceptionListener.onException(e);
					}
				} catch (IOException e) {
					// Only this branch releases and clears the player, so after an IOException the
					// next startPlay can try again.
					mPlayer.release();
					mPlayer = null;
					e.printStackTrace();
					IMUtilsLog.e(TAGS, "播放出现异常" + e.toString());
					if (null != exceptionListener) {
						exceptionListener.onException(e);
					}
				}

			}
		}
	}
}
