/*
 * Shows one user's fans or followed users as a paged list, choosing between them from the
 * arguments given to newInstance. loadData asks for 20-row windows keyed by pageIndex, appends the
 * rows, and stops load-more once the row count reaches the server total. The progress view covers
 * loading, empty and error states. updateFollowState, extractItem and addItemAtTop let other
 * screens keep this list in step with follow changes. Unfollowing in the follow list moves a row
 * into pendingItems, where extractItem can take it back out.
 */
package com.zalnelia.app.activity.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.model.FollowRecord;
import com.zalnelia.app.adapter.BaseAnchorListAdapter;
import com.zalnelia.app.adapter.BaseViewHolder;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.model.FollowListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的 Fragment 用
 */
public class FollowOrFansListFragment extends FollowOrFansBaseFragment {

	private boolean isFansList;
	private String userId;
	/**
	 * Index of the next page to request. It only advances after a non-empty reply, and while it is
	 * 0 the full loading view is used.
	 */
	protected int pageIndex = 0;
	private ItemAdapter adapter;
	private List<FollowListResponse.FollowItem> items;
	/** 我的关注 列表中删除的item可能需要放回去。 */
	private List<FollowListResponse.FollowItem> pendingItems;
	/**
	 * Server-reported total, compared with items.size() to decide when paging stops.
	 */
	private int totalCount;

