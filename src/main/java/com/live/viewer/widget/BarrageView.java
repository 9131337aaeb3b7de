/*
 * Overlay that scrolls comment text across the view. addBarrage turns a string into a scrolling
 * item on a random row and sets drawState to 1. onDraw then draws every item, drops those reported
 * off screen, and invalidates itself, so drawing loops while any item is left. Once the list is
 * empty, onDraw sets drawState to 3 and the loop stops until the next addBarrage. Row positions
 * depend on the view's height and are rebuilt in onSizeChanged.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.util.DisplayUtil;
import com.live.viewer.model.DanmakuItem;
import com.live.viewer.model.ScrollingDanmaku;
import com.live.viewer.utils.EmojiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BarrageView extends RelativeLayout {

    private Context context;
    /** 可以显示弹幕的行数 */
    private int lineCount = 50;
    /** 弹幕的起始行(占整个显示区域的比例), 取值 0~1.0 */
    private float startYOffset = 0.1f;
    /** 弹幕的结束行(占整个显示区域的比例), 取值 0~1.0 并且 start_Y_offset < end_Y_offset */
    private float endYOffset = 0.9f;
    /** 弹幕数据队列 */
    private ArrayList<DanmakuItem> barrageItems;
    /**
     * Pixel y of each row, one per lineCount; all zero while the view still has no height.
     */
    private int[] yPositions;

    private static Random random = new Random();

    /**
     * 1 while items are animating and onDraw keeps redrawing; 3 once the list has emptied and the
     * loop has stopped.
     */
    private volatile int drawState = 3;

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BarrageView(Context context) {
        this(context, null);
        init(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    /**
     * Requires start below end, start in [0, 1) and end in [0, 1]; otherwise init throws.
     */
    private void checkYOffsets(float startYPOffset, float endYpOffset) {
        if (startYPOffset >= endYpOffset) {
            throw new IllegalArgumentException("start_Y_offset must < end_Y_offset");
        }
        if (startYPOffset < 0 || startYPOffset >= 1.0f || endYpOffset < 0 || endYpOffset > 1.0f) {
            throw new IllegalArgumentException("start_Y_offset and end_Y_offset must between 0 and 1)");
        }
    }

    private void init(Context context) {
        this.context = context;
        // A view group skips onDraw unless told otherwise, and the barrage draws in onDraw.
        setWillNotDraw(false);
        checkYOffsets(startYOffset, endYOffset);
        initBarrageList();
    }

    private void initBarrageList() {
        barrageItems = new ArrayList<>();
        computeYPositions();
    }

    /**
     * Splits the band between the two offsets into lineCount equal rows and puts row i a quarter
     * row below its band top. Height 1000, offsets 0.1 and 0.9, 50 rows: spacing 16, top 100, row
     * 0 at 104 and row 49 at 888.
     */
    private void computeYPositions() {
        if (yPositions == null) {
            yPositions = new int[lineCount];
        }
        float yDistance = getHeight() * (endYOffset - startYOffset) / lineCount;
        float topPaddingPix = getHeight() * startYOffset;
        for (int i = 0; i < lineCount; i++) {
            yPositions[i] = (int) ((i + 1) * yDistance + topPaddingPix - 3 * yDistance / 4);
        }
    }

    public void addBarrage(Context context, String content, String tag) {
        SpannableString text = EmojiManager.buildSpannableString(context, content, 50, 0);
        ScrollingDanmaku scrollingDanmaku = new ScrollingDanmaku(context, text);
        // Tag "0" starts the item at the screen height instead of the screen width; the row is
        // random, so two items may share one.
        if ("0".equals(tag)) {
            scrollingDanmaku.setPosition(DisplayUtil.screenHeight, yPositions[random.nextInt(lineCount)]);
        } else {
            scrollingDanmaku.setPosition(DisplayUtil.screenWidth, yPositions[random.nextInt(lineCount)]);
        }
        barrageItems.add(scrollingDanmaku);
        // Setting drawState before invalidate restarts the draw loop if it had stopped.
        drawState = 1;
        // 刷新弹幕
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawState == 1) {
            if (this.barrageItems != null && this.barrageItems.size() > 0) {
                try {
                    // The iterator lets off-screen items be removed while walking the list; an
                    // exception is printed and skips the rest of this frame without stopping the
                    // loop.
                    Iterator<DanmakuItem> iterator = this.barrageItems.iterator();
                    while(iterator.hasNext()) {
                        DanmakuItem danmakuItem = iterator.next();
                        if (danmakuItem.isOutOfScreen()) {
                            iterator.remove();
                        } else {
                            danmakuItem.draw(canvas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                invalidate();
            } else {
                drawState = 3;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeYPositions();
    }
}
