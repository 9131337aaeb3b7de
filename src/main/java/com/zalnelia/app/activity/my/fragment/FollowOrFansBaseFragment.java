/*
 * Lazy-loading base for a list screen. onCreateView inflates the layout, and onActivityCreated
 * then reads arguments, wires the recycler and progress views, and tries a first load. tryLoadData
 * calls the subclass's loadData only once, and only after the views exist and setUserVisibleHint
 * has reported the fragment as visible. That hint can arrive before or after the views are built,
 * so both paths go through tryLoadData. Later loads come from the list's load-more and the
 * progress view's retry click.
 */
package com.zalnelia.app.activity.my.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;

/**
 * 我的 Fragment 用
 */
public abstract class FollowOrFansBaseFragment extends BaseFragment {

	protected View rootView;
	protected XRecyclerView recyclerView;
	protected ProgressView progressView;
	/**
	 * Set true at the end of initViews, so it marks that the views exist, not that any data has
	 * arrived.
	 */
	protected boolean dataLoaded;
	protected boolean visibleToUser;
	/**
	 * Cleared by the first load, so later visibility changes never reload.
	 */
	protected boolean firstLoad = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_follow_or_fans_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be read before views are built, and views before tryLoadData, because
		// loadData uses both.
		loadArguments();
		initViews();
		tryLoadData();
	}

	abstract protected void loadArguments();

	protected void initViews() {
		recyclerView = rootView.findViewById(R.id.rv_data);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setItemAnimator(null);
		// Pull-to-refresh is off, so onRefresh stays empty and new rows only come from paging.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});

		progressView = rootView.findViewById(R.id.pv_loading);
		progressView.setOnRefreshLoadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		dataLoaded = true;
	}

	abstract protected void loadData();

	protected void tryLoadData() {
		// When the hint arrives before onActivityCreated, this returns early; onActivityCreated
		// retries once the views are ready.
		if (!dataLoaded || !visibleToUser) {
			return;
		}
		if (firstLoad) {
			firstLoad = false;
			loadData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (getUserVisibleHint()) {
			tryLoadData();
		}
	}
}
