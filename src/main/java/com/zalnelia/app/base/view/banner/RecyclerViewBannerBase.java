/*
 * Builds an auto-scrolling banner: a `FrameLayout` with a paged `RecyclerView` of banners and a
 * second `RecyclerView` of indicator dots laid over its bottom edge. Subclasses supply the layout
 * manager and banner adapter. `setBanners` installs data and positions the list. A `Handler` loop
 * then advances one page per interval and updates the selected dot. `setPlaying` gates that loop
 * on `autoPlaying` and `loaded`, and touch, attach/detach and window visibility start or stop it.
 */
package com.zalnelia.app.base.view.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zalnelia.app.R;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.StringUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.abs;

public abstract class RecyclerViewBannerBase<L extends RecyclerView.LayoutManager, A extends RecyclerView.Adapter> extends FrameLayout {
    /**
     * Delay in milliseconds between automatic page advances. The XML attribute read in `init`
     * overrides this default.
     */
    protected int interval = 4000;
    protected boolean showIndicator;
    protected boolean autoPlaying;
    /**
     * Scroll messages are identified by this code, both when handled and when removed in
     * `setPlaying`.
     */
    protected int scrollMessageWhat = 1000;

    protected RecyclerView indicatorView;
    protected Drawable indicatorSelectedDrawable;
    protected Drawable indicatorUnselectedDrawable;
    protected RecyclerViewBannerBase<L, A>.IndicatorAdapter indicatorAdapter;
    protected int indicatorSpace;

    protected A bannerAdapter;
    protected RecyclerView bannerView;
    protected L layoutManager;

    protected int currentPosition;
    /**
     * Starts at 1 so the indicator adapter reports one dot before any data is set. After
     * `setBanners` it equals the list size.
     */
    protected int itemCount = 1;
    protected List<AdInfo> banners = new ArrayList<>();

