package com.zalnelia.app.base.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the Y axis around (centerX, centerY) while moving it along Z.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	/**
	 * 
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around a center point on the 2D space, defined by a pair of
	 * X and Y coordinates, called centerX and centerY. A camera is also used
	 * to move the view along the Z axis by up to depthZ.
	 * 
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 * @param centerX
	 *            the X center of the 3D rotation
	 * @param centerY
	 *            the Y center of the 3D rotation
	 * @param depthZ
	 *            the Z translation distance
	 * @param reverse
	 *            if true, the Z translation grows from 0 to depthZ, otherwise
	 *            it shrinks from depthZ to 0
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// camera在initialize时创建
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear in interpolatedTime. Example: 0 to 90 degrees at 0.5 gives 45.
		float degrees = fromDegrees
				+ (toDegrees - fromDegrees) * interpolatedTime;// 现在的角度
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		// save and restore keep translation and rotation from piling up across frames.
		camera.save();
		if (this.reverse) {
			// Example with depth 300 at time 0.25: reverse gives 75, otherwise 225.
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);// 调整Z轴位置，可做远近切换
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));// 调整Z轴位置，可做远近切换
		}
		camera.rotateY(degrees);// 做3D动画的核心，沿Y轴旋转
		camera.getMatrix(matrix);// 将偏移、旋转、移动操作后的camera给matrix
		camera.restore();

		// 以(centerX, centerY)为旋转中心
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

	}
}
