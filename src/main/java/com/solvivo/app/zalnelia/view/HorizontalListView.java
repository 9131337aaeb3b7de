/*
 * Lays out every adapter item at once in one horizontal LinearLayout inside a scroll view, with no
 * view recycling. Optional listeners report item taps, reaching the right end, and lifting the
 * finger after a drag. The constructor creates the container as the scroll view's only child, and
 * setAdapter fills it, putting spacer views of the configured divider width between items. A small
 * progress bar can be added to or removed from the end of the row as a footer.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.solvivo.app.zalnelia.R;

/**
 * 横向滚动的列表控件
 */
public class HorizontalListView extends HorizontalScrollView {
    public String TAG = "HorizontalListView";
    // 分割线宽度
    public int dividerWidth = 0;
    /**
     * 用于存放所有的item子view
     */
    public ViewGroup mContainer = null;
    public Context mContext = null;
    public ListAdapter mAdapter = null;
    // 加载的滚动条进度
    public ProgressBar mProgressBar;

    public OnListItemClickListener mListItemClickListener = null;

    public OnRightReachedListener mOnRightReachedListener = null;
    public OnScrolledListener mOnScrolledListener =null;
    public boolean isScroll = false;

    public int gravity ;
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHorizontalFadingEdgeEnabled(false);
        // 加载自定义属性

        if(attrs!=null){
            // Divider width defaults to 0, which means no spacers, and gravity defaults to TOP;
            // without attrs, gravity keeps its field default of 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.df_HorizontalListView);
            dividerWidth = a.getDimensionPixelSize(
                    R.styleable.df_HorizontalListView_df_dividerWidth, 0);
            gravity = a.getLayoutDimension(R.styleable.df_HorizontalListView_df_gravity, Gravity.TOP);
            a.recycle();
        }

        // A scroll view holds only one direct child, so all items, spacers and the footer go into
        // this container.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(gravity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        mContainer = linearLayout;
        addView(mContainer);
        // 初始化加载中的进度条
        mProgressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        // The bar is created here but is attached only by addFooterView.
        mProgressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mProgressBar.setLayoutParams(layoutParams);

        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 设置ListView条目的点击事件
     *
     * @param listener
     */
    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mListItemClickListener = listener;
    }
    /**
     * 设置滚到最右侧时的事件（如果继承该类，可以不用监听，自己定义即可）
     *
     * @param listener
     */
    public void setOnRightReachedListener(OnRightReachedListener listener) {
        mOnRightReachedListener = listener;
    }

    /**
     * 滚动事件
     *
     * @param listener
     */
    public void setOnScrolledListener(OnScrolledListener listener) {
        mOnScrolledListener =listener;
    }
    /**
     * 添加数据加载进度条
     */
    public void addFooterView() {
        // Works as a toggle: a second call while the bar is attached removes it instead of adding
        // another.
        if(mProgressBar.getParent() == null) {
            mContainer.addView(mProgressBar);
        }else{
            removeFooterView();
        }
    }
    /**
     * 移除数据加载进度条
     */
    public void removeFooterView() {
        if(mProgressBar.getParent() != null) {
            mContainer.removeView(mProgressBar);
        }
    }
    /**
     * 给HorizontalListView设置adapter
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // The adapter is stored even when it is null, but the current items then stay as they are.
        // The child count checked here is the scroll view's, whose container is added in the
        // constructor.
        mAdapter = adapter;
        if (getChildCount() == 0 || adapter == null) {
            return;
        }
        // This also removes the footer bar, since the bar lives in the same container.
        mContainer.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each item is built fresh with no convert view. Null views are skipped, but later
            // items keep their adapter index, so click positions still match the adapter.
            View view = mAdapter.getView(i, null, mContainer);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new CustoOnClickListener(i));
            mContainer.addView(view);
            // A spacer follows each item except the one at the last adapter index; for example, 3
            // items with width 8 give item, 8px, item, 8px, item.
            if(dividerWidth != 0 && i != adapter.getCount()-1){
                View divide = new View(mContext);
                mContainer.addView(divide,new FrameLayout.LayoutParams(dividerWidth,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * 判断是否横向滚动到最右侧时触发listener事件
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The last child is the container, and distance is its right edge minus the right edge of
        // the visible window. For example, right 1000, width 400 and scrollX 600 give 0, so the
        // listener fires on each scroll change that lands exactly at the end.
        View view = getChildAt(getChildCount() - 1);
        int distance = (view.getRight() - (getWidth() + getScrollX()));
        if (distance == 0 && mOnRightReachedListener != null) {
            mOnRightReachedListener.OnReached();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any move marks a drag. On finger up, a drag is reported once and the flag is cleared,
        // but only when a listener is set. The event is always passed on so that normal scrolling
        // still works.
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            isScroll = true;
        }

        if(ev.getAction()== MotionEvent.ACTION_UP){
            if(isScroll&&null!=mOnScrolledListener){
                mOnScrolledListener.OnScrolled();
                isScroll =false;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 自定义点击事件内部类
     */
    public class CustoOnClickListener implements View.OnClickListener {

        /**
         * Holds the adapter index captured in setAdapter, not the child index inside the
         * container, which also counts spacers.
         */
        private int mPosition;

        public CustoOnClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if(mListItemClickListener != null) {
                mListItemClickListener.onClick(v, mPosition);
            }
        }
    }
    public interface OnListItemClickListener {
        void onClick(View view, int position);

    }
    /**
     * 滚到最右侧时的事件
     */
    public interface OnRightReachedListener {
        void OnReached();
    }

    /**
     * 滑动后抬起手指时的事件
     */
    public interface OnScrolledListener {
        void OnScrolled();
    }
}