    /**
     * `loaded` is false while adapters are being swapped, so `setPlaying` ignores requests then.
     * `playing` records whether a scroll message loop is running, so a start or stop is never
     * applied twice.
     */
    protected boolean loaded;
    protected boolean playing;
    /**
     * Each scroll message pre-increments `currentPosition` so the indicator reflects the target
     * page, then reposts itself, so the loop runs until `removeMessages` clears it.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == scrollMessageWhat) {
                bannerView.smoothScrollToPosition(++currentPosition);
                updateIndicator();
                handler.sendEmptyMessageDelayed(scrollMessageWhat, interval);
            }

            return false;
        }

    });

    protected void init(Context context, AttributeSet attrs) {
        touchSlopPx = StringUtils2.dipToPx(context, touchSlopDp);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewBannerBase);

        showIndicator = typedArray.getBoolean(R.styleable.RecyclerViewBannerBase_showIndicator, true);
        interval = typedArray.getInt(R.styleable.RecyclerViewBannerBase_interval, 4000);
        autoPlaying = typedArray.getBoolean(R.styleable.RecyclerViewBannerBase_autoPlaying, true);

        // indicator颜色
        indicatorSelectedDrawable = typedArray.getDrawable(R.styleable.RecyclerViewBannerBase_indicatorSelectedSrc);
        indicatorUnselectedDrawable = typedArray.getDrawable(R.styleable.RecyclerViewBannerBase_indicatorUnselectedSrc);

        // indicator默认颜色
        if (indicatorSelectedDrawable == null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL); // 形状是圆形
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
            gradientDrawable.setSize(dpToPx(5), dpToPx(5));
            gradientDrawable.setCornerRadius(dpToPx(5)/2);
            indicatorSelectedDrawable = new LayerDrawable(new Drawable[]{gradientDrawable});

        }
        if (indicatorUnselectedDrawable == null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL); // 形状是圆形
            gradientDrawable.setColor(Color.parseColor("#80FFFFFF"));
            gradientDrawable.setSize(dpToPx(5), dpToPx(5));
            gradientDrawable.setCornerRadius(dpToPx(5)/2);
            indicatorUnselectedDrawable = new LayerDrawable(new Drawable[]{gradientDrawable});

        }

        // indicator 间初始值
        indicatorSpace = typedArray.getDimensionPixelSize(R.styleable.RecyclerViewBannerBase_indicatorSpace, dpToPx(4));

        // indicator margin
        int indicatorMarginLeft = typedArray.getDimensionPixelSize(R.styleable.RecyclerViewBannerBase_indicatorMarginLeft, dpToPx(0));
        int indicatorMarginRight = typedArray.getDimensionPixelSize(R.styleable.RecyclerViewBannerBase_indicatorMarginRight, dpToPx(0));
        int indicatorMarginBottom = typedArray.getDimensionPixelSize(R.styleable.RecyclerViewBannerBase_indicatorMarginBottom, dpToPx(11));

        // indicator 展示位置
        int indicatorGravity = typedArray.getInt(R.styleable.RecyclerViewBannerBase_indicatorGravity, 0);
        int indicatorGravityValue;
        switch (indicatorGravity) {
            case 0:
                indicatorGravityValue = Gravity.START;
                break;
            case 2:
                indicatorGravityValue = Gravity.END;
                break;
            case 1:
            default:
                indicatorGravityValue = Gravity.CENTER;
                break;
        }

        // 滑动的方向 0是水平，1是垂直
        int orientation = typedArray.getInt(R.styleable.RecyclerViewBannerBase_Orientation, RecyclerView.HORIZONTAL);
        int orientationValue;
        if (orientation == RecyclerView.VERTICAL) {
            orientationValue = RecyclerView.VERTICAL;
        } else {
            orientationValue = RecyclerView.HORIZONTAL;
        }

        // Every attribute read must happen before this recycle.
        typedArray.recycle();

        // 初始化banner列表
        bannerView = new RecyclerView(context);
        // snap helper
        SnapHelper snapHelper = new PagerSnapHelper();
        // The snap helper settles each scroll or fling on exactly one page.
        snapHelper.attachToRecyclerView(bannerView);
        // This abstract factory runs from the constructor, before subclass field initializers have
        // run, so an override cannot rely on its own fields.
        layoutManager = createLayoutManager(context, orientationValue);
        bannerView.setLayoutManager(layoutManager);

        // Scroll callbacks are forwarded to the overridable hooks, which are empty by default.
        bannerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                onBannerScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                onBannerScrollStateChanged(recyclerView, newState);
            }
        });
        LayoutParams bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The banner list is added before the indicator, so the indicator draws on top of it.
        addView(bannerView, bannerLayoutParams);


        // 初始化indicator列表
        indicatorView = new RecyclerView(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, orientationValue, false);
        indicatorView.setLayoutManager(linearLayoutManager);
        indicatorAdapter = new IndicatorAdapter();
        indicatorView.setAdapter(indicatorAdapter);
        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = indicatorGravityValue | Gravity.BOTTOM;
        indicatorLayoutParams.setMargins(indicatorMarginLeft, 0, indicatorMarginRight, indicatorMarginBottom);
        addView(indicatorView, indicatorLayoutParams);

        if (!showIndicator) {
            indicatorView.setVisibility(GONE);
        }
    }




    public void setIndicatorInterval(int millis) {
        interval = millis;
    }

    /**
     * Starting posts the first message only after a full interval, and stopping removes any
     * pending scroll message. For example, a second `setPlaying(true)` while already playing does
     * nothing.
     */
    protected synchronized void setPlaying(boolean isPlaying) {
        if (autoPlaying && loaded) {
            if (!playing && isPlaying) {
                handler.sendEmptyMessageDelayed(scrollMessageWhat, interval);
                playing = true;
            } else if (playing && !isPlaying) {
                handler.removeMessages(scrollMessageWhat);
                playing = false;
            }
        }
    }

