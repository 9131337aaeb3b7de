/*
 * Inflates a status page and adds it as the only child. The two show methods hide the progress
 * area and reuse one empty panel with an icon and message for either a network error or no data.
 * Neither method shows progressLayout again; emptyLayout is public so callers can change it
 * directly.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

public class ProgressView extends RelativeLayout {
    Context context;
    View rootView;
    LinearLayout progressLayout;
    public LinearLayout emptyLayout;

    TextView statusText;
    ImageView statusIcon;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as parent but without attaching lets the layout's root size
        // attributes resolve as RelativeLayout params before addView.
        rootView = LayoutInflater.from(this.context).inflate(
                R.layout.process_page, this, false);
        progressLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_status);
        this.addView(rootView);
    }

    public void showNetworkError() {
        progressLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Both methods reuse the same icon and text views, so the last call decides what the panel
        // shows.
        statusIcon.setImageResource(R.drawable.img_nonet);
        statusText.setText("网络出了点小问题");
    }

    public void showNoData() {
        progressLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.img_nodata);
        statusText.setText("还没有任何数据");
    }
}
