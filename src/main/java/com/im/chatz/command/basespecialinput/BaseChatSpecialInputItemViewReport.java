/*
 * Adds a "report" entry to the chat screen's special-input panel. A tap records an analytics event
 * and, if a report screen class is configured, opens it with the chat's sender and group id. The
 * after-result hook does nothing.
 */
package com.im.chatz.command.basespecialinput;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMUtils;

import java.util.HashMap;

public class BaseChatSpecialInputItemViewReport extends BaseChatSpecialInputItemView {
	public BaseChatSpecialInputItemViewReport(Context context, ChatMoreTypeViewInterface cmtv) {
		super(context, cmtv);
	}

	@Override
	public boolean beforeChatActivitySpecialInputOnActivityResult(IMChat ic, int requestCode) {
		// The event is recorded on every tap, even when no report screen is configured.
		FUTAnalytics.trackEvent("底部-举报-icon", new HashMap<>());
		// With no configured report class, nothing is opened.
		if (ChatManager.getInstance().getImuiConfigs().getReportActivityClass() != null) {
			Intent intent = new Intent(getContext(), ChatManager.getInstance().getImuiConfigs().getReportActivityClass());
			intent.putExtra("username", ic.form);
			intent.putExtra("groupid", ic.groupid);
			IMUtils.startActivityWithAnim(getContext(), intent);
		}
		// Returns false whether or not the report screen was started.
		return false;
	}

	@Override
	public void afterChatActivitySpecialInputOnActivityResult(IMChat ic, int requestCode, Intent data) {

	}

	@Override
	public String getDiscription() {
		// Panel label, meaning "report".
		return "举报";
	}

}
