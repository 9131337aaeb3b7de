/*
 * Trim selector: a scrollable thumbnail strip with a highlighted span, ll_timespan, bounded by
 * left and right slider handles. initTimelineEditor sets the pixels-per-microsecond scale so the
 * longest allowed span fills the screen width minus both paddings. It also sizes the span and sets
 * the first in and out points. Dragging a handle moves the span's pixel edges (originLeft,
 * originRight), clamps them to the minimum width and the padding bounds, and converts edge plus
 * strip scroll offset into microsecond points for the trim listeners. Scrolling the strip updates
 * timespanOffset and reports both points through OnScrollListener.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;

import java.util.ArrayList;

public class TimeLineEditor extends RelativeLayout implements View.OnTouchListener{
    private View root;
    private LinearLayout ll_timespan;
    private ImageView btn_left_slider;
    private ImageView btn_right_slider;

    private MultiThumbnailSequenceView nvs_sequence;
    private int m_padding = 0;   //控件宽度 两边padding
    private int m_screenWidth ; // 屏幕宽度
    /**
     * Scale for every pixel/time conversion; it stays 0 until initTimelineEditor runs.
     */
    private double m_pixelPerMicrosecond = 0f;
    /**
     * Narrowest span in pixels, the minimum time span converted with the current scale.
     */
    private int minDraggedTimeSpanPixel = 0;
    /**
     * Widest span in pixels: the usable screen width, or the video's pixel length if that is
     * shorter.
     */
    private int maxDraggedTimeSpanPixel = 0;
    private float minTimeSpan;//对应屏幕上两个滑块之间的最小距离
    private float maxTimeSpan;

    private OnScrollListener m_scrollListener;
    private OnTrimInChangeListener mOnTrimInChangeListener;
    private OnTrimOutChangeListener mOnTrimOutChangeListener;

    /**
     * Raw x of the previous touch event, so each move applies only the change since the last
     * event.
     */
    private float preRawX;
    /**
     * Working span edges in this layout's coordinates, refreshed on ACTION_DOWN and after each
     * layout.
     */
    private int originLeft;
    private int originRight;
    private long timespanOffset;//记录nvs_sequence滑动的距离

    /**
     * In and out points in microseconds, recomputed whenever a handle drags or the strip scrolls.
     */
    private long  mInPoint;//裁剪位置
    private long  mOutPoint;

    public TimeLineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        float density = getResources().getDisplayMetrics().density;
        m_screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 20 density-independent pixels rounded to whole pixels; at density 3.0 this is 60 px.
        m_padding = (int) (density * 20+0.5f);
        root = LayoutInflater.from(getContext()).inflate(R.layout.df_view_timeline_editor,this, true);

        nvs_sequence = (MultiThumbnailSequenceView) root.findViewById(R.id.nvs_sequence);
        ll_timespan = (LinearLayout) root.findViewById(R.id.ll_timespan);
        btn_left_slider = (ImageView) root.findViewById(R.id.iv_left_slider);
        btn_right_slider = (ImageView) root.findViewById(R.id.iv_right_slider);

        btn_left_slider.setOnTouchListener(this);
        btn_right_slider.setOnTouchListener(this);

        nvs_sequence.setOnScrollListener(new SequenceScrollListener());

    }
    /**
     * An empty thumbnail list returns before anything is set; maxTimeLength scales both the
     * minimum and maximum span.
     */
    public void initTimelineEditor(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbArray, long duration, float maxTimeLength){
        if (thumbArray.size()==0)
            return;
        // The constants are multiplied by 1,000,000 into microseconds to match the strip's scale.
        minTimeSpan = DFSDKConstants.MIN_CAPTURE_TIME*1000000f*maxTimeLength;
        maxTimeSpan = DFSDKConstants.MAX_CAPTURE_TIME*1000000f*maxTimeLength;
        // Example: a 1080 px screen with 60 px padding leaves 960 px; with a maximum span of
        // 15,000,000 µs this gives 0.000064 px/µs, so a 3,000,000 µs minimum becomes 192 px.
        m_pixelPerMicrosecond = (m_screenWidth-m_padding*2)/maxTimeSpan;
        minDraggedTimeSpanPixel = double2int(minTimeSpan*m_pixelPerMicrosecond);
        maxDraggedTimeSpanPixel = m_screenWidth-m_padding*2;

        nvs_sequence.setThumbnailSequenceDescArray(thumbArray);
        nvs_sequence.setPixelPerMicrosecond(m_pixelPerMicrosecond);//每微秒多少像素
        nvs_sequence.setStartPadding(m_padding);
        nvs_sequence.setEndPadding(m_padding);
        nvs_sequence.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        timespanOffset = 0;
        mInPoint = 0;

        //判断视频长度是否小于maxTimeSpan  端点到端点的距离
        int tStamp = double2int(duration*m_pixelPerMicrosecond);
        if(tStamp <= maxDraggedTimeSpanPixel){//刚好够选一个包含两个滑块的距离
            setTimeSpanWidthAndMargin(tStamp, m_padding, 0);
            // A short video caps the right handle at the video's end, so the out point cannot pass
            // the duration.
            maxDraggedTimeSpanPixel = tStamp;//最大能移动距离
            mOutPoint = duration;
        }
        else{
            //默认滑块位置在开头 ，固定两端滑块的距离
            setTimeSpanWidthAndMargin(maxDraggedTimeSpanPixel, m_padding, 0);
            // A longer video starts with the span filling the full width, covering 0 to
            // maxTimeSpan.
            mOutPoint = double2long(maxTimeSpan);
        }
    }

    /**
     * With state 0 the span is placed by its left margin, otherwise by its right margin; callers
     * here pass 0.
     */
    private void setTimeSpanWidthAndMargin(int len, int padding, int state){
        LayoutParams params = (LayoutParams) ll_timespan.getLayoutParams();
        params.width = len;
        if(state == 0)
            params.leftMargin = padding;
        else
            params.rightMargin = padding;
        ll_timespan.setLayoutParams(params);
    }
    /**
     * Changes only the width, so the left edge stays put while the right handle moves.
     */
    private void setTimeSpanWidth(int len){
        LayoutParams params = (LayoutParams) ll_timespan.getLayoutParams();
        params.width = len;
        ll_timespan.setLayoutParams(params);
    }

    public long getInPoint(){
        return mInPoint;
    }

    public long getOutPoint(){
        return mOutPoint;
    }

    /**
     * Handles react only when the span is at least the minimum width; before the first layout the
     * width is 0, so drags are refused whenever the minimum is above 0.
     */
    private boolean isTimeSpanSeekable(){
        boolean seekable = false;
        if(ll_timespan.getWidth() >= minDraggedTimeSpanPixel){
            seekable = true;
        }
        Log.e("wahaha", "ll_timespan.getWidth() == " + ll_timespan.getWidth());
        Log.e("wahaha", "minDraggedTimeSpanPixel == " + minDraggedTimeSpanPixel);
        Log.e("wahaha", seekable + "");
        return seekable;
    }

    /**
     * The left handle moves the left margin and shrinks or grows the width by the same amount, so
     * the right edge stays fixed.
     */
    private boolean onLeftTouch(View v, MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(!isTimeSpanSeekable())
                    return false;
                // Keeps an ancestor from taking over the gesture while the handle is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                preRawX = event.getRawX();
                originLeft = ll_timespan.getLeft();
                originRight = ll_timespan.getRight();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float moveX = event.getRawX() - preRawX;
                preRawX = event.getRawX();
                final int px = (int) moveX;
                checkBoundsL(px);
                int len = originRight - originLeft;
                // Width and margin both come from the clamped edges, which holds the right edge
                // still.
                setTimeSpanWidthAndMargin(len, originLeft, 0);
                // false marks a drag still in progress; the ACTION_UP call passes true for the
                // final value.
                if(mOnTrimInChangeListener != null)
                    mOnTrimInChangeListener.onChange(caculateInPoint(), false);

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(mOnTrimInChangeListener != null)
                    mOnTrimInChangeListener.onChange(caculateInPoint(), true);
                break;
        }
        return true;
    }

    private long caculateInPoint(){
        // Left edge plus scroll minus padding, then divided by the scale; with left 252, offset
        // 100 and padding 60 this is 292 px, or 4,562,500 µs at 0.000064 px/µs.
        double imstamp = (originLeft + timespanOffset - m_padding);
        mInPoint = double2long(imstamp / m_pixelPerMicrosecond);
        Log.e("wahaha", "mInPoint == " + double2int(mInPoint/1000000.0f));
        return mInPoint ;
    }

    /**
     * The padding clamp runs again after the minimum-width clamp, because keeping the minimum can
     * push the left edge past the padding; with right 300 and minimum 192 the left edge may go no
     * further than 108.
     */
    private void checkBoundsL(int d){
        originLeft += d;
        if(originLeft < m_padding)
            originLeft = m_padding;
        if((originRight - originLeft) < minDraggedTimeSpanPixel)
            originLeft = originRight - minDraggedTimeSpanPixel;
        if(originLeft < m_padding)
            originLeft = m_padding;
    }

    /**
     * The right handle changes only the width; the left edge keeps its margin.
     */
    private boolean onRightTouch(View v, MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(!isTimeSpanSeekable())
                    return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                preRawX = event.getRawX();
                originLeft = ll_timespan.getLeft();
                originRight = ll_timespan.getRight();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float moveX = event.getRawX() - preRawX;
                preRawX = event.getRawX();
                final int px = (int) moveX;
                checkBoundsR(px);
                int len = originRight - originLeft;
                setTimeSpanWidth(len);
                if(mOnTrimOutChangeListener != null)
                    mOnTrimOutChangeListener.onChange(caculateOutPoint(), false);

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(mOnTrimOutChangeListener != null)
                    mOnTrimOutChangeListener.onChange(caculateOutPoint(), true);
                break;
        }
        return true;
    }
    public long caculateOutPoint(){

        // Same conversion as the in point using the right edge; right 700, offset 100, padding 60
        // gives 740 px, or 11,562,500 µs.
        double omstamp = (originRight + timespanOffset - m_padding);
        mOutPoint = double2long(omstamp / m_pixelPerMicrosecond);
        Log.e("wahaha", "mOutPoint == " + double2int(mOutPoint/1000000.0f));
        return mOutPoint ;
    }
    /**
     * Clamped to the right limit, then widened to the minimum span, then clamped again, so the
     * right limit wins if the two conflict.
     */
    private void checkBoundsR(int d){
        originRight += d;
        if(originRight > m_padding + maxDraggedTimeSpanPixel)
            originRight = m_padding + maxDraggedTimeSpanPixel;
        if((originRight - originLeft) < minDraggedTimeSpanPixel)
            originRight = originLeft + minDraggedTimeSpanPixel;
        if(originRight > m_padding + maxDraggedTimeSpanPixel)
            originRight = m_padding + maxDraggedTimeSpanPixel;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the edges current after each layout, so scroll callbacks use real positions before
        // any drag.
        originLeft = ll_timespan.getLeft();
        originRight = ll_timespan.getRight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both handles share this listener and are told apart by view id; any other view is not
        // handled.
        int id = v.getId();
        if (id == R.id.iv_left_slider)
            return onLeftTouch(v, event);
        if (id == R.id.iv_right_slider)
            return onRightTouch(v, event);
        return false;
    }
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.m_scrollListener = scrollListener;
    }
    public void setOnChangeListener(OnTrimInChangeListener listener) {
        mOnTrimInChangeListener = listener;
    }
    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        mOnTrimOutChangeListener = listener;
    }

    /**
     * Forwards the strip's scroll changes and scroll end to this editor's own listener.
     */
    private class SequenceScrollListener implements MultiThumbnailSequenceView.OnScrollListener {

        @Override
        public void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldX) {
            Log.e("wahaha", "onScrollChanged x == " + x + ", oldX == " + oldX);
            // x is kept as the scroll offset that is added to both edges when
            // computing the points.
            timespanOffset = x;
            // Each scroll step recomputes both points, which also updates mInPoint and mOutPoint.
            if(m_scrollListener!= null)
                m_scrollListener.onScrollX(caculateInPoint(), caculateOutPoint());
        }

        @Override
            public void onScrollEnd() {
            if(m_scrollListener!= null){
                m_scrollListener.onScrollEnd();
            }
        }
    }
    public interface OnScrollListener{
        public void onScrollX(long inPoint, long outPoint);
        public void onScrollEnd();
    }
    public interface OnTrimInChangeListener{
        public void onChange(long inPoint, boolean endTrack);
    }
    public interface OnTrimOutChangeListener {
        public void onChange(long outPoint, boolean endTrack);
    }
    /**
     * Rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
     */
    private int double2int(double number){
        return (int) Math.floor(number + .5);
    }
    private long double2long(double number){
        return (long) Math.floor(number + .5);
    }
}
