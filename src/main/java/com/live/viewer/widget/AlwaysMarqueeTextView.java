/*
 * Text view that always reports itself focused and swallows focus changes, so its marquee scrolls
 * as soon as it is laid out.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 修改这个类的 “isFocused” 方法 永远返回 true，这样一当TextView初始化完成，就获取了焦点
 * 滚动条就会把一开始显示的文字给逐步的滚动出去
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty so a focus loss never reaches TextView's own handling and cannot stop the
     * marquee.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
