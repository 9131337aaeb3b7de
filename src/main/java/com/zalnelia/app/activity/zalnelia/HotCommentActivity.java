/*
 * Shows one of two lists picked by the "flag" extra: paged likes for "hot" or a single-request
 * comment list for "comment", in a one-column staggered RecyclerView. For likes, the scroll
 * listener records whether the bottom was reached on a downward scroll, and when scrolling goes
 * idle there with more pages and no load in flight it calls loadLikes for the next page. The like
 * response appends to likeItems and the adapter, then decides hasMore from total against pageSize
 * times page. The flags page, hasMore, reachBottom and isLoadingMore are shared between the scroll
 * listener, the loaders and the footer helpers. Tapping the ProgressView while its empty layout is
 * visible calls refresh, which resets paging and reloads.
 */
package com.zalnelia.app.activity.zalnelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.zalnelia.entity.HotCommentInfo;
import com.zalnelia.app.activity.zalnelia.entity.LikeEntity;
import com.zalnelia.app.activity.zalnelia.entity.LikeListResponse;
import com.zalnelia.app.adapter.CommentAdapter;
import com.zalnelia.app.adapter.ZanAdapter;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.view.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotCommentActivity extends BaseActivity {

	private RecyclerView recyclerView;

	private CommentAdapter commentAdapter;

	private ZanAdapter zanAdapter;

	private final String TAG = HotCommentActivity.class.getSimpleName();

	private StaggeredGridLayoutManager layoutManager;

	private UserInfo userInfo;

	/**
	 * One-based page number for the next like request; it advances only after a successful page
	 * that leaves more items.
	 */
	private int page = 1;

	private int pageSize = 20;

	private View footView;

	private TextView footText;

	private ProgressBar footProgress;

	/**
	 * Updated only on downward scrolls, so an upward scroll keeps the previous value.
	 */
	private boolean reachBottom = false;

	private boolean hasMore = false;

	/**
	 * Set for requests after page 1 and cleared by the success and failure paths, so only one
	 * load-more request runs at a time.
	 */
	private boolean isLoadingMore = false;

	private boolean isRefreshing = false;

	private ProgressView progressView;

	private int total = 0;

	/**
	 * All likes loaded so far; later pages are appended, and page 1 or a refresh clears it.
	 */
	private List<LikeEntity> likeItems = new ArrayList<>();
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_hot_comment, LAYOUT_TYPE_HEADER_PROGRESS);
		flag = getIntent().getStringExtra("flag");
		LogUtils.logDebug(TAG, "onCreate flag:" + flag);
		// Any other flag value leaves the header unset, and initData then loads nothing.
		if ("hot".equals(flag)) {
			setHeaderBar("点赞");
		} else if ("comment".equals(flag)) {
			setHeaderBar("评论");
		}
		initViews();
		setListeners();
		initData();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		progressView = (ProgressView) findViewById(R.id.view_progress);
		// 初始化尾部加载进度条控件
		footView = LayoutInflater.from(HotCommentActivity.this).inflate(R.layout.foot_more, null);
		footProgress = (ProgressBar) footView.findViewById(R.id.progressBar_foot);
		footText = (TextView) footView.findViewById(R.id.tv_more_text);
		// Scroll-driven paging applies only to the likes list; comments arrive in a single
		// request.
		if ("hot".equals(flag)) {
			// 添加RecyclerView滚动事件，实现加载更多
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					int firstPosition[] = new int[2];
					layoutManager.findFirstCompletelyVisibleItemPositions(firstPosition);
					// 滚动停止且回到顶部时重新分配span
					if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstPosition[0] == 1 || firstPosition[1] == 1)) {
						layoutManager.invalidateSpanAssignments();
					}
					LogUtils.logDebug(TAG,
							"onScrollStateChanged " + newState + "  reachBottom:" + reachBottom + "  hasmore:" + hasMore + "  isLoadingMoreData:" + isLoadingMore);
					if (newState == RecyclerView.SCROLL_STATE_IDLE && reachBottom && hasMore && !isLoadingMore) {
						LogUtils.logDebug(TAG, "onScrollStateChanged === ");
						loadLikes();
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					int firstVisibleItem;
					int[] position = new int[2];
					firstVisibleItem = layoutManager.findFirstVisibleItemPositions(position)[0];
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					// Example: 8 visible children starting at position 12 out of 20 items gives 20
					// >= 20, so reachBottom becomes true.
					if (dy > 0) //check for scroll down
					{
						if (visibleItemCount + firstVisibleItem >= totalItemCount) {
							reachBottom = true;
						} else {
							reachBottom = false;
						}
					}
				}
			});
		}

	}

	private void setListeners() {
		progressView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			// Reloads only when the empty layout is showing, so taps during normal display do
			// nothing.
			if (i == R.id.view_progress) {
				if (progressView.noDataLayout.getVisibility() == View.VISIBLE) {
					refresh();
				}

			}
		}
	};


	private void initData() {
		// The logged-in user's userid is sent by both loaders, so this must run before either
		// request.
		userInfo = mApp.getLoginUser();
		if ("hot".equals(flag)) {
			zanAdapter = new ZanAdapter(mContext);
			recyclerView.setAdapter(zanAdapter);
			loadLikes();
		} else if ("comment".equals(flag)) {
			commentAdapter = new CommentAdapter(mContext);
			recyclerView.setAdapter(commentAdapter);
			loadComments();
		}

	}

	public void refresh() {
		if (recyclerView == null) {
			return;
		}
		recyclerView.scrollToPosition(0);
		// Resets all paging flags so the next like response is treated as a fresh first page.
		page = 1;
		reachBottom = false;
		hasMore = false;
		isLoadingMore = false;
		isRefreshing = false;
		if ("hot".equals(flag)) {
			likeItems.clear();
			loadLikes();
		} else if ("comment".equals(flag)) {
			loadComments();
		}

	}

	private void loadComments() {

		HashMap<String, String> map = new HashMap<>();
		// Comments come in one request without page parameters, so no load-more state is involved.
		map.put("messagename", "myhome_CommentList");
		map.put("user_id", userInfo.userid);
		HttpUtils.getInstance().getObject(map, HotCommentInfo.class, new ResponseCallback<HotCommentInfo>() {
			@Override
			public void onStart() {
				LogUtils.logDebug(TAG, "Comment onReqFailed ");
				progressView.setVisibility(View.GONE);
				toast("网络连接失败，请稍后再试");
			}

			@Override
			public void onSuccess(HotCommentInfo data) {
				LogUtils.logDebug(TAG, "Comment onReqSuccess ");
				if (data != null) {
					LogUtils.logDebug(TAG, "Comment onReqSuccess " + data.code);
					// The comment endpoint reports success as code "100", while the like endpoint
					// below uses "1".
					if ("100".equals(data.code)) {
						if (data.data != null && data.data.list.size() > 0) {
							LogUtils.logDebug(TAG, "Comment onReqSuccess a");
							progressView.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
							commentAdapter.refreshDatas(0, data.data.list.size(), data.data.list);

						} else {
							LogUtils.logDebug(TAG, "Comment onReqSuccess b");
							showCommentEmpty();
						}
					} else {
						LogUtils.logDebug(TAG, "Comment onReqSuccess c");
						showCommentEmpty();
					}
				} else {
					LogUtils.logDebug(TAG, "Comment onReqSuccess d");
					showCommentEmpty();
				}
			}
		});
	}

	private void loadLikes() {
		// A first-page load that is not a refresh hides the list until data arrives; later pages
		// show the footer spinner instead.
		if (page == 1 && !isRefreshing) {
			recyclerView.setVisibility(View.GONE);
		} else if (page != 1) {
			isLoadingMore = true;
			showLoadingMore();
		}

		// map holds the message name, and params is serialised into a JSON string sent as
		// "requestVO".
		HashMap<String, String> params = new HashMap<>(), map = new HashMap<>();
		map.put("messagename", "shakingRoom_likedList");
		JSONObject object1 = new JSONObject();
		params.put("page", page + "");
		params.put("pagesize", pageSize + "");
		params.put("passportid", userInfo.userid);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				object1.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("requestVO", object1.toString());

		HttpUtils.getInstance().getObject(map, LikeListResponse.class, new ResponseCallback<LikeListResponse>() {
			@Override
			public void onStart() {
				LogUtils.logDebug(TAG, "Zan onReqFailed ");
				showLoadMoreFailed();
			}

			@Override
			public void onSuccess(LikeListResponse data) {
				LogUtils.logDebug(TAG, "Zan onReqSuccess ");
				isLoadingMore = false;

				if (data != null) {
					LogUtils.logDebug(TAG, "Zan onReqSuccess code:" + data.code);
					if ("1".equals(data.code)) {
						total = data.total;
						if (data.total > 0) {
							LogUtils.logDebug(TAG, "Zan onReqSuccess a");
							recyclerView.setVisibility(View.VISIBLE);
							progressView.setVisibility(View.GONE);
							if (page == 1) {
								likeItems.clear();
								likeItems.addAll(data.data);
								LogUtils.logDebug(TAG, "Zan onReqSuccess aa");
								zanAdapter.refreshComments(0, data.data.size(), data.data);
							} else {
								// The size before appending is the insertion position handed to
								// the adapter.
								int count = likeItems.size();
								likeItems.addAll(data.data);
								LogUtils.logDebug(TAG, "Zan onReqSuccess aaa");
								zanAdapter.addComments(count, data.data.size(), likeItems);
							}
							if (isRefreshing) {
								isRefreshing = false;
							}
							if (page != 1) {
								hideLoadingMore();
							}
							// Example with total 45 and pageSize 20: page 1 gives 45 > 20 and page
							// 2 gives 45 > 40, so both advance; page 3 gives 45 <= 60 and the
							// footer shows its end text.
							if (total <= pageSize * page) {
								hasMore = false;
								LogUtils.logDebug(TAG, "no more pages");
								HasGetAllData();
							} else {
								zanAdapter.addHeaderView(footView);
								LogUtils.logDebug(TAG, "more pages");
								hasMore = true;
								page++;
							}
						} else {
							LogUtils.logDebug(TAG, "Zan onReqSuccess b");
							handleEmptyLikes();
						}

					} else {
						LogUtils.logDebug(TAG, "Zan onReqSuccess c");
						handleEmptyLikes();
					}
				} else {
					LogUtils.logDebug(TAG, "Zan onReqSuccess d");
					handleEmptyLikes();
				}
				// Cleared on every outcome, so handleEmptyLikes above only returns early if the
				// flag was set outside this callback.
				isRefreshing = false;
			}
		});

	}

	/**
	 * An empty first page shows the empty state; a failed later page only changes the footer, and
	 * hasMore stays true, so the next idle scroll at the bottom retries the same page.
	 */
	private void handleEmptyLikes() {
		if (isRefreshing) {
			return;
		}
		if (page == 1) {
			if (likeItems.size() <= 0) {
				hasMore = false;
				LogUtils.logDebug(TAG, "Zan onReqSuccess bb");
				showLikeEmpty();
			}
		} else {
			LogUtils.logDebug(TAG, "Zan onReqSuccess bbb");
			showLoadMoreFailed();
		}
	}

	private void showLikeEmpty() {
		progressView.setVisibility(View.VISIBLE);
		progressView.showEmptyState(R.drawable.img_nodata, "还没有人点赞过", "快去发布新作品吧～");

	}

	private void showCommentEmpty() {
		progressView.setVisibility(View.VISIBLE);
		progressView.showEmptyState(R.drawable.img_nodata, "还没有人评论过", "快去发布新作品吧～");

	}

	@Override
	protected void HasGetAllData() {
		footProgress.setVisibility(View.GONE);
		footText.setText("我也是有底线的...");
	}

	private void showLoadingMore() {
		isLoadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText("加载中");
	}

	private void hideLoadingMore() {
		isLoadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(R.string.more);
	}

	/**
	 * Clearing isLoadingMore lets the scroll listener try the request again.
	 */
	private void showLoadMoreFailed() {
		isLoadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText("加载失败，上滑重新加载");
	}
}
