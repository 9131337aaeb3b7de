/*
 * Declares the commands a camera state answers: starting, restarting and stopping preview, focus,
 * zoom, flash, swtich, capture, recording and its stop, and confirm or cancle.
 */
package com.im.camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.im.camera.CameraInterface;

public interface State {
	void confirm();
	void cancle(SurfaceHolder hodler,float duration);
	void foucs(float x, float y, CameraInterface.FocusCallback callback);
	void swtich(SurfaceHolder holder,float duration);
	void restart();
	void capture();
	void record(Surface surface, float duration);
	void stop();
	void flash(String mode);
	void stopRecord(boolean isShort, long time);
	void zoom(float zoom,int type);
	void start(SurfaceHolder holder,float duration);
}
