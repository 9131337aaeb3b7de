/*
 * Base fragment that builds a load-more list footer, inflated with no parent, showing its text and
 * hiding its loading row; getActivity() must be non-null, so call setMoreView only while attached.
 */
package com.zalnelia.app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnelia.app.R;

public class BaseFragment extends Fragment {

	protected View moreView;
	private TextView tvMore;
	private LinearLayout llLoading;

	protected void setMoreView() {
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_more,
				null);
		tvMore = (TextView) moreView.findViewById(R.id.tv_more);
		llLoading = (LinearLayout) moreView.findViewById(R.id.ll_loading);
		tvMore.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
	}
}
