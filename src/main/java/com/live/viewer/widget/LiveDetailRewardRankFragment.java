/*
 * Hosts a reward ranking view for one live room: once the activity is created it finds the view,
 * reads the room id from the "zhiboid" argument and passes it on.
 */
package com.live.viewer.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;

public class LiveDetailRewardRankFragment extends BaseFragment {

	private LiveRewardRankView rewardRankView;
	private View rootView;
	private String liveId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.live_detail_reward_rank_fg, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		readArguments();
		refresh();
	}

	private void bindViews() {
		rewardRankView = (LiveRewardRankView) rootView
				.findViewById(R.id.randview);
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		liveId = arguments.getString("zhiboid");
	}

	/**
	 * Can be called again later; it does nothing while the id is null or empty. It must run after
	 * bindViews has set rewardRankView.
	 */
	public void refresh() {
		if (!StringUtils2.isNullOrEmpty(liveId)) {
			rewardRankView.setZhiboId(liveId);
		}
	}
}
