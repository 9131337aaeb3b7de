/*
 * Builds a report panel that inflates its layout into itself and shows it at once. The close area
 * hides the panel. Tapping the content logs an analytics event and opens a ChatCustomDialog asking
 * for confirmation: cancelling only dismisses it, while confirming hides the panel, calls
 * reportWeishang on the presenter given to the constructor and dismisses the dialog.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.kernel.activity.presenter.IPresenterChat;
import com.zalnelia.app.R;

import java.util.HashMap;

public class IMReportView extends LinearLayout {

	/**
	 * 点击“举报” 弹出的浮层
	 * @param context
	 */
	public IMReportView(Context context,IPresenterChat basePresenter) {
		super(context);

		// Passing this as the root attaches the inflated children directly to this LinearLayout;
		// the returned view is this layout.
		View view=  LayoutInflater.from(context).inflate(R.layout.im_view_report_ori, this);
  		rl_report=view.findViewById(R.id.rl_report);
        ll_close_report=view.findViewById(R.id.ll_close_report);
        tv_report_content=view.findViewById(R.id.tv_report_content);
        
        ll_close_report.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		rl_report.setVisibility(View.GONE);
        	}
        });
        tv_report_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FUTAnalytics.trackEvent("窗口-举报并拉黑-icon", new HashMap<String, String>());
                ChatCustomDialog customDialog = new ChatCustomDialog(getContext(), "提示", "加入黑名单后你将不再收到对方的消息,确定把TA加入黑名单?", "取消", "确定");
                customDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                    @Override
                    public void onLeftClick(ChatCustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(final ChatCustomDialog dialog) {
                        // The panel is hidden before the presenter is called, so it is gone even
                        // if the report call takes time.
                        rl_report.setVisibility(View.GONE);
                        basePresenter.reportWeishang();
                        dialog.dismiss();
                    }
                });
                customDialog.show();
            }
        });

        // The panel is made visible at construction time, and the close button is the only way
        // shown here to hide it without reporting.
        rl_report.setVisibility(View.VISIBLE);
	}
	View rl_report;
	View ll_close_report;
	View tv_report_content;
}
