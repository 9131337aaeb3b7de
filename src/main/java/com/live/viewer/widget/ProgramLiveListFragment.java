/*
 * Shows one column's live and upcoming broadcasts as list header rows above a paged list of replay
 * videos, and lets a logged-in user add or cancel start reminders for upcoming ones. On resume,
 * SystemConfigTask fetches viewer-count rules (skipped once onlineRules holds any). Its result
 * handler starts LiveListTask, which rebuilds the header rows and then starts LiveVodListTask for
 * replay page 1. Scrolling to the bottom loads further replay pages into the same vodItems list
 * that the adapter reads. Each upcoming row runs its own CountDownTimer. When any timer finishes,
 * all timers are cancelled and the live list is fetched again, so statuses refresh.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.zalnelia.app.R;
import com.live.viewer.adapter.LiveListAdapter;
import com.live.viewer.model.CommentListResponse;
import com.live.viewer.model.ConcurrenceRule;
import com.live.viewer.model.LiveBase;
import com.live.viewer.model.LiveConfig;
import com.live.viewer.model.LiveDetail;
import com.live.viewer.model.LiveDetail2;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveListResponse;
import com.live.viewer.model.LivePage;
import com.live.viewer.model.LiveSummary;
import com.live.viewer.model.RemindViewHolder;
import com.live.viewer.utils.AppUtils;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;
import com.zalnelia.app.base.util.LogUtils;
import com.live.viewer.utils.LoginNavigator;
import com.live.viewer.widget.stickylistview.StickScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements StickScrollListener so a sticky-header host can drive it: setPosition sizes the top
 * placeholder and onPageScrolled aligns the list. onListScrolled is deliberately empty; scroll
 * events go out through the inherited callback instead.
 */
