/*
 * Shows a report-and-block banner in a one-to-one chat. initView inflates the banner hidden and
 * wires its close button and its report text. The report text opens a confirmation dialog, and
 * confirming hides the banner and asks the presenter to report. initData asks the server, off the
 * main thread, whether the chat's peer qualifies, and shows the banner on the main thread only
 * when the answer is the string "true".
 */
package com.im.kernel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.kernel.activity.presenter.IPresenterChat;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class IMChatActivityTipsViewReport extends IMChatActivityTipView {

	private IPresenterChat presenterChat;

	View rl_report;
	View ll_close_report;
	View tv_report_content;

	public IMChatActivityTipsViewReport(IPresenterChat presenterChat) {
		this.presenterChat = presenterChat;
	}

	@Override
	public View initView(Context activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.im_view_report_ori, null);
		rl_report = view.findViewById(R.id.rl_report);
		ll_close_report = view.findViewById(R.id.ll_close_report);
		tv_report_content = view.findViewById(R.id.tv_report_content);
		ll_close_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_report.setVisibility(View.GONE);
			}
		});
		tv_report_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FUTAnalytics.onEvent("窗口-举报并拉黑-icon", new HashMap<>());
				final ChatCustomDialog customDialog = new ChatCustomDialog(v.getContext(), "提示",
						"加入黑名单后你将不再收到对方的消息,确定把TA加入黑名单?", "取消", "确定");
				customDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
					@Override
					public void onLeftClick(ChatCustomDialog customDialog) {
						customDialog.dismiss();
					}

					@Override
					public void onRightClick(ChatCustomDialog customDialog) {
						// The banner is hidden before the report request, so it cannot be tapped
						// twice.
						rl_report.setVisibility(View.GONE);
						presenterChat.reportWeishang();
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}
		});
		// The banner stays hidden unless initData's check succeeds.
		rl_report.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void initData(final IMChat chat) {
		// Group chats skip the check, so the banner never appears in them.
		if (!Tools.isGroupChat(chat)) {
			IMLoader.getCheckWeiShangUser(chat.form)
					.subscribeOn(Schedulers.io())
					.map(new Function<SimpleResultEntity, Boolean>() {
						@Override
						public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {
							// A null entity or any data other than exactly "true" maps to false; a
							// null data value also gives false.
							return simpleResultEntity != null && "true".equals(simpleResultEntity.data);
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new IMBaseObserver<Boolean>() {
						@Override
						public void onNext(Boolean aBoolean) {
							super.onNext(aBoolean);
							// The null check covers the case where the result arrives before
							// initView has run.
							if (aBoolean && rl_report != null) {
								rl_report.setVisibility(View.VISIBLE);
							}
						}
					});

		}

	}
}
