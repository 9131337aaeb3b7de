/*
 * Base fragment offering a centered short toast and a list footer view that switches between a
 * more-text label and a loading indicator.
 */
package com.pelmetro.livevideo.fragments;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalnelia.app.R;

public class BaseFragment extends Fragment {
	protected View rootView;
	private TextView moreText;
	private LinearLayout loadingLayout;
	
	public void showToast(String msg){
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Must run before showLoading, showMoreButton or showLoadFailed, which use the views found
	 * here; it replaces rootView with the footer, inflated without a parent.
	 */
	protected void initLoadMoreView(){
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.zb_listview_more, null);
		moreText = (TextView) rootView.findViewById(R.id.tv_more);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		moreText.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	protected void showLoading(){
		moreText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	protected void showMoreButton(){
		moreText.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		// Footer labels: view more, and load failed with a prompt to swipe up and reload.
		moreText.setText("查看更多");
	}
	
	protected void showLoadFailed(){
		moreText.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		moreText.setText("加载失败，上滑重新加载");
	}
}