    public void setAutoPlaying(boolean autoPlaying) {
        // Stopping must happen while `autoPlaying` is still true, because `setPlaying` ignores
        // every call once it is false. Otherwise a running loop would keep advancing pages.
        if (!autoPlaying) {
            setPlaying(false);
        }
        this.autoPlaying = autoPlaying;
        setPlaying(this.autoPlaying);
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        indicatorView.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    public void setBanners(@NonNull List<AdInfo> banners, PageSelectedListener pageSelectedListener) {
        // When the content is unchanged, nothing is rebuilt, but the indicator-hiding check at the
        // end still runs.
        if (isDataChanged(banners, this.banners)) {
            boolean setAutoPlay;
            // 临时设置为未加载
            loaded = false;
            this.setVisibility(View.VISIBLE);
            bannerAdapter = createBannerAdapter(getContext(), banners, pageSelectedListener);
            bannerView.setAdapter(bannerAdapter);

            this.banners = banners;
            itemCount = this.banners.size();
            if (itemCount > 1) {
                indicatorView.setVisibility(View.VISIBLE);
                // For example, with 3 banners, `currentPosition` is 30000, and 30000 % 3 = 0,
                // which matches dot 0 selected below.
                currentPosition = itemCount * 10000;
                bannerView.scrollToPosition(currentPosition);
                indicatorAdapter.setSelectedPosition(0);
                indicatorAdapter.notifyDataSetChanged();
                setAutoPlay = true;
            } else {
                indicatorView.setVisibility(View.GONE);
                currentPosition = 0;
                // A single banner shows no dots and turns autoplay off.
                setAutoPlay = false;
            }

            loaded = true;
            // This overwrites the XML `autoPlaying` value. For a single banner it also stops any
            // loop left running from a previous list, since `loaded` is already true.
            this.setAutoPlaying(setAutoPlay);

        }

        // Keeps the indicator hidden when disabled, even after it was made visible above.
        if (!showIndicator) {
            indicatorView.setVisibility(GONE);
        }
    }

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used so deltas stay correct while the view itself scrolls.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                setPlaying(false);
                // 事件进行消费
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) abs(x - lastTouchX);
                int deltaY = (int) abs(y - lastTouchY);
                // The horizontal delta is compared with the vertical delta per event, whatever the
                // banner orientation. For example, dx 8 and dy 3 keep the gesture in the banner,
                // while dx 2 and dy 9 let the parent intercept.
                if (deltaX >= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling the gesture resumes autoplay, subject to the guards in
                // `setPlaying`.
                setPlaying(true);

                break;
        }

        // An `IllegalArgumentException` from the framework dispatch is logged and the event
        // reported as not consumed, rather than crashing.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlaying(true);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlaying(false);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Repeated calls with the same visibility are harmless because `setPlaying` only acts on a
        // real state change.
        if (visibility == View.VISIBLE) {
            setPlaying(true);
        } else {
            setPlaying(false);

        }
    }

    protected synchronized void updateIndicator() {
        if (showIndicator && itemCount > 1) {
            // For example, `currentPosition` 30001 with 3 items selects dot 1. The method does
            // nothing for a single item or a hidden indicator, and `notifyDataSetChanged` rebinds
            // every dot.
            indicatorAdapter.setSelectedPosition(currentPosition % itemCount);
            indicatorAdapter.notifyDataSetChanged();
        }
    }

    protected class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int selectedPosition = 0;

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            RecyclerView.LayoutParams indicatorLayoutParams = new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each dot gets `indicatorSpace` on all sides, so adjacent dots are 2×`indicatorSpace`
            // apart.
            indicatorLayoutParams.setMargins(indicatorSpace, indicatorSpace, indicatorSpace, indicatorSpace);
            imageView.setLayoutParams(indicatorLayoutParams);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageDrawable(selectedPosition == position ? indicatorSelectedDrawable : indicatorUnselectedDrawable);
        }

        @Override
        public int getItemCount() {
            // Reads the outer `itemCount`, so the dot count follows `setBanners` once the adapter
            // is notified.
            return itemCount;
        }
    }

    protected abstract L createLayoutManager(Context context, int orientation);

    protected abstract A createBannerAdapter(Context context, List<AdInfo> banners, PageSelectedListener pageSelectedListener);

    protected void onBannerScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

    }

    protected void onBannerScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    protected int dpToPx(int dp) {
        // Converts using the system display metrics rather than the view's context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public RecyclerViewBannerBase(Context context) {
        this(context, null);
    }

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RecyclerViewBannerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * These hold the position of the previous event, so move deltas are per event, not measured
     * from the initial press.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int touchSlopPx;
    private final float touchSlopDp = 3f;

    protected boolean isDataChanged(List<AdInfo> newBanners, List<AdInfo> oldBanners) {
        // A null or empty old list always counts as changed, so the first call, or any call after
        // an empty list, always rebuilds.
        if (oldBanners == null || oldBanners.isEmpty()) {
            return true;
        }

        if (newBanners.size() != oldBanners.size()) {
            return true;
        }

        // Items are compared by index through their Gson JSON. For example, the same ads in a new
        // order count as changed, and any null new item forces a rebuild.
        for (int i = 0; i < newBanners.size(); i++) {
            if (newBanners.get(i) == null) {
                return true;
            }

            String newInfo = new Gson().toJson(newBanners.get(i));
            String oldInfo = new Gson().toJson(oldBanners.get(i));

            if (!newInfo.equals(oldInfo)) {
                return true;
            }
        }

        return false;
    }
}
