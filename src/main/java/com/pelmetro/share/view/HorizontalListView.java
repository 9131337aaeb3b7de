/*
 * Horizontally scrolling row that builds every adapter view at once into one LinearLayout instead
 * of recycling views. setAdapter fills the row and wraps each view in an ItemClickWrapper that
 * reports its adapter index; the spacer views between items are not counted. Scrolling is reported
 * to three optional listeners: raw scroll changes, reaching the right end, and the end of a finger
 * drag.
 */
package com.pelmetro.share.view;

import android.annotation.SuppressLint;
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

import com.zalnelia.app.R;

public class HorizontalListView extends HorizontalScrollView {

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled(HorizontalListView scroll, int x, int y, int oldx,
                        int oldy);
    }

    public interface ItemClickListener {
        void onClick(View view, int index);
    }

    public interface RightReachedListener {
        void onRightReached();
    }

    public interface ScrolledListener {
        void onTouchScrollEnd();
    }

    public String tag = HorizontalListView.class.getSimpleName();
    /**
     * Gravity of the inner row, read from the layout attributes; it stays 0 when the view is built
     * without attributes.
     */
    public int gravity;
    public ProgressBar progressBar;
    public ViewGroup container = null;
    public Context context = null;
    public ListAdapter adapter = null;
    public ItemClickListener itemClickListener = null;
    public RightReachedListener rightReachedListener = null;
    public ScrolledListener scrolledListener = null;
    /**
     * Set by a move event and cleared when a finger-up, with a ScrolledListener attached, reports
     * the end of the drag.
     */
    public boolean isTouchScrolling = false;
    /**
     * item 间距
     */
    public int dividerWidth = 0;

    @SuppressLint("WrongConstant")
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHorizontalFadingEdgeEnabled(false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
            dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
            // Defaults to TOP when the attribute is absent.
            gravity = a.getLayoutDimension(R.styleable.HorizontalListView_gravity, Gravity.TOP);
            a.recycle();
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(gravity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        container = linearLayout;
        // The container is this scroll view's only child, and both setAdapter and onScrollChanged
        // rely on that.
        addView(container);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        setHorizontalScrollBarEnabled(false);

        // Set after addView: the height becomes MATCH_PARENT, replacing the WRAP_CONTENT given above.
        ViewGroup.LayoutParams layoutParamss = container.getLayoutParams();
        layoutParamss.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParamss);
    }

    public void setOnListItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRightReachedListener(RightReachedListener listener) {
        rightReachedListener = listener;
    }

    public void setOnScrolledListener(ScrolledListener listener) {
        scrolledListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The adapter is stored even when it is null. The constructor always adds the container,
        // so the row is rebuilt whenever a non-null adapter is set.
        if (getChildCount() == 0 || adapter == null) {
            return;
        }
        // Each call clears and rebuilds all views, so changes to the adapter's data appear only
        // when setAdapter is called again. A null view from the adapter is skipped along with its
        // spacer.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, container);
            if (view != null) {
                view.setOnClickListener(new ItemClickWrapper(i));
                container.addView(view);
                // Spacers go only between items. With three items and dividerWidth 8 the row holds
                // item, 8px spacer, item, 8px spacer, item, and the third item still reports index
                // 2.
                if (0 != dividerWidth && i != adapter.getCount() - 1) {
                    View paddingLayout = new View(context);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dividerWidth, LayoutParams.WRAP_CONTENT);
                    container.addView(paddingLayout, layoutParams);
                }
            }
        }
    }

    /**
     * Holds the adapter position of one item, so a click reports that index rather than the
     * child's position in the row.
     */
    public class ItemClickWrapper implements OnClickListener {
        private int position;

        public ItemClickWrapper(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v, position);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(HorizontalListView.this, l, t, oldl, oldt);
        }
        // Distance from the row's right edge to the visible right edge. With the row ending at
        // 1200, a width of 400 and scrollX 800 it is 0, so the right-reached listener fires on
        // each scroll change that lands exactly there.
        long diff = getChildAt(getChildCount() - 1).getRight() - (getWidth() + getScrollX());
        if (diff == 0 && rightReachedListener != null) {
            rightReachedListener.onRightReached();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isTouchScrolling = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
            if (isTouchScrolling && scrolledListener != null) {
                scrolledListener.onTouchScrollEnd();
                isTouchScrolling = false;
            }
        return super.onTouchEvent(event);
    }

    /**
     * Despite its name, this sets the per-scroll ScrollListener, while setOnScrolledListener sets
     * the drag-end ScrolledListener.
     */
    public void setScrolledListener(ScrollListener listener) {
        scrollListener = listener;
    }

}