	public static FollowOrFansListFragment newInstance(String userId, boolean isFans) {
		FollowOrFansListFragment fragment = new FollowOrFansListFragment();
		Bundle arg = new Bundle();
		// These keys must match the ones loadArguments reads.
		arg.putString("userId", userId);
		arg.putBoolean("isFansList", isFans);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected void loadArguments() {
		Bundle arg = getArguments();
		if (arg != null) {
			userId = arg.getString("userId");
			isFansList = arg.getBoolean("isFansList");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The lists exist only from here on, so the public methods check items for null to cover
		// calls made before initViews.
		items = new ArrayList<>();
		pendingItems = new ArrayList<>();
		// The adapter keeps the same list reference, so any change to items shows after a notify
		// call.
		adapter = new ItemAdapter(context, items);
		recyclerView.setAdapter(adapter);
	}

	private void appendItems(List<FollowListResponse.FollowItem> newItems) {
		if (newItems == null || newItems.size() == 0) {
			return;
		}
		// Example: with 20 rows held and 20 arriving, rows 20 to 39 are reported as inserted.
		int start = this.items.size();
		this.items.addAll(newItems);
		adapter.notifyItemRangeInserted(start, newItems.size());
	}

	@Override
	protected void loadData() {
		if (pageIndex == 0) {
			// Only the first page replaces the screen with the loading view; later pages use the
			// list footer.
			progressView.showLoadingAgain();
		}

		HashMap<String, String> map = new HashMap<>();
		if (isFansList) {
			map.put("messagename", "live_getfansList");
		} else {
			map.put("messagename", "live_getfollowList");
		}
		// Example: pageIndex 2 sends from 40 and to 60.
		map.put("from", String.valueOf(pageIndex * 20));
		map.put("to", String.valueOf((pageIndex + 1) * 20));
		map.put("userid", userId);
		map.put("city", AppConfig2.currentCity);
		HttpUtils.getInstance().getObject(map, FollowListResponse.class, new ResponseCallback<FollowListResponse>() {
			@Override
			public void onSuccess(FollowListResponse data) {
				if (data != null
					&& data.item != null
					&& data.item.size() > 0) {

					progressView.hide();
					// If page 0 loads while rows are already present, they are dropped so the
					// first page replaces them rather than following them.
					if (items.size() > 0 && pageIndex == 0) {
						items.clear();
						adapter.notifyDataSetChanged();
					}
					appendItems(data.item);
					totalCount = data.total;

					if (pageIndex > 0) {
						recyclerView.loadMoreComplete(true);
					}
					// Example: total 35. Page 0 leaves 20 rows, fewer than 35. Page 1 brings the
					// count to 35, which triggers setNoMore. If page 0 already covers the total,
					// setNoMoreNoDiXian is used instead.
					if (items.size() >= totalCount) {
						if (pageIndex == 0) {
							recyclerView.setNoMoreNoDiXian(true);
						} else {
							recyclerView.setNoMore(true);
						}
					}
					pageIndex++;
				} else {
					// A null or empty reply shows the empty state only on the first page; later
					// pages leave the list as it is.
					if (pageIndex == 0) {
						showEmptyView();
					}
				}
			}

			@Override
			public void onStart() {
				// With rows on screen, the load-more footer is ended with false. With none, the
				// network-error view is shown, and its retry click calls loadData.
				if (items.size() > 0) {
					recyclerView.loadMoreComplete(false);
				} else {
					progressView.showNetworkError();
				}
			}
		});
	}

	public void showEmptyView() {
		if (isFansList) {
			progressView.showEmptyState(R.drawable.img_nodata, "您还没有粉丝", "赶紧发布作品吸引更多小伙伴关注");
		} else {
			progressView.showEmptyState(R.drawable.img_nodata, "您还没有关注任何人", "赶快去关注感兴趣的小伙伴吧");
		}
	}

	/**
	 * 粉丝列表中关注了用户，从这个列表中取出取关时的数据。
	 */
	public FollowListResponse.FollowItem extractItem(String bid) {
		if (items == null) {
			return null;
		}
		// In the fans list, the row whose Source is bid is copied with Source and Destination
		// swapped, and the list itself is not changed.
		if (isFansList) {
			for (FollowListResponse.FollowItem item : items) {
				if (bid.equals(item.Source)) {
					FollowListResponse.FollowItem itemClone = new FollowListResponse.FollowItem();
					itemClone.Source = item.Destination;
					itemClone.Destination = item.Source;
					itemClone.nickname = item.nickname;
					itemClone.username = item.username;
					itemClone.photo = item.photo;
					itemClone.userdescription = item.userdescription;
					return itemClone;
				}
			}
			return null;
		} else {
			// In the follow list, the match is removed from pendingItems by Destination, so each
			// unfollowed row can be taken out only once.
			int pos = -1;
			for (int i = 0; i < pendingItems.size(); i++) {
				if (bid.equals(pendingItems.get(i).Destination)) {
					pos = i;
					break;
				}
			}
			if (pos < 0 || pos >= pendingItems.size()) {
				return null;
			}
			return pendingItems.remove(pos);
		}
	}

	/**
	 * 更新关注状态
	 * @param bid 求关注/取关的主播bid。
	 * @param isFollow true 表示关注；false 表示 取关。
	 */
	public void updateFollowState(String bid, boolean isFollow) {
		if (items == null) {
			return;
		}
		// In the fans list, the row stays. Only the source of the record from adaptToFollowView is
		// set to the logged-in user id, or cleared on unfollow.
		if (isFansList) {
			for (FollowListResponse.FollowItem item : items) {
				if (!bid.equals(item.Source)) {
					continue;
				}
				FollowRecord record = item.adaptToFollowView();
				if (isFollow) {
					record.source = ZalneLiaApp.getSelf().getLoginUser().userid;
				} else {
					record.source = "";
				}
				break;
			}
			adapter.notifyDataSetChanged();
		} else {
			// In the follow list, only unfollow acts; a true isFollow changes nothing here.
			if (!isFollow) {
				int pos = -1; // 删除这个item
				for (int i = 0; i < items.size(); i++) {
					if (bid.equals(items.get(i).Destination)) {
						pos = i;
						break;
					}
				}
				if (pos < 0 || pos >= items.size()) {
					return;
				}
				FollowListResponse.FollowItem removedItem = items.remove(pos);
				// Checking Destination keeps pendingItems to one entry per unfollowed user.
				boolean added = false;
				for (FollowListResponse.FollowItem follow : pendingItems) {
					if (follow.Destination.equals(removedItem.Destination)) {
						added = true;
						break;
					}
				}
				if (!added) {
					pendingItems.add(removedItem);
				}
				adapter.notifyDataSetChanged();

				// When the last row goes, the progress view is shown again with the empty state.
				if (items.size() == 0) {
					progressView.setVisibility(View.VISIBLE);
					showEmptyView();
				}
			}
		}
	}

	/**
	 * 把关注的人添加到列表最上面。
	 */
	public void addItemAtTop(FollowListResponse.FollowItem item) {
		if (items == null || item == null) {
			return;
		}
		items.add(0, item);
		adapter.notifyDataSetChanged();
		// The progress view is hidden in case the empty state was covering the list.
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Wraps BaseAnchorListAdapter's holder creation and binding, and reads the outer isFansList to
	 * pick the holder kind by string.
	 */
	class ItemAdapter extends BaseAnchorListAdapter {

		private Context context;
		private List<FollowListResponse.FollowItem> itemList;

		public ItemAdapter(Context context, List<FollowListResponse.FollowItem> itemList) {
			this.context = context;
			this.itemList = itemList;
		}

		@NonNull
		public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
			// The view type passed on is always 0, and the list kind is told apart by the string.
			return createViewHolder(context, parent, 0,
					isFansList ? "FansList" : "FollowList");
		}

		public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
			holder.bindData(itemList.get(position), position);
		}

		@Override
		public int getItemCount() {
			return itemList.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindItemViewHolder((BaseViewHolder) holder, position);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}
	}
}
