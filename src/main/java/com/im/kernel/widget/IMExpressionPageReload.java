/*
 * Shows the failed-load state for GIF expressions. A skinned reload button, when tapped, swaps
 * itself for a loading label and asks the host through callBack.loadGif() to try again. This view
 * never switches back to the reload button on its own.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

public class IMExpressionPageReload extends RelativeLayout {
	IMExpressionView.CallBack callBack;

	public IMExpressionPageReload(Context context, IMExpressionView.CallBack callBack) {
		super(context);
		this.callBack = callBack;
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.im_expression_viewpager_load_failed, this);
		final TextView tv_reload = (TextView) findViewById(R.id.tv_reload);
		final TextView tv_loadding = (TextView) findViewById(R.id.tv_loadding);
		tv_reload.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		tv_reload.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonStrokeBackgroudResId());
		// Starts in the failed state: the reload button is shown and the loading label hidden.
		tv_reload.setVisibility(View.VISIBLE);
		tv_loadding.setVisibility(View.GONE);
		tv_reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button before calling loadGif keeps it from being tapped again while
				// this view stays up.
				tv_loadding.setVisibility(View.VISIBLE);
				tv_reload.setVisibility(View.GONE);
				callBack.loadGif();
			}
		});
	}
}
