/*
 * Shows the chat message list for a live room or a recorded video inside its host activity. For
 * "live" it uses the room data and opening messages from the arguments: status "1" starts a
 * countdown that reloads room info when it ends, and any other status shows the opening messages.
 * For "vod" it pages chat history from the server in a background task and asks for the next page
 * of 20 when scrolling stops at the bottom. Messages passed in through onResult go to the top of
 * the shared messages list. If the host activity implements the callback, it receives numbered
 * codes as the state changes.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.zalnelia.app.R;
import com.live.viewer.adapter.ChatMessageAdapter2;
import com.live.viewer.model.ChatMessage3;
import com.live.viewer.model.ChatMessagePage;
import com.live.viewer.model.ChatMessageRequest;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.model.MessageCallbacks;
import com.live.viewer.model.MessageRequest;
import com.live.viewer.utils.HttpUtils;
import com.zalnelia.app.base.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveDetailMessageFragment extends BaseFragment implements
		MessageCallbacks.Callback {

	private View rootView;
	private PullToRefreshListView listView;
	private LinearLayout emptyView;
	/**
	 * loading is true while a ChatListTask runs, so reaching the bottom again does not start a
	 * second page; isAtBottom is recomputed by onScroll.
	 */
	private boolean loading, isAtBottom;
	/**
	 * Set only when the attached activity implements the interface, which is why every call
	 * through it is null-checked.
	 */
	private MessageCallbacks.Callback callback;
	private ChatListTask chatListTask;
	private LiveInfoTask liveInfoTask;
	private List<ChatMessage3> chatList, beginChatList;
	/**
	 * Backing list shared with the adapter: pushed messages go in at index 0 and history pages are
	 * appended. It is replaced with a new list and adapter whenever room status is applied.
	 */
	private ArrayList<ChatMessageRequest> messages;
	private ChatMessageAdapter2 adapter;
	private LiveRoom liveInfo;
	private LiveForeshowResponse liveData;
	private ChatMessageRequest selectedMessage;
	/**
	 * Next history page to request; it advances only after a successful, non-empty page.
	 */
	private int pageNo = 1;
	private String liveId, liveType, vodId, isMuted, startTime;
	private Gson gson = new Gson();
	private Activity activity;
	private CountDownTimer countDownTimer;
	private long currentTime;
	/**
	 * Width and height strings from result type 2, applied in onResume.
	 */
	private String[] layoutSize;
	private RelativeLayout messageParent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (this.activity instanceof MessageCallbacks.Callback) {
			callback = (MessageCallbacks.Callback) this.activity;
		}
	}

	/**
	 * 初始化
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 解析界面. 初始化必要数据,设置监听
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = createHolderView(inflater,
				R.layout.live_detail_message, 2);
		// Arguments must be read first, since loadData branches on liveType; views must be found
		// before listeners and data touch listView.
		readArguments();
		findViews();
		bindListeners();
		loadData();
		return rootView;
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		// getArguments() is dereferenced directly, so arguments must be set before the view is
		// created.
		liveData = (LiveForeshowResponse) arguments
				.getSerializable("returnLiveData");
		beginChatList = (ArrayList<ChatMessage3>) arguments
				.getSerializable("beginchatlist");
		liveId = arguments.getString("zhiboid");
		liveType = arguments.getString("zhibotype");
		vodId = arguments.getString("vodid");
		isMuted = arguments.getString("isjinyan");
	}

	private void findViews() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_message);
		emptyView = (LinearLayout) rootView
				.findViewById(R.id.ll_no_data);
		messageParent = (RelativeLayout) rootView
				.findViewById(R.id.rl_message_parent);
	}

	private void loadData() {
		// Any other type, including null, loads chat history.
		if ("live".equals(liveType)) {
			showLiveInfo();
		} else {
			loadChatList();
		}
	}

	private void showLiveInfo() {
		// The assignment inside the condition caches liveData.data in liveInfo; if either is null
		// nothing is shown and no adapter is set.
		if (liveData != null && (liveInfo = liveData.data) != null) {
			if (null != callback)
				callback.onResult(6, liveInfo.categoryname);
			boolean isForeshow = "1".equals(liveInfo.livestatus);
			if (isForeshow) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// An empty list and adapter are installed so that onResult, which needs both
				// non-null, can add pushed messages before the live starts.
				messages = new ArrayList<ChatMessageRequest>();
				adapter = new ChatMessageAdapter2(activity, messages, liveData);
				listView.setAdapter(adapter);
				startTime = liveData.data.starttime;
				currentTime = liveData.currentTime;
				if (null != callback) {
					callback.onResult(10, "直播还未开始，等会儿聊~");
					callback.onResult(4, startTime);
					callback.onResult(9, null);
				}
				startCountdown();
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (null != callback) {
					callback.onResult(5, null);
					callback.onResult(10, "和主播聊点什么呗~！");
				}

				messages = new ArrayList<ChatMessageRequest>();
				if (beginChatList != null && beginChatList.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);

					// toMessage works here because extractText reads text for "live" only while
					// beginChatList is non-empty, which this branch guarantees.
					for (int i = 0; i < beginChatList.size(); i++) {
						messages.add(toMessage(beginChatList.get(i)));
					}
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				adapter = new ChatMessageAdapter2(activity, messages, liveData);
				listView.setAdapter(adapter);
			}
		}
	}

	private void bindListeners() {
		listView.setOnScrollListener(scrollListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only for "vod", only once scrolling has stopped at the bottom,
			// and only when no load is in flight.
			if (scrollState == SCROLL_STATE_IDLE
					&& isAtBottom && !loading && "vod".equals(liveType)) {
				loadChatList();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reset on every call so it holds only while the last item is visible: first 10,
			// visible 5, total 15 gives 15 >= 15, so bottom; an empty list never counts.
			isAtBottom = false;
			listView.setFirstItemIndex(firstVisibleItem);
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (totalItemCount > 0) {
					isAtBottom = true;
				}
			}
		}
	};

	@Override
	public int onResult(int requestType, Object result) {
		// Always returns 0. Type 1 is a typed message, 2 a layout size, 3 a message shown as is,
		// and 4 a mute notice.
		switch (requestType) {
		case 1:
			ChatMessageRequest response = (ChatMessageRequest) result;
			if (messages != null && adapter != null) {
				if (response != null && response.data != null) {
					// If the logged-in user's id matches any content item's userId, a mute sets
					// isMuted and sends code 13, and a kick-out closes the activity; the message
					// is still listed below.
					if (BaseApplication.getInstance().getLoginUser() != null) {
						if (response.data.content != null) {
							for (int i = 0; i < response.data.content.size(); i++) {
								if (BaseApplication.getInstance().getLoginUser().userid
										.equals(response.data.content.get(i).userId)) {
									if ("disableSendMsgResponse"
											.equals(response.data.type)) {
										isMuted = "1";
										showToast("您已被禁言，无法发送消息！");
										if (null != callback) {
											callback.onResult(13, null);
										}
									}
									if ("kickOutResponse"
											.equals(response.data.type)) {
										showToast("您已被踢出本场直播，无法再次进入！");
										activity.finish();
									}
								}
							}
						}
					}
					if ("deleteMsgResponse".equals(response.data.type)) {
						if (!StringUtils2.isNullOrEmpty(response.data.msgId)) {
							removeMessage(response.data.msgId);
						}
					}
					// Only these four types are added to the list, each at index 0, so the newest
					// appears first.
					if ("loginResponse".equals(response.data.type)) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						messages.add(0, response);
						adapter.notifyDataSetChanged();
					}
					if ("disableSendMsgResponse".equals(response.data.type)) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						messages.add(0, response);
						adapter.notifyDataSetChanged();
					}
					if ("kickOutResponse".equals(response.data.type)) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						messages.add(0, response);
						adapter.notifyDataSetChanged();
					}
					if ("publicChatResponse".equals(response.data.type)) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						messages.add(0, response);
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 2:
			String layout = (String) result;
			// Expects "width,height", e.g. "720,400" gives {"720","400"}; it takes effect on the
			// next onResume.
			layoutSize = layout.split(",");
			break;
		case 3:
			ChatMessageRequest singleMessage = (ChatMessageRequest) result;
			if (messages != null && adapter != null) {
				if (singleMessage != null && singleMessage.data != null) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					messages.add(0, singleMessage);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 4:
			// Unlike a type-1 mute, this sends no code 13 to the host.
			isMuted = "1";
			showToast("您已被禁言，无法发送消息！");
			break;
		}
		return 0;
	}

	/**
	 * Scans the whole list and keeps the last message whose data.id equals msgId. selectedMessage
	 * is a field and is not cleared, so with no match it still holds an earlier match, and
	 * removing an absent item changes nothing.
	 */
	public void removeMessage(String msgId) {
		if (messages != null && messages.size() > 0) {
			for (ChatMessageRequest message : messages) {
				if (message.data != null) {
					if (msgId.equals(message.data.id)) {
						selectedMessage = message;
					}
				}
			}

			if (selectedMessage != null) {
				messages.remove(selectedMessage);
				adapter.notifyDataSetChanged();
			}
			// An emptied list switches back to the empty view.
			if (messages.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startCountdown() {

		// Both values are taken as milliseconds, as CountDownTimer expects: starttime 1000060000
		// and currentTime 1000000000 give 60000 ms. A starttime that is not a number throws
		// NumberFormatException.
		long countdountTime = Long.valueOf(startTime) - currentTime;
		countDownTimer = new CountDownTimer(countdountTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (null != callback) {
					// The cast binds before the division, so milliseconds are truncated to int and
					// then divided: 59400 gives 59. Values above Integer.MAX_VALUE wrap before
					// dividing.
					callback.onResult(7, (int) millisUntilFinished / 1000);
				}
			}

			@Override
			public void onFinish() {
				showToast("倒计时结束，直播即将开始！");
				// Reloading info either shows the started room or, if status is still "1", starts
				// a fresh countdown from the new server times.
				loadLiveInfo(liveId);
				if (null != callback) {
					callback.onResult(8, null);
				}
			}
		};
		countDownTimer.start();
	}

	private void loadChatList() {
		// Cancelling with true skips the old task's onPostExecute, so only the newest task appends
		// a page.
		if (chatListTask != null
				&& chatListTask.getStatus() == AsyncTask.Status.RUNNING) {
			chatListTask.cancel(true);
		}
		chatListTask = new ChatListTask();
		chatListTask.execute();
	}

	private class ChatListTask extends
			AsyncTask<Void, Void, ChatMessagePage> {

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		/**
		 * 第1件事:联网并返回object
		 */
		@Override
		protected ChatMessagePage doInBackground(Void... vs) {
			return requestChatList(vs);
		}

		/**
		 * 第2件事:处理result
		 */
		@Override
		protected void onPostExecute(ChatMessagePage result) {
			handleResult(result);
		}

		/**
		 * 联网
		 */
		protected ChatMessagePage requestChatList(Void... vs) {
			ChatMessagePage response = null;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("messagename", "GetLiveChatList");
			params.put("videoid", vodId);
			params.put("zhiboid", liveId);
			params.put("deleted", "0");
			params.put("isbypage", "1");
			params.put("pageNo", String.valueOf(pageNo));
			params.put("pageSize", "20");
			params.put("service", "FangAppAndroid");
			params.put("msgtype", "0");
			params.put("sort", "0");
			// Any exception leaves response null, which handleResult treats as no data.
			try {
				response = HttpUtils.requestObject(params,
						ChatMessagePage.class, "txylive.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * 处理联网结果
		 */
		protected void handleResult(ChatMessagePage result) {
			super.onPostExecute(result);
			// The first history load creates the list and adapter and shows the list even before
			// any rows arrive.
			if (messages == null) {
				messages = new ArrayList<ChatMessageRequest>();
				adapter = new ChatMessageAdapter2(activity, messages, liveData);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			// Only code "000000" with a non-empty page appends rows and advances pageNo; otherwise
			// the same page is asked for at the next bottom.
			if (result != null && result.code.equals("000000")
					&& result.dataList != null && result.dataList.size() > 0) {
				// chatList must be set before toMessage, because extractText for "vod" returns
				// null while chatList is empty.
				chatList = result.dataList;
				for (int i = 0; i < chatList.size(); i++) {
					messages.add(toMessage(chatList.get(i)));
				}
				adapter.notifyDataSetChanged();
				pageNo++;
			}
			// A cancelled task never reaches here, so loading stays true until the next task's
			// onPreExecute.
			loading = false;
		}
	}

	/**
	 * Parses message.msg into MessageRequest and copies its user and data fields into a new
	 * request whose content holds one item with the extracted text. A parse failure or null data
	 * throws here, unlike in extractText.
	 */
	private ChatMessageRequest toMessage(ChatMessage3 message) {
		ChatMessageRequest msg = new ChatMessageRequest();
		MessageRequest gsonMessage = gson.fromJson(message.msg,
				MessageRequest.class);
		msg.userId = gsonMessage.userId;
		msg.nickName = gsonMessage.nickName;
		msg.data = msg.new ChatMessageData();
		msg.data.content = new ArrayList<ChatMessageRequest.ChatMessageItem>();
		msg.data.content.add(msg.new ChatMessageItem(extractText(message.msg)));
		msg.data.id = gsonMessage.data.id;
		msg.data.timestamp = gsonMessage.data.timestamp;
		msg.data.receiverId = gsonMessage.data.receiverId;
		msg.data.appVersion = gsonMessage.data.appVersion;
		msg.data.liveId = gsonMessage.data.liveId;
		msg.data.liveType = gsonMessage.data.liveType;
		msg.data.type = gsonMessage.data.type;
		return msg;
	}

	/**
	 * Parses the JSON again and returns the first content item's text. It returns null for an
	 * unknown liveType, an empty source list, or any parse or index failure.
	 */
	private String extractText(String jsondata) {
		if ("vod".equals(liveType)) {
			if (chatList != null && chatList.size() > 0) {
				try {
					MessageRequest chat = gson.fromJson(jsondata,
							MessageRequest.class);
					return chat.data.content.get(0).text;
				} catch (Exception e) {
					LogUtils.logDebug("LiveTAG", "Exception");
					return null;
				}
			} else {
				return null;
			}
		} else if ("live".equals(liveType)) {
			if (beginChatList != null && beginChatList.size() > 0) {
				try {
					MessageRequest chat = gson.fromJson(jsondata,
							MessageRequest.class);
					return chat.data.content.get(0).text;
				} catch (Exception e) {
					LogUtils.logDebug("LiveTAG", "Exception");
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private void loadLiveInfo(String liveId) {
		if (liveInfoTask != null
				&& liveInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			liveInfoTask.cancel(true);
		}
		liveInfoTask = new LiveInfoTask();
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool keeps this
		// request from waiting behind a running ChatListTask.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			liveInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					liveId);
		} else {
			liveInfoTask.execute(liveId);
		}
	}

	private class LiveInfoTask extends
			AsyncTask<String, Void, LiveForeshowResponse> {

		@Override
		protected LiveForeshowResponse doInBackground(String... params) {
			return requestInfo(params);
		}

		@Override
		protected void onPostExecute(LiveForeshowResponse result) {
			handleResult(result);
		}

		/**
		 * 联网
		 */
		protected LiveForeshowResponse requestInfo(String... params) {
			String liveId = params[0];
			LiveForeshowResponse response = null;
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("messagename", "GetLiveInfoDetail");
			args.put("zhiboid", liveId);
			args.put("service", "FangAppAndroid");
			// Errors are swallowed and yield null, which handleResult ignores.
			try {
				response = HttpUtils.requestObject(args,
						LiveForeshowResponse.class, "txylive.jsp");
			} catch (Exception e) {
			}
			return response;
		}

		/**
		 * 处理联网结果
		 */
		protected void handleResult(LiveForeshowResponse result) {
			super.onPostExecute(result);
			// Anything but message "success" leaves the current state unchanged.
			if (result == null || !"success".equals(result.message)) {
				return;
			}
			liveInfo = result.data;
			if (liveInfo != null) {
				if (null != callback)
					callback.onResult(6, liveInfo.categoryname);
				// Mirrors showLiveInfo, but the adapter still receives liveData from the
				// arguments. The started branch also sends code 12 with the result and starts from
				// an empty list instead of opening messages.
				if ("1".equals(liveInfo.livestatus)) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					messages = new ArrayList<ChatMessageRequest>();
					adapter = new ChatMessageAdapter2(activity, messages,
							liveData);
					listView.setAdapter(adapter);
					startTime = result.data.starttime;
					currentTime = result.currentTime;
					if (null != callback) {
						callback.onResult(10, "直播还未开始，等会儿聊~");
						callback.onResult(4, startTime);
						callback.onResult(9, null);
					}
					startCountdown();
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					if (null != callback) {
						callback.onResult(5, null);
						callback.onResult(10, "和主播聊点什么呗~！");
						callback.onResult(12, result);
					}

					messages = new ArrayList<ChatMessageRequest>();
					adapter = new ChatMessageAdapter2(activity, messages,
							liveData);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied only after a type-2 result. It needs at least two numeric parts, and it replaces
		// the parent's layout params with new ones that have no rules.
		if (layoutSize != null) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					Integer.valueOf(layoutSize[0]),
					Integer.valueOf(layoutSize[1]));
			messageParent.setLayoutParams(param);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown and cancels running tasks so that their callbacks do not touch the
		// views after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (liveInfoTask != null
				&& liveInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			liveInfoTask.cancel(true);
		}
		if (chatListTask != null
				&& chatListTask.getStatus() == AsyncTask.Status.RUNNING) {
			chatListTask.cancel(true);
		}
	}
}
