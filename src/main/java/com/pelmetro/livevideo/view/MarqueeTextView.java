/*
 * A single-line TextView that scrolls its own text sideways by posting itself as a Runnable every
 * 50 ms. setData sets the text and starts the loop. Each setText remeasures the text width, and
 * run compares that width with the view width to decide whether to move at all.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 跑马灯效果的TextView，设置数据后自动滚动
 */
public class MarqueeTextView extends TextView implements Runnable {

	private int currentScrollX;
	private boolean isStop = false; // 是否停止滚动
	private int textWidth;
	private int scrollOffSet = 3;

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public void init() {
		setClickable(true);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);// 边框滚动
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);// 跑马灯效果属性
	}

	public void setData(String text) {
		setText(text);
		setTag(text);
		startScroll();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Every setText path, including the ones the superclass calls, refreshes textWidth, so run
		// always compares against the current text.
		getPaintTextWidth();
	}

	private void getPaintTextWidth() {
		TextPaint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str);
	}

	@Override
	public void run() {
		// Returning without reposting ends the loop for short or empty text; only startScroll
		// starts it again.
		if (textWidth < 1 || textWidth <= getWidth()) {//文字长度比长度框短就不滚动
			return;
		}
		// Moves 3 px per tick, so at 50 ms a tick the text travels about 60 px a second.
		currentScrollX += scrollOffSet;
		scrollTo(currentScrollX, 0);
		if (isStop)
			return; // 停止滚动
		// 滚完一轮条目内容滚完
		if (getScrollX() >= textWidth) {
			// Once the text has scrolled fully off the left, a scroll of minus one view width
			// places it just past the right edge so it enters again from there.
			currentScrollX = -getWidth();// 继续以外框左侧为起点滚
			scrollTo(currentScrollX, 0);
		}
		//scrollOffSet为步长控制，时间控制可通过修改postDelayed 第二个参数解决
		postDelayed(this, 50);
	}

	// 开始滚动
	public void startScroll() {
		isStop = false;// 恢复属性
		// Removing pending posts first keeps a repeated setData from running two loops at once,
		// which would double the speed.
		removeCallbacks(this);// 清除上次的所有任务
		post(this);
	}

}
