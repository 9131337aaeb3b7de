/*
 * Moves a PointF along a cubic Bézier curve from the animator's start value to its end value, bent
 * by two control points fixed at construction. The animator calls evaluate with each frame's
 * fraction, which becomes t.
 */
package com.live.viewer.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint1;
    private PointF controlPoint2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    /**
     * Computes u³·P0 + 3u²t·C1 + 3ut²·C2 + t³·P3 on each axis, with u = 1 - t. For example, t =
     * 0.5 weights the four points 0.125, 0.375, 0.375 and 0.125. Each call returns a new PointF.
     */
    public PointF interpolate(float t, PointF startValue, PointF endValue) {
        float u = 1 - t;

        PointF point = new PointF();
        point.x = u * u * u * (startValue.x)
                + 3 * u * u * t * (controlPoint1.x)
                + 3 * u * t * t * (controlPoint2.x)
                + t * t * t * (endValue.x);

        point.y = u * u * u * (startValue.y)
                + 3 * u * u * t * (controlPoint1.y)
                + 3 * u * t * t * (controlPoint2.y)
                + t * t * t * (endValue.y);


        return point;
    }

}
