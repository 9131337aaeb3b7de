/*
 * Overlay for an upload. A translucent layer covers the content and slides down as progress rises,
 * and a text shows the status and percentage. setLayerViewType chooses hidden (0), uploading (1
 * image, 2 video) or retry (3, 4). In the retry state the layer becomes clickable, switches back
 * to uploading and notifies RefreshClickListener. startUpload animates progress to 94% over 3 s,
 * and the caller sets the final value.
 */
package com.zalnelia.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;

public class MyLayerView extends FrameLayout {

    private View layerView;
    private TextView statusText;
    private TextView progressText;
    /**
     * Read once, after the first layout, by the posted runnable. Until then it is 0, so
     * setProgress leaves the layer fully covering.
     */
    private int viewHeight;
    private ValueAnimator animator;
    /**
     * Divisor that turns progress into a share of viewHeight.
     */
    private int maxProgress = 100;
    private int progress;
    private int layerViewType;
    // 重新上传点击事件接口，刷新上传状态
    public RefreshClickListener refreshListener;
    private ImageView refreshIcon;

    public interface RefreshClickListener {
        void onRefresh();
    }

    public MyLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyLayerView(Context context) {
        this(context, null);
    }

    public MyLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_layerview, null);
        layerView = view.findViewById(R.id.layer_view);
        statusText = (TextView) view.findViewById(R.id.upload_status);
        progressText = (TextView) view.findViewById(R.id.upload_progress);
        refreshIcon = (ImageView) view.findViewById(R.id.upload_refresh);
        layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
        addView(view);
        this.post(new Runnable() {// 此处回调是异步产生 需要通过getHeight()获得View视图宽度高度
            @Override
            public void run() {
                viewHeight = getHeight();
            }

        });
    }

    /**
     * 开始上传图片动画,默认3s上传完成
     */
    public void startUpload() {
        statusText.setText("图片上传中");
        progressText.setVisibility(View.VISIBLE);
        // Stops at 94. Reaching 100, which hides both texts and moves the layer off the view,
        // needs setProgress(100) from the caller.
        animator = ValueAnimator.ofInt(0, 94);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                setProgress(progress);
            }
        });
        animator.setDuration(3000);
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        statusText.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
        progressText.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
        // Example: viewHeight 300 and progress 47 give 300 / 100 * 47 = 141 px of top margin,
        // uncovering the top 141 px. At 100 the margin equals the full height.
        int out = (int) (viewHeight / (float) maxProgress * progress);
        // New params each call; only topMargin differs from the defaults.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = out;
        layerView.setLayoutParams(params);
        progressText.setText(progress + "%");
    }

    /**
     * @param layerViewType 1:图片上传中 2:视频上传中 3：图片上传失败 4：视频上传失败 0：未开始上传 隐藏状态
     */
    public void setLayerViewType(int layerViewType) {
        this.layerViewType = layerViewType;
        // Any other value is ignored and the current state stays.
        switch (layerViewType) {
            case 0:
                hide();
                break;
            case 1:
                showUploading(1);
                break;
            case 2:
                showUploading(2);
                break;
            case 3:
                showRetry(3);
                break;
            case 4:
                showRetry(4);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        cancelAnimation();
        setVisibility(View.GONE);
    }

    /**
     * 显示正在上传状态
     *
     * @param layerViewType 1:图片上传 2：视频上传
     */
    public void showUploading(int layerViewType) {
        // Progress 0 makes the layer cover the whole view. The click listener is cleared so the
        // uploading state ignores taps.
        setProgress(0);
        if (layerViewType == 1) {
            statusText.setText("图片上传中");
        } else if (layerViewType == 2) {
            statusText.setText("视频上传中");
        }
        progressText.setVisibility(View.VISIBLE);
        layerView.setVisibility(View.VISIBLE);
        layerView.setBackgroundColor(Color.parseColor("#ccffffff"));
        layerView.setOnClickListener(null);
        layerView.setClickable(false);
        setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.GONE);
    }

    /**
     * 显示重试状态
     *
     * @param layerViewType 3：图片上传失败 4：视频上传失败
     */
    public void showRetry(int layerViewType) {
        // Cancelled first so that a running animator cannot overwrite the reset progress after
        // switching to retry.
        cancelAnimation();
        setProgress(0);
        // setProgress(0) just made the percentage visible, so it is hidden again for the retry
        // look.
        progressText.setVisibility(View.GONE);
        layerView.setBackgroundColor(Color.parseColor("#e0e0e0"));
        setVisibility(View.VISIBLE);
        layerView.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        if (layerViewType == 3) {
            statusText.setText("重新上传");
        } else if (layerViewType == 4) {
            statusText.setText("重新上传");
        }
        refreshIcon.setVisibility(View.VISIBLE);
        layerView.setClickable(true);
        layerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the retry state stays.
                if (refreshListener != null) {
                    // The failed type maps to its uploading type: 3 to 1, 4 to 2.
                    showUploading(layerViewType - 2);
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setStatusText(String text) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(text);
    }

    public void setOnRefreshClickListener(RefreshClickListener listener) {
        refreshListener = listener;
    }
}
