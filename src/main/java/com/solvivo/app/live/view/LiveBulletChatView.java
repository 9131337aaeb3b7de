/*
 * Shows chat messages in a RecyclerView sized to a fixed number of rows and scrolls it up by one
 * row every four seconds while the window is visible. A viewType XML attribute equal to "detail"
 * picks the larger layout and 20dp rows; any other value uses the small layout and 30dp rows.
 * setData fills and sizes the list. onWindowVisibilityChanged starts and stops the repeating
 * runnable, guarded by the scrolling flag.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.solvivo.app.live.adapter.LiveBulletChatViewAdapter;

import com.live.viewer.model.ChatMessage3;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class LiveBulletChatView extends LinearLayout {

    //基础数据
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LiveBulletChatViewAdapter adapter;

    //state
    private ArrayList<ChatMessage3> items = new ArrayList<ChatMessage3>();
    private int totalCount = 0;

    //public
    public boolean scrolling = false;
    /**
     * When false, the runnable returns without posting itself again. setData sets it back to true
     * but does not restart the chain.
     */
    public boolean autoScroll = true;

    private Handler handler = new Handler();
    private String viewType = "";

    public LiveBulletChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {//初始化中初始化列表

        this.context = context;

        if (context != null && attrs != null) {//解析xml里面的属性
            try {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiveBulletChatView);
                viewType = typedArray.getString(R.styleable.LiveBulletChatView_viewType);
                typedArray.recycle();
            } catch (Exception e) {
            }
        }

        //根据模式 决定加载什么样式的布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (StringUtils2.isNotEmpty(viewType) && viewType.equals("detail")) {
            rootView = inflater.inflate(R.layout.live_bullet_chat_view, this, true);
        } else {
            rootView = inflater.inflate(R.layout.live_bullet_chat_view_small, this, true);
        }

        recyclerView = rootView.findViewById(R.id.rv_container);

    }

    /**
     * Only appears in log messages.
     */
    private int position = 0;

    //设置数据，多少条
    public void setData(ArrayList<ChatMessage3> listData, int count) {
        // Null or empty data hides this view and the list and leaves the previous items and
        // adapter in place.
        if (listData == null || listData.size() <= 0) {
            this.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            return;
        }
        //重复填充数据，使总条数不少于count
        int times = count / listData.size();
        // times ends as count / size + 1, so the copies always give more than count items, e.g. 3
        // messages and count 5 give 2 copies, 6 items.
        times++;

        items.clear();
        for (int i = 0; i < times; i++) {
            items.addAll(listData);
        }

        totalCount = count;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        autoScroll = true;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.weight = -1;
        if (StringUtils2.isNotEmpty(viewType) && viewType.equals("detail")) {
            // The list is exactly count rows tall, e.g. count 3 in small mode is 90dp.
            layoutParams.height = StringUtils2.dip2px(20 * count);
        } else {
            layoutParams.height = StringUtils2.dip2px(30 * count);
        }
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new LiveBulletChatViewAdapter(context, items);
        adapter.setMaxVisible(count);
        adapter.setMode(viewType);

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Each call posts another runnable, so callers go through the scrolling flag as
     * onWindowVisibilityChanged does. stopScroll removes every pending post of it.
     */
    public void startScroll() {
        LogUtils.logDebug("LiveBulletChat1", " 第" + position + "个  开始滚动");
        scrolling = true;
        handler.postDelayed(runnable, 4000);
    }

    public void stopScroll() {
        LogUtils.logDebug("LiveBulletChat1", " 第" + position + "个  结束滚动");
        scrolling = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            if (!scrolling) {
                startScroll();
            }
        } else {
            if (scrolling) {
                stopScroll();
            }
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logDebug("LiveBulletChat", " 第" + position + "个  滚动" + totalCount);
            // If scrolling is on but setData has not run yet, the tick returns without reposting
            // and scrolling stays true. The chain then restarts only after the window is hidden
            // and shown again.
            if (!scrolling || !autoScroll) return;

            if (layoutManager == null || recyclerView == null) return;
            int offset = 4;
            if (StringUtils2.isNotEmpty(viewType) && viewType.equals("detail")) {
                offset = 0;
            }

            int topValue = 0;
            if (layoutManager.getChildAt(0) != null) {
                // The first visible child's top is 0 or negative once it is partly scrolled off,
                // and adding it to one row height realigns the list to a row boundary. E.g. 30dp
                // rows at density 3 are 90 px; a top of -15 px minus the 4dp offset (12 px) gives
                // -27, so the list scrolls 63 px.
                topValue = layoutManager.getChildAt(0).getTop() - StringUtils2.dip2px(offset);
            }

            int height = 20;
            if (StringUtils2.isNotEmpty(viewType) && viewType.equals("detail")) {
                height = 20;
            } else {
                height = 30;
            }

            recyclerView.smoothScrollBy(0, StringUtils2.dip2px(height) + topValue);
            handler.postDelayed(this, 4000);
        }
    };

    public LiveBulletChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
