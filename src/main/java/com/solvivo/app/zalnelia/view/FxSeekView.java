package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvivo.app.zalnelia.entity.TimeFilterInfo;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.FilterFxData;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect editor's progress bar. The first indicator is the play position (0-100); in repeat and slow-motion mode
 * (2, 3) a second indicator marks where the time effect starts. In filter mode the bar shows the filter ranges laid on
 * the timeline, and the range being recorded while a filter is held. Values set from code don't call the listener;
 * dragging calls it while moving (byUser false) and once on release (byUser true).
 */
public class FxSeekView extends View {
    public interface OnProgressChangedListener {
        void onFirstIndicatorChange(float progress, boolean byUser);

        void onSecondIndicatorChange(float progress, boolean byUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TimeFilterInfo> filters = new ArrayList<>();
    private OnProgressChangedListener listener;
    private float firstValue;
    private float secondValue = 50;
    private int fxMode;
    private boolean filterMode = true;
    private String addingFxId;
    private float addingStart;
    private long duration;
    private boolean draggingSecond;

    public FxSeekView(Context context) {
        super(context);
    }

    public FxSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setFilterMode() {
        filterMode = true;
        invalidate();
    }

    public void setFxMode(int fxMode) {
        this.fxMode = fxMode;
        filterMode = false;
        invalidate();
    }

    public void setFirstValue(float value) {
        firstValue = clamp(value);
        invalidate();
    }

    public float getFirstValue() {
        return firstValue;
    }

    public void setSecondValue(float value) {
        secondValue = clamp(value);
        invalidate();
    }

    public float getSecondValue() {
        return secondValue;
    }

    /** A filter is being held from the current play position on. */
    public void addingFilter(String fxId) {
        addingFxId = fxId;
        addingStart = firstValue;
        invalidate();
    }

    public boolean isAddingFilter() {
        return addingFxId != null;
    }

    /** The hold has ended; the bar now shows these ranges of a timeline this long. */
    public void endAddingFilter(List<TimeFilterInfo> filterInfos, long timelineDuration) {
        addingFxId = null;
        filters.clear();
        if (filterInfos != null) {
            filters.addAll(filterInfos);
        }
        duration = timelineDuration;
        invalidate();
    }

    private static float clamp(float value) {
        return Float.isNaN(value) ? 0 : Math.max(0, Math.min(100, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, h / 3f, w, h * 2 / 3f, paint);
        boolean reverse = fxMode == DFSDKConstants.TIMEMODE_REVERSE;
        if (filterMode && duration > 0) {
            for (TimeFilterInfo info : filters) {
                float in = info.getInPoint() * 100f / duration;
                float out = info.getOutPoint() * 100f / duration;
                if (info.addInReverseMode() != reverse) {
                    float mirroredIn = 100 - out;
                    out = 100 - in;
                    in = mirroredIn;
                }
                paint.setColor(FilterFxData.instance().getFxColor(info.getName()));
                canvas.drawRect(w * in / 100, h / 3f, w * out / 100, h * 2 / 3f, paint);
            }
        }
        if (addingFxId != null) {
            paint.setColor(FilterFxData.instance().getFxColor(addingFxId));
            canvas.drawRect(w * Math.min(addingStart, firstValue) / 100, h / 3f, w * Math.max(addingStart, firstValue) / 100, h * 2 / 3f, paint);
        }
        if (!filterMode && (fxMode == DFSDKConstants.TIMEMODE_REPEAT || fxMode == DFSDKConstants.TIMEMODE_SLOW)) {
            paint.setColor(Color.YELLOW);
            float x = w * secondValue / 100;
            canvas.drawRect(x - 6, 0, x + 6, h, paint);
        }
        paint.setColor(Color.WHITE);
        float x = w * firstValue / 100;
        canvas.drawRect(x - 2, 0, x + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        float value = clamp(event.getX() * 100f / getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingSecond = !filterMode && (fxMode == DFSDKConstants.TIMEMODE_REPEAT || fxMode == DFSDKConstants.TIMEMODE_SLOW)
                        && Math.abs(value - secondValue) < Math.abs(value - firstValue);
                // fall through
            case MotionEvent.ACTION_MOVE:
                move(value, false);
                return true;
            case MotionEvent.ACTION_UP:
                move(value, true);
                return true;
            default:
                return true;
        }
    }

    private void move(float value, boolean released) {
        if (draggingSecond) {
            setSecondValue(value);
            if (released && listener != null) {
                listener.onSecondIndicatorChange(value, true);
            }
        } else {
            setFirstValue(value);
            if (listener != null) {
                listener.onFirstIndicatorChange(value, released);
            }
        }
    }
}
