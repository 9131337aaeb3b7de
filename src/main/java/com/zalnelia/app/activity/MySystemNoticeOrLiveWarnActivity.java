/*
 * Shows either the system notices or the live-start reminders kept in the local IM message table,
 * chosen by the from extra. onCreate reads the extra, sets up a one-column list and loads every
 * matching row at once. Each query marks its messages read, writes them back and resets the unread
 * count of their chat-list entry, so opening the page clears that count.
 */
package com.zalnelia.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.adapter.ChatSystemNoticeAdapter;
import com.zalnelia.app.adapter.CommonItemDecoration;
import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.db.manager.IMMessageDao;
import com.zalnelia.app.base.db.manager.DataStore;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.view.XRecyclerView;
import com.im.api.IM;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息 或者 开播提醒
 * from  system_notice  live_warn
 */

public class MySystemNoticeOrLiveWarnActivity extends BaseActivity {


	private XRecyclerView recyclerView;
	private StaggeredGridLayoutManager layoutManager;
	private ChatSystemNoticeAdapter adapter;

	private String from = "system_notice";
	private List<IMMessage> notices=new ArrayList<>();

	@Override
	public String getPageName() {
		if ("system_notice".equals(from)){
			return "df_lb^ggxx_app";
		}else {
			return "df_lb^kbxx_app";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_chat_system_notice_live_warn, LAYOUT_TYPE_HEADER_PROGRESS);

		readIntentSource();
		initRecyclerView();
		loadData();
	}

	private void readIntentSource() {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is missing, which replaces the default
			// and sends loadData to the live-reminder list.
			from = intent.getStringExtra("from");
		}
	}

	private void initRecyclerView() {
		recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
		// A single-column staggered grid acts as a plain vertical list; refresh and load-more are
		// off because one query reads the whole list.
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new CommonItemDecoration(StringUtils2.dip2px(0.0F), StringUtils2.dip2px(0.0F)));
		recyclerView.setItemAnimator(null);
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(false);
		adapter = new ChatSystemNoticeAdapter(mContext, notices);
		recyclerView.setAdapter(adapter);
	}

	private void loadData() {
		onPreExecuteProgress();
		List<IMMessage> list = null;
		if ("system_notice".equals(from)) {
			setHeaderBar("系统消息");
			list = fetchSystemNotices();
		}else{
			setHeaderBar("开播提醒");
			list = fetchLiveWarns();
		}
		if (list == null || list.size() == 0) {
			onExecuteProgressNoData();
		} else {
			onPostExecuteProgress();
			appendItems(list);
		}
	}

	private void appendItems(List<IMMessage> messageList) {
		if (messageList==null||messageList.size()==0) return;
		// New rows go after the existing ones, so the first added index equals the old size.
		int oldItemCount = notices.size();
		notices.addAll(messageList);
		adapter.notifyItemRangeChanged(oldItemCount, messageList.size());
	}

	private List<IMMessage> fetchLiveWarns() {
		return queryLiveWarns();
	}

	private List<IMMessage> fetchSystemNotices() {
		return querySystemNotices();
	}

	private List<IMMessage> querySystemNotices() {
		// Reads this notice type ordered by Id and marks the rows read before returning them.
		List<IMMessage> imMessages = DataStore.getInstance().queryOrdered(IMMessageDao.Properties.NoticeType.eq("system_notice"),
				IMMessageDao.Properties.Id, IMMessage.class);
		markAsRead(imMessages);
		return imMessages;
	}

	private List<IMMessage> queryLiveWarns() {
		List<IMMessage> imMessages = DataStore.getInstance().queryOrdered(IMMessageDao.Properties.NoticeType.eq("live_warn"),
				IMMessageDao.Properties.Id, IMMessage.class);
		markAsRead(imMessages);
		return imMessages;
	}

	/**
	 * Sets readmsg to "2" on each message, writes the list back and resets to 0 the unread count
	 * keyed by the first message's chatinstruction, an underscore and its purpose, so the whole
	 * list is treated as one chat entry. A null or empty list does nothing.
	 */
	public void markAsRead(List<IMMessage> imMessages){
		if(imMessages!=null&&imMessages.size()>0) {
			for (IMMessage message : imMessages) {
				message.readmsg = "2";
			}
			DataStore.getInstance().insertAll(imMessages);
			IM.updateChatListUnreadCount(imMessages.get(0).chatinstruction + "_" + imMessages.get(0).purpose, 0, null);
		}
	}
}