public class ProgramLiveListFragment extends ProgramBaseFragment implements
		StickScrollListener {
	public ListView listView;
	private View rootView;
	private LiveVodListTask loadVodTask;
	private LiveListTask loadLiveTask;
	private LiveListAdapter adapter;
	private String columnId;
	private LinearLayout announceContainer;

    /**
     * Notified around each live-list request when it is non-null: onLoadStart in onPreExecute and
     * onLoadFinish before the result is handled.
     */
    private LoadCallback loadCallback;
	public interface LoadCallback {
		public void onLoadStart();
		public void onLoadFinish();
	}

	private View announceHeaderView;

	private View placeHolderView;

	/**
	 * Server-reported total of replay items for the column. It is compared with pageNo * pageSize
	 * to decide whether another page exists.
	 */
	protected int totalCount;

	private View emptyView;

	/**
	 * pageNo is 1-based. For example, with 45 items in total, pages 1 to 3 are loaded, and paging
	 * stops once 3 * 20 = 60 is at least 45.
	 */
	private int pageSize = 20;
	protected int pageNo = 1;
	private SystemConfigTask configTask;
	private ArrayList<LiveDetail2> vodItemsUnused = new ArrayList<LiveDetail2>();
	/**
	 * Backing list handed to the adapter by reference, so it is only cleared or appended to and
	 * then followed by notifyDataSetChanged. A first page starts with a type -1 marker entry
	 * followed by type 1 replay entries.
	 */
	private ArrayList<LiveSummary> vodItems = new ArrayList<LiveSummary>();
	/**
	 * Live (type 0) and upcoming (type 2) broadcasts. These are rendered as views inside
	 * announceContainer, not through the adapter.
	 */
	private ArrayList<LiveSummary> liveItems = new ArrayList<LiveSummary>();
	/**
	 * Viewer-count rules from the system config, shared with the adapter and bindOnlineCount. A
	 * non-empty list also tells onResume that the config is already loaded.
	 */
	private ArrayList<ConcurrenceRule> onlineRules = new ArrayList<ConcurrenceRule>();
	/**
	 * Reset to false whenever a first replay page with a non-negative total is handled.
	 */
	public boolean hasNoLiveData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the activity in the inherited context field, which inflation, dialogs, toasts and
		// navigation all use.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.live_program_live_list_fragment,
				container, false);
		// initViews must run before bindListeners, because the listeners are attached to the
		// listView it looks up.
		initViews(inflater);
		bindListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With rules already present, only the live list (and, through its handler, the replay
		// list) is refreshed. Otherwise the config request comes first and chains into the list
		// loads.
		if (onlineRules.size() > 0) {
			loadLiveList();
		} else {
			refreshConfig();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timers stops onTick from writing to detached views and stops onFinish
		// from starting another live-list load after destruction.
		if (countDownTimers.size() > 0) {
			for (CountDownTimer timer : countDownTimers) {//销毁的时候清除
				if (timer != null) {
					timer.cancel();
				}
			}
			countDownTimers.clear();
		}
	}

	Dialog progressDialog;

	/**
	 * Header order matters. The placeholder header is list position 0 and the announcement header
	 * is position 1, which onPageScrolled selects. The adapter is not set here; handleVodResult
	 * sets it once there is data to show.
	 */
	private void initViews(LayoutInflater inflater) {
		listView = (ListView) rootView.findViewById(R.id.lv_program_live);
		listView.setDivider(null);
		//设置直播列表占位
		View liveHeaderView = getLayoutInflater().inflate(
				R.layout.live_program_header_layout, null);
		placeHolderView = liveHeaderView.findViewById(R.id.placeHolderView);
		listView.addHeaderView(liveHeaderView);
		//设置预告列表头部
		announceHeaderView = getLayoutInflater().inflate(
				R.layout.live_announce_header_layout, null);
		announceContainer = (LinearLayout) announceHeaderView
				.findViewById(R.id.live_announce_container_layout);
		listView.addHeaderView(announceHeaderView);

		// The adapter receives the same vodItems and onlineRules instances, so later changes to
		// those lists are what it displays.
		adapter = new LiveListAdapter(context, vodItems, onlineRules);
		adapter.setListType("ProgramaHost");

		emptyView = rootView.findViewById(R.id.ll_nodata);//空数据提示
		// The footer view created here is added and removed in handleVodResult according to
		// totalCount.
		createFootView();//添加FootView
	}

	private void refreshConfig() {
		loadSystemConfig();// 获取在线人数规则
	}

	private void bindListeners() {
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onListScrolled(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int position) {
	}

	/**
	 * Set by onScroll and read when scrolling stops. loadingMore marks that a page beyond the
	 * first is in flight, which blocks repeated triggers and changes how handleVodResult treats
	 * the response.
	 */
	protected boolean atListBottom;
	protected boolean loadingMore;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动结束，则加载下一页
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& atListBottom && !loadingMore) {
				// For example, with totalCount 45: pageNo 1 gives 20 < 45, so page 2 loads; pageNo
				// 2 gives 40 < 45, so page 3 loads; pageNo 3 gives 60, so nothing more is loaded.
				if ((pageNo * pageSize) < totalCount) {//添加分页事件
					pageNo++;
					loadingMore = true;
					loadLiveVodList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 判断是否滚动到列表底部
			atListBottom = false;
			// This counts header and footer rows too. It becomes true only when the last row, such
			// as the load-more footer, is on screen.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				atListBottom = true;
			}

			// Forwards every scroll event to the inherited callback together with the inherited
			// position field.
			if (callback != null) {
				callback.onListScrolled(view, firstVisibleItem,
						visibleItemCount, totalItemCount, position);
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {// 列表数据点击

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id is used as an index into vodItems. Header and footer rows, which get id
			// -1 from the ListView's wrapping adapter, are skipped, and so is id 0. The index
			// check guards against ids beyond the current list.
			if (id > 0) {
				int realPosition = (int) id;
				if (vodItems != null) {
					if (realPosition < vodItems.size()) {
						LiveSummary item = vodItems.get(realPosition);
						openLive(item);
					}
				}
			}
		}
	};


	/**
	 * Converts a summary into the LiveBase that AppUtils.openLiveItem expects. Type 1 (replay)
	 * carries videoid as streamid. Types 0 (live) and 2 (upcoming) carry only zhiboid. Any other
	 * type, such as the -1 marker, gets neither a type nor ids, but the remaining fields are still
	 * copied as strings.
	 */
	private void openLive(LiveSummary item) {
		LiveBase data = new LiveBase();
		if (item.type == 1) {
			data.type = "1";// 回播
			if (StringUtils2.isNotEmpty(item.videoid))
				data.streamid = item.videoid;
			if (StringUtils2.isNotEmpty(item.zhiboid)) {
				data.zhiboid = item.zhiboid;
			}
		}else if(item.type==0){
			if (StringUtils2.isNotEmpty(item.zhiboid)) {
				data.zhiboid = item.zhiboid;
			}
			data.type = "0";
		} else if(item.type==2){
			if (StringUtils2.isNotEmpty(item.zhiboid)) {
				data.zhiboid = item.zhiboid;
			}
			data.type = "2";
		}
		data.screentype = String.valueOf(item.screentype);
		data.hostuserid = String.valueOf(item.hostuserid);
		data.columnid = String.valueOf(item.columnid);
		data.liveurl = item.liveurl;
		data.multitype = String.valueOf(item.multitype);
		data.channelname = item.channelname;
		AppUtils.openLiveItem(context, data);
	}

	/**
	 * The host passes the height of the sticky area above the list. The placeholder header grows
	 * to that height so list content starts below it, and the empty-data view is placed 50 px
	 * lower still. Both views are adjusted only when the placeholder exists.
	 */
	@Override
	public void setPosition(int position) {
		if (placeHolderView != null) {
			ViewGroup.LayoutParams params = placeHolderView.getLayoutParams();
			params.height = position;
			placeHolderView.setLayoutParams(params);
			RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) emptyView
					.getLayoutParams();
			param1.topMargin = position + 50;
			emptyView.setLayoutParams(param1);
		}
	}

	@Override
	public void onPageScrolled(int position, int weizhi) {
		if (listView == null) {
			return;
		}
		// When the host reports offset 0 and the list is already scrolled past its first row, the
		// scroll is left alone. Otherwise the announcement header (list position 1) is pinned at
		// the given offset from the top.
		if (position == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		}
		listView.setSelectionFromTop(1, position);
	}

	/**
	 * Only a task that has not started yet is cancelled; one that is running finishes normally. A
	 * fresh task is started on the shared thread pool every time.
	 */
	private void loadSystemConfig() {
		if (configTask != null
				&& configTask.getStatus() == AsyncTask.Status.PENDING) {
			configTask.cancel(true);
		}
		configTask = new SystemConfigTask();
		configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadLiveList() {
		if (loadLiveTask != null
				&& loadLiveTask.getStatus() == AsyncTask.Status.PENDING) {
			loadLiveTask.cancel(true);
		}
		loadLiveTask = new LiveListTask();
		loadLiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Outside a load-more, paging restarts at page 1. This makes the call from the live-list
	 * handler a full refresh, while the scroll path keeps the pageNo it just incremented.
	 */
	private void loadLiveVodList() {
		if (!loadingMore) {
			pageNo = 1;
		}
		if (loadVodTask != null
				&& loadVodTask.getStatus() == AsyncTask.Status.PENDING) {
			loadVodTask.cancel(true);
		}
		loadVodTask = new LiveVodListTask();
		loadVodTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Task 回播获取列表数据
	 */
	private class LiveVodListTask extends
			AsyncTask<Void, Void, LiveListResponse> {
		@Override
		protected void onPreExecute() {
			// During a page load the footer switches to its loading state. It is restored by
			// showFootMore in handleVodResult.
			if (loadingMore) {
				showFootLoading();
			}
			if (loadingMore && isCancelled()) {
				loadingMore = false;
				return;
			}
		}

		@Override
		protected LiveListResponse doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(LiveListResponse result) {
			handleVodResult(result);
		}

		/**
		 * Builds the replay query for the current pageNo and pageSize. Any exception is swallowed
		 * and returns null, which handleVodResult treats as a failed request.
		 */
		protected LiveListResponse request(Void... params) {
			try {
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "GetLiveVodInfoList");// 获取列表数据
				request.put("service", "FangAppAndroid");
				request.put("pageNo", String.valueOf(pageNo));
				request.put("pageSize", String.valueOf(pageSize));
				request.put("columnid", String.valueOf(columnId));
				request.put("deleted", "0");
				return HttpUtils.requestObject(request, LiveListResponse.class,
						"txylive.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. A first page replaces the list and decides whether a footer is
		 * needed; a later page is appended. Both paths clear loadingMore when they run in
		 * load-more mode.
		 */
		protected void handleVodResult(LiveListResponse result) {
			if (result != null) {//请求成功
				if (!loadingMore) {// 不是加载更多
					totalCount = 0;
					// A negative total makes the whole response be ignored, leaving the list and
					// empty view unchanged.
					if (result.total >= 0) {
						totalCount = result.total;// 服务器返回的数据总数
						// The footer appears only when the data spans more than one page. For
						// example, a total of 20 gets no footer, while 21 gets one. Any existing
						// footer is removed first so it is never added twice.
						if (pageSize < totalCount) {// 添加加载更多
							if (listView.getFooterViewsCount() > 0
									&& footView != null) {
								listView.removeFooterView(footView);
							}
							listView.addFooterView(footView);// 添加上拉加载更多的footView
						} else {
							if (listView.getFooterViewsCount() > 0
									&& footView != null) {
								listView.removeFooterView(footView);
							}
						}
						vodItems.clear();
						appendItems(result.dataList, true);// 请求回来的数据添加
						// Live rows count as content too, so the empty view stays hidden when only
						// live or upcoming broadcasts exist. The adapter is attached or
						// re-attached at this point together with the current rules.
						if (vodItems.size() > 0 || liveItems.size() > 0) {
							listView.setAdapter(adapter);
							adapter.setViewerRules(onlineRules);
							adapter.notifyDataSetChanged();
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						hasNoLiveData = false;
					}
				} else {// 是添加加载更多
					showFootMore();
					appendItems(result.dataList, false);
					adapter.notifyDataSetChanged();
					// For example, with total 45 and pageNo 3, 60 >= 45, so the footer is removed
					// and no further loads are triggered.
					if (pageNo * pageSize >= totalCount) {
						listView.removeFooterView(footView);
					}
					loadingMore = false;
				}
			} else {// 请求失败
				// A failed first page shows the empty view even if live rows are present. A failed
				// later page restores the footer and, on the last page, removes it.
				if (!loadingMore) {
					emptyView.setVisibility(View.VISIBLE);
				} else if (loadingMore) {// 上拉加载更多失败时
					showFootMore();
					if (pageNo * pageSize >= totalCount) {// 已经是最后一页
						listView.removeFooterView(footView);
					}
					loadingMore = false;
				}
			}

        }

		/**
		 * The flag decides whether a type -1 section marker is placed before the entries; only
		 * first pages pass true. An empty or null page adds nothing, not even the marker. Each
		 * entry is copied into a type 1 summary.
		 */
		private void appendItems(ArrayList<LiveDetail> dataList,
				boolean append) {
			if (dataList != null && dataList.size() > 0) {
				if (append) {
					LiveSummary item = new LiveSummary();
					item.type = -1;// 添加回播视频头部
					vodItems.add(item);
				}
				for (LiveDetail detail : dataList) {
					LiveSummary data = new LiveSummary();
					data.avatar = detail.avatar;
					data.nickname = detail.nickname;
					data.createtime = detail.createtime;
					data.starttime = detail.starttime;
					data.coverimgurl = detail.coverimgurl;
					data.channelname = detail.channelname;
					data.zhiboid = detail.zhiboid;
					data.videoid = detail.videoid;
					data.multitype = detail.multitype;
					data.screentype = detail.screentype;
					data.columnid = detail.columnid;
					data.hostuserid = detail.hostuserid;
					data.vodurl = detail.vodurl;
					data.onlinecount = detail.onlinecount;
					data.type = 1;
					vodItems.add(data);
				}
			}
		}
	}

	/**
	 * Task 系统配置，获取在线人数规则
	 */
	private class SystemConfigTask extends
			AsyncTask<Void, Void, LiveConfig> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LiveConfig doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(LiveConfig result) {
			handleConfig(result);
		}

		protected LiveConfig request(Void... params) {
			try {
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "GetSystemConfig");// 获取系统配置
				request.put("service", "FangAppAndroid");
				return HttpUtils.requestObject(request, LiveConfig.class,
						"txycommon.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The share list is reset before parsing, so a failed or empty config leaves it null. The
		 * live-list load is always started afterwards, even when the request failed, so the load
		 * chain continues in every case.
		 */
		protected void handleConfig(final LiveConfig result) {
			LiveConstants.sharePackageList = null;
			if (result != null) {
				if (result.onLineUserRules != null
						&& result.onLineUserRules.size() > 0) {
					// Rules are appended rather than replaced. This path runs only while
					// onlineRules is empty, because onResume checks it first.
					onlineRules.addAll(result.onLineUserRules);// 在线人数规则
				}

				if (!StringUtils2.isEmpty(result.YYWimgs)) {
					try {
						LiveConstants.sharePackageList = result.YYWimgs
								.split(",");
					} catch (Exception e) {
					}
				}
			}
			loadLiveList();
		}
	}

	/**
	 * Task 获取直播列表
	 */
	private class LiveListTask extends AsyncTask<Void, Void, LivePage> {
		@Override
		protected void onPreExecute() {
			if (loadCallback != null) {
				loadCallback.onLoadStart();
			}
		}

		@Override
		protected LivePage doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(LivePage result) {
			handleLiveResult(result);
		}

		protected LivePage request(Void... params) {
			try {
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "GetLiveInfoList");// 获取列表数据
				request.put("service", "FangAppAndroid");
				// Live and upcoming broadcasts are fetched as a single page of up to 100 items,
				// with no paging.
				request.put("pageSize", "100");
				request.put("pageNo", "1");// 页号
				request.put("columnid", columnId);// 分类号
				request.put("livestatus", "5");
				request.put("deleted", "0");
				return HttpUtils.requestObject(request, LivePage.class,
						"txylive.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On a null result the previous rows and timers stay as they were. In every case the
		 * replay list is loaded next, so the header rows are built before the replay pages.
		 */
		protected void handleLiveResult(LivePage result) {
			if (loadCallback != null) {
				loadCallback.onLoadFinish();
			}
			if (result != null) {
				liveItems.clear();
				// Rendering the just-cleared list removes the old rows and cancels their timers.
				// If the total is 0, the section therefore stays empty.
				renderItems(liveItems);
				if (result != null && result.total > 0) {
					for (LiveDetail2 detail : result.dataList) {// 所有的直播和预告数据添加
						LiveSummary data = new LiveSummary();
						data.avatar = detail.hostavatar;// 主持人头像
						data.nickname = detail.hostnickname;
						data.onlinecount = detail.onlinecount;// 在线人数
						data.coverimgurl = detail.coverimgurl;// 直播间封面
						data.channelname = detail.channelname;
						data.zhiboid = detail.zhiboid;
						data.multitype = StringUtils2.toInt(detail.multitype);
						data.screentype = detail.screentype;
						data.columnid = detail.columnid;// 分类ID
						data.hostuserid = detail.hostuserid;// 主持人ID
						data.addperson = detail.addperson;// 直播间虚拟人数
						data.liveurl = detail.liveurl;
						// The start time is parsed as a millisecond timestamp, which renderItems
						// compares with System.currentTimeMillis.
						data.starttime = Long.parseLong(detail.starttime);
						// A livestatus of "2" becomes a live row (type 0) and "1" becomes an
						// upcoming row (type 2). Other values leave the type unset here.
						if ("2".equals(detail.livestatus)) {
							data.type = 0;
						} else if ("1".equals(detail.livestatus)) {
							data.type = 2;
						}
						liveItems.add(data);
					}
					if (liveItems.size() > 0) {

						renderItems(liveItems);
						adapter.setShowDivider(true);
					}
				}

			}
			loadLiveVodList();
		}
	}

	/**
	 * Rebuilds every header row from scratch: it clears the container and cancels all timers, then
	 * inflates one view per item. Type 0 gets the live layout with a viewer count. Every other
	 * type gets the announcement layout with a countdown and a reminder button.
	 */
	private void renderItems(ArrayList<LiveSummary> liveItems) {
		announceContainer.removeAllViews();
		for (CountDownTimer timer : countDownTimers) {
			if (timer != null) {
				timer.cancel();
			}
		}
		countDownTimers.clear();
		for (int i = 0; i < liveItems.size(); i++) {
			final LiveSummary item = liveItems.get(i);
			View itemView = null;
			if (item.type == 0) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.live_list_item_view, null);
				RelativeLayout live_container = (RelativeLayout) itemView
						.findViewById(R.id.rl_live_container);
				TextView tv_liveTitle = (TextView) itemView
						.findViewById(R.id.tv_liveTitle);
				TextView tv_onLineCount = (TextView) itemView
						.findViewById(R.id.tv_onLineCount);

				tv_liveTitle.setText(item.channelname);
				bindOnlineCount(tv_onLineCount, item.onlinecount, item.addperson);
			} else {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.live_announce_list_item_view, null);
				RelativeLayout rl_annouce_container = (RelativeLayout) itemView
						.findViewById(R.id.rl_annouce_container);
				TextView tv_AnnounceTitle = (TextView) itemView
						.findViewById(R.id.tv_AnnounceTitle);
				TextView tv_AnnounceTag = (TextView) itemView
						.findViewById(R.id.tv_AnnounceTag);
				TextView tv_DistanceTime = (TextView) itemView
						.findViewById(R.id.tv_DistanceTime);
				final TextView tv_startNotice = (TextView) itemView
						.findViewById(R.id.tv_startNotice);
				final RemindViewHolder holder = new RemindViewHolder();
				holder.tv_DistanceTime = tv_DistanceTime;
				holder.tv_startNotice = tv_startNotice;

				tv_AnnounceTitle.setText(item.channelname);
				tv_AnnounceTag.setVisibility(View.VISIBLE);
				// The remaining time is passed to formatMillis in whole seconds. For example, a
				// start 90,000 ms away is passed as 90.
				tv_DistanceTime
						.setText(AppUtils
								.formatMillis((Long.valueOf(item.starttime)
										- System.currentTimeMillis()) / 1000));// 距离开始时间显示
				highlightCountdown(tv_DistanceTime);

				// The busy flag is set before the query so that button clicks are ignored until
				// the query result clears it.
				if (BaseApplication.instance.getLoginUser() != null) {// 登陆状态才查询提醒状态
                    holder.isRemindAsyncTaskExecute = true;
					queryRemindState(item.zhiboid, holder);
				}

				// Only future start times get a running timer; a start time in the past keeps the
				// static text set above.
				if (Long.valueOf(item.starttime) > System.currentTimeMillis()) {
					startCountDown(item.zhiboid, item.starttime, holder);
				}

				tv_startNotice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (BaseApplication.instance.getLoginUser() != null) {// 已登录
							// The button's current text decides whether a click adds or removes
							// the reminder. Clicks during a running reminder task are dropped. A
							// user who is not logged in is sent to login with request code 100.
							if ("开播提醒".equals(tv_startNotice.getText())) {
								trackEvent("-提醒我-");
								if (!holder.isRemindAsyncTaskExecute) {
									addRemind(item.zhiboid, holder);// 添加提醒
								}
							} else {// 取消提醒
								trackEvent("-取消提醒-");
								if (!holder.isRemindAsyncTaskExecute) {
									removeRemind(item.zhiboid,holder);
								}
							}
						} else {
							LoginNavigator.startLoginForResult(context, 100);
						}
					}
				});

				// For example, a start 240,000 ms away is below 300,000, so the button shows
				// "即将开始" and becomes unclickable. A start time already in the past also falls
				// below the threshold.
				if (Long.valueOf(item.starttime) - System.currentTimeMillis() < remindThresholdMs) {// 距开播不足5分钟就显示"即将开始"
					setRemindButton(item.zhiboid, true,holder);
				} else {
					setRemindButton(item.zhiboid, false,holder);
				}
			}
			// Tapping anywhere on the row opens the broadcast through the same mapping as the
			// replay list.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openLive(item);
				}
			});
			announceContainer.addView(itemView);
		}
	}

	/**
	 * 绑定在线人数
	 */
	private void bindOnlineCount(TextView tv_onLineCount, long onlinecount, int addperson) {
		if (tv_onLineCount == null) {
			return;
		}
		tv_onLineCount.setVisibility(View.GONE);
		if (onlineRules != null && onlineRules.size() > 0) {
			for (int i = 0; i < onlineRules.size(); i++) {
				ConcurrenceRule rule = onlineRules.get(i);
				try {
					int low = Integer.parseInt(rule.concurrenceLow);
					int high = Integer.parseInt(rule.concurrenceUpper);
					int multiple = Integer.parseInt(rule.concurrenceMultiple);
					int base = Integer.parseInt(rule.concurrenceBase);
					if (onlinecount >= low && onlinecount < high) {
						long value = onlinecount * multiple + base + addperson;// 按规则计算出来的总量
						if (value > 0) {
							tv_onLineCount.setVisibility(View.VISIBLE);
							tv_onLineCount.setText(String.valueOf(value)
									+ "观看");
						}else{
							tv_onLineCount.setVisibility(View.VISIBLE);
						}
						break;
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		} else {
			tv_onLineCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives the whole countdown text a base colour, then makes the number runs before the markers
	 * 天, 时, 分 and 秒 bold, 17 dp and a highlight colour. For a text like "1天2时3分4秒", the styled
	 * ranges are [0,1), [2,3), [4,5) and [6,7). It has to be reapplied after every setText,
	 * because plain text carries no spans.
	 */
	private void highlightCountdown(TextView countdown) {
		String temp = countdown.getText().toString();
		SpannableStringBuilder bulider = new SpannableStringBuilder(temp);
		// set color
		bulider.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff999999")), 0,
				temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// color no-highlight

		// set day bold
		bulider.setSpan(new StyleSpan(Typeface.BOLD), 0, temp.indexOf("天"),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		bulider.setSpan(
				new AbsoluteSizeSpan(17, true),
				0,
				temp.indexOf("天")
						, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// absolutesize
		bulider.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff479df8")),
				0,
				temp.indexOf("天"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// color-highlight
		// set hour bold
		bulider.setSpan(
				new StyleSpan(Typeface.BOLD),
				temp.indexOf("天") + "天".length(), temp.indexOf("时"),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		bulider.setSpan(
				new AbsoluteSizeSpan(17, true),
				temp.indexOf("天") + "天".length(),
				temp.indexOf("时"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// absolutesize
		bulider.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff479df8")),
				temp.indexOf("天") + "天".length(),
				temp.indexOf("时"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// color-highlight
		// set minute bold
		bulider.setSpan(
				new StyleSpan(Typeface.BOLD),
				temp.indexOf("时") + "时".length(), temp.indexOf("分"),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		bulider.setSpan(
				new AbsoluteSizeSpan(17, true),
				temp.indexOf("时") + "时".length(),
				temp.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// absolutesize
		bulider.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff479df8")),
				temp.indexOf("时") + "时".length(),
				temp.indexOf("分"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// color-highlight
		// set second bold
		bulider.setSpan(
				new StyleSpan(Typeface.BOLD),
				temp.indexOf("分") + "分".length(), temp.indexOf("秒"),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		bulider.setSpan(
				new AbsoluteSizeSpan(17, true),
				temp.indexOf("分") + "分".length(),
				temp.indexOf("秒"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// absolutesize
		bulider.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff479df8")),
				temp.indexOf("分") + "分".length(),
				temp.indexOf("秒"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// color-highlight

		countdown.setText(bulider);

	}

	/**
	 * Holds the timers for the rows currently shown. It is emptied by renderItems, onDestroy and
	 * any timer's onFinish.
	 */
	private List<CountDownTimer> countDownTimers = new ArrayList<CountDownTimer>();

	/**
	 * The duration is measured from now to the start time, with one tick per second. Each timer is
	 * registered so it can be cancelled when rows are rebuilt.
	 */
	private void startCountDown(final String zhiboId, final long startTime,
			final RemindViewHolder holder) {
		LogUtils.logDebug("devtag", "createFocusCountDownTimer");
		CountDownTimer countDown = new CountDownTimer(Long.valueOf(startTime)
				- System.currentTimeMillis(), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The button is switched to "即将开始" once, the first time the remaining time drops
				// below the threshold. The label check keeps the switch from repeating on later
				// ticks.
				if (millisUntilFinished >= 0) {
					// 判断是否需要重置为"即将开始"
					if (millisUntilFinished < remindThresholdMs
							&& !"即将开始".equals(holder.tv_startNotice.getText()
									.toString())) {
						setRemindButton(zhiboId, true,holder);
					}
					holder.tv_DistanceTime
							.setText(AppUtils.formatMillis(millisUntilFinished / 1000));
					highlightCountdown(holder.tv_DistanceTime);
				}

			}

			// One finished countdown cancels the timers of all rows and reloads the live list. The
			// reload re-renders every row with fresh statuses and new timers.
			@Override
			public void onFinish() {
				// 时间结束时移除countdowntimer，刷新界面
				if (countDownTimers.size() > 0) {
					for (CountDownTimer t : countDownTimers) {
						if (t != null) {
							t.cancel();
						}
					}
					countDownTimers.clear();
				}

				loadLiveList();// 重新请求数据
			}
		};
		countDown.start();
		countDownTimers.add(countDown);
	}

	public void trackEvent(String label) {
		FUTAnalytics.trackEvent(label, null);
	}

	/**
	 * 300,000 ms is 5 × 60 × 1000, that is, five minutes.
	 */
	private int remindThresholdMs = 300000;// 距计划播出时间5分钟以内显示"即将开始"

	/**
	 * Runs in the background for each upcoming row. The holder ties the result back to that row's
	 * views.
	 */
	private void queryRemindState(String zhiboId, final RemindViewHolder holder) {
		QueryRemindTask task = new QueryRemindTask(zhiboId, holder);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private class QueryRemindTask extends
	AsyncTask<String, Void, CommentListResponse> {// 查询是否有提醒

		private String zhiboId;
		private RemindViewHolder holder;
		public QueryRemindTask(String zhiboId,RemindViewHolder holder) {
			super();
			this.zhiboId = zhiboId;
			this.holder = holder;
		}

		@Override
		protected CommentListResponse doInBackground(String... params) {
			return request(params);
		}
		
		protected void onPostExecute(CommentListResponse result) {
			handleResult(result);
		};

		protected CommentListResponse request(String... params) {
			try {
				// 查询提醒列表
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "GetUserFocusList");
				request.put("userid", BaseApplication.instance.getLoginUser().userid);
				request.put("zhiboid", zhiboId);
				request.put("service", "FangAppAndroid");
				return HttpUtils.requestObject(request, CommentListResponse.class,
						"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The label changes to "取消提醒" only when some entry matches both the logged-in user and
		 * this broadcast; otherwise it stays as it was. The busy flag is cleared on success and on
		 * failure alike, so the button becomes usable again.
		 */
		protected void handleResult(CommentListResponse result) {
			super.onPostExecute(result);
			if (result != null && result.code.equals("000000")) {// 请求成功
				if (result!=null && result.dataList != null && result.dataList.size() > 0) {
					for (CommentListResponse.CommentItem item : result.dataList) {
						if (item.userid.equals(BaseApplication.instance.getLoginUser().userid) && item.zhiboid.equals(zhiboId)) {
							holder.tv_startNotice.setText("取消提醒");
						} 
					}
					
				}
			}
			holder.isRemindAsyncTaskExecute = false;
		}
		
	}
	
	private void addRemind(String zhiboId,RemindViewHolder holder) {// 设置提醒
		holder.isRemindAsyncTaskExecute = true;
		AddRemindTask task = new AddRemindTask(zhiboId, holder);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private class AddRemindTask extends
	AsyncTask<Void, Void, LiveForeshowResponse> {// 设置提醒
		
		private String zhiboId;
		private RemindViewHolder holder;
		public AddRemindTask(String zhiboId,RemindViewHolder holder) {
			super();
			this.zhiboId = zhiboId;
			this.holder = holder;
		}
		
		/**
		 * A single progress dialog is created lazily and shared by the add and cancel tasks. Each
		 * task shows it before its request and dismisses it when handling the result.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog==null){
				progressDialog = DialogUtils.showProcessDialog(context);
			}
			progressDialog.show();

		}
		
		@Override
		protected LiveForeshowResponse doInBackground(Void... params) {
			return request(params);
		}
		
		protected void onPostExecute(LiveForeshowResponse result) {
			handleResult(result);
		};
		
		protected LiveForeshowResponse request(Void... params) {
			try {
				// 添加提醒
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "CreateUserFocus");
				request.put("userid", BaseApplication.instance.getLoginUser().userid);
				request.put("username", BaseApplication.instance.getLoginUser().username);
				request.put("zhiboid", zhiboId);
				request.put("service", "FangAppAndroid");
				return HttpUtils.requestObject(request, LiveForeshowResponse.class,
						"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * On success the label flips to "取消提醒", so the next click cancels the reminder. On failure
		 * the label is left unchanged and an error toast is shown.
		 */
		protected void handleResult(LiveForeshowResponse result) {
			super.onPostExecute(result);
			if (result != null && result.code.equals("000000")) {// 请求成功
				ToastUtil2.showToastShort(context, "添加提醒成功");
				holder.tv_startNotice.setText("取消提醒");
			} else {// 请求失败
				AppUtils.showToast(context, "添加提醒失败,请稍后重试");
			}
			holder.isRemindAsyncTaskExecute = false;// 请求结束后标记完毕
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
		
	}
	
	private void removeRemind(String zhiboId,RemindViewHolder holder) {// 取消提醒
		holder.isRemindAsyncTaskExecute = true;
		CancelRemindTask task = new CancelRemindTask(zhiboId, holder);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private class CancelRemindTask extends
	AsyncTask<Void, Void, LiveForeshowResponse> {// 取消提醒

		private String zhiboId;
		private RemindViewHolder holder;
		public CancelRemindTask(String zhiboId,RemindViewHolder holder) {
			super();
			this.zhiboId = zhiboId;
			this.holder = holder;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog==null){
				progressDialog = DialogUtils.showProcessDialog(context);
			}
			progressDialog.show();

		}
		
		@Override
		protected LiveForeshowResponse doInBackground(Void... params) {
			return request(params);
		}

		protected void onPostExecute(LiveForeshowResponse result) {
			handleResult(result);
		};

		protected LiveForeshowResponse request(Void... params) {
			try {
				// 取消提醒
				Map<String, String> request = new HashMap<String, String>();
				request.put("messagename", "DeleteUserFocus");
				request.put("userid", BaseApplication.instance.getLoginUser().userid);
				request.put("zhiboid",zhiboId);
				request.put("service", "FangAppAndroid");
				return HttpUtils.requestObject(request, LiveForeshowResponse.class,
						"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * On success the label returns to "开播提醒", so the next click adds a reminder again. The
		 * busy flag is cleared whatever the outcome.
		 */
		protected void handleResult(LiveForeshowResponse result) {
			super.onPostExecute(result);
			if (result != null && result.code.equals("000000")) {// 请求成功
				ToastUtil2.showToastShort(context, "取消提醒成功");
				holder.tv_startNotice.setText("开播提醒");
			} else {// 请求失败
				AppUtils.showToast(context, "取消提醒失败,请稍后重试");
			}
			holder.isRemindAsyncTaskExecute = false;
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
		
	}

	/**
	 * Passing true locks the button and shows "即将开始". Passing false only makes the button
	 * clickable again and leaves its current label untouched.
	 */
	public void setRemindButton(String zhiboid, boolean over5min,RemindViewHolder holder) {
		if (over5min) {// 即将开始，按钮不可点击
			holder.tv_startNotice.setClickable(false);
			holder.tv_startNotice.setText("即将开始");
		} else {// 五分钟之外，按钮可以点击
			holder.tv_startNotice.setClickable(true);
		}

	}
	
}
