/*
 * Shows a live stream in a small floating window that the user drags around the screen. The owner
 * adds it through the WindowManager, passes the same LayoutParams to setParams and sets limits
 * with setYRange before touches arrive, because dragging rewrites those params and pushes them
 * back with updateViewLayout. On release the window snaps to the nearer side, and a touch that
 * barely moved is reported to the listener given to setOnClickListener.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.utils.LiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveWindowView extends RelativeLayout {
    /**
     * Static, so the last window created sets the size that every instance uses in its drag math;
     * the values are the inner layout's declared sizes, not measured ones.
     */
    public static int windowWidth;
    public static int windowHeight;
    Context context;
    private View contentView;
    private TXCloudVideoView playerView;
    private RelativeLayout windowLayout;
    private ImageView closeView;
    private ClosedListener closedListener;
    private View.OnClickListener clickListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float touchOffsetX;
    private float touchOffsetY;
    private int downRawX;
    private int downRawY;
    private int upRawX;
    private int upRawY;
    private int minY;
    private int maxY;

    public LiveWindowView(Context context) {
        super(context);
        initView(context);
    }

    public LiveWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setYRange(int min, int max) {
        minY = min;
        maxY = max;
    }

    private void initView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A default live id of "0" picks the landscape layout and any other value the portrait
        // one; passing this as parent attaches the layout here directly.
        if ("0".equals(LiveConstants.defaultLiveId)) {
            contentView = LayoutInflater.from(context).inflate(R.layout.live_viewlivewindowlandscape, this);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.live_viewlivewindowportrait, this);
        }
        playerView = contentView.findViewById(R.id.windowview);

        closeView = contentView.findViewById(R.id.iv_closed);

        windowLayout = (RelativeLayout) contentView.findViewById(R.id.rl_livewindow);

        AppUtils.setViewRoundCorners(contentView, StringUtils2.dp2px(4));


        windowWidth = windowLayout.getLayoutParams().width;
        windowHeight = windowLayout.getLayoutParams().height;

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closedListener.onClosed(LiveWindowView.this.context);
            }
        });
    }

    public void setPlayer(TXLivePlayer player) {
        player.setPlayerView(playerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                // The offsets become the distance from the touch point to the window's right and
                // bottom edges, kept within the window; with windowWidth 300, a touch at x 100
                // gives 200.
                if (touchOffsetX <= 0) {
                    touchOffsetX = windowWidth;
                } else if (touchOffsetX >= windowWidth) {
                    touchOffsetX = 0;
                } else {
                    touchOffsetX = windowWidth - touchOffsetX;
                }

                if (touchOffsetY <= 0) {
                    touchOffsetY = windowHeight;
                } else if (touchOffsetY >= windowHeight) {
                    touchOffsetY = 0;
                } else {
                    touchOffsetY = windowHeight - touchOffsetY;
                }

                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // x and y are gaps from the right and bottom screen edges to the window's own
                // right and bottom edges: with screenWidth 1080, rawX 700 and offset 200, the
                // right edge sits at 900, so x is 180.
                layoutParams.x = (int) (DisplayUtil.screenWidth - event.getRawX() - touchOffsetX);
                layoutParams.y = (int) (DisplayUtil.screenHeight + StatusBarUtils.getStatusBarHeight(context) - event.getRawY() - touchOffsetY);
                if (layoutParams.x < StringUtils2.dp2px(10)) {
                    layoutParams.x = StringUtils2.dp2px(10);
                } else if (layoutParams.x > DisplayUtil.screenWidth - windowWidth - StringUtils2.dp2px(10)) {
                    layoutParams.x = DisplayUtil.screenWidth - windowWidth - StringUtils2.dp2px(10);
                }

                if (layoutParams.y < minY) {
                    layoutParams.y = minY;
                }

                // The upper bound is applied last, so if maxY minus windowHeight falls below minY
                // it wins.
                if (layoutParams.y > maxY - windowHeight) {
                    layoutParams.y = maxY - windowHeight;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Because x is measured from the right, a centre gap under half the screen means
                // the window lies on the right half: x 180 plus 150 is 330, below 540 on a 1080
                // screen, so it snaps 10dp from the right edge.
                if (layoutParams.x + windowWidth / 2 < DisplayUtil.screenWidth / 2) {
                    layoutParams.x = StringUtils2.dp2px(10);
                } else {
                    layoutParams.x = DisplayUtil.screenWidth - windowWidth - StringUtils2.dp2px(10);
                }
                windowManager.updateViewLayout(this, layoutParams);


                upRawX = (int) event.getRawX();
                upRawY = (int) event.getRawY();
                // Movement under 5 raw pixels on both axes counts as a tap, reported with the
                // player view as the source.
                if (Math.abs(downRawX - upRawX) < 5 && Math.abs(downRawY - upRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(playerView);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setLiveWindowViewClosedListener(ClosedListener listener) {
        this.closedListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public interface ClosedListener {
        void onClosed(Context context);
    }
}
