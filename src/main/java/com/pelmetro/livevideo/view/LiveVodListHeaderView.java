/*
 * Builds a list header with a service-support line, the newest text notice and a banner pager, all
 * filled from one HTTP request. init inflates the layout and wires the clicks. setData stores city
 * and groupId, then calls getHostNoticelist. That request's callback fills noticeList and
 * latestNotice, and the click listener reads both later. Tapping the notice text opens the browser
 * activity named by Constants2.browserActivity with the notice link, and tapping the more area
 * opens NoticeListActivity with the whole list. Both taps do nothing until a response has filled
 * those fields.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.activity.NoticeListActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.http.HttpClient2.HttpCallback;
import com.pelmetro.livevideo.model.BannerData;
import com.pelmetro.livevideo.model.BannerItem;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * listheader view
 */
public class LiveVodListHeaderView extends LinearLayout {
	Context context;
	View rootView;
	LiveADViewPager adViewPager;
	TextView serviceText;
	TextView noticeText;
	RelativeLayout serviceLayout;
	RelativeLayout noticeLayout;
	RelativeLayout noticePicLayout;
	LinearLayout moreLayout;
	List<BannerItem> noticeList;
	BannerItem latestNotice;
	private int screenWidth;
	String city;
	String groupId;

	public LiveVodListHeaderView(Context context) {
		super(context);
		init(context);
	}

	public LiveVodListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveVodListHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		// Screen width in pixels, kept so the response callback can size the banner pager.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Inflated without a parent, so the layout's root params are dropped; addView at the end
		// of init attaches it to this LinearLayout.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.zb_view_livevodlistheader, null);
		serviceLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_service);
		serviceText = (TextView) rootView.findViewById(R.id.tv_service);
		noticeText = (TextView) rootView.findViewById(R.id.tv_noticetxt);
		noticeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_notice);
		noticePicLayout = (RelativeLayout) rootView.findViewById(R.id.rl_noticepic);
		adViewPager = (LiveADViewPager) rootView.findViewById(R.id.zb_viewpager);
		moreLayout=(LinearLayout)rootView.findViewById(R.id.ll_more);
		// Listeners are bound before any data arrives; the handler checks its data for null, so
		// early taps do nothing.
		bindClickListeners();
		addView(rootView);
	}

	private void bindClickListeners() {
		noticeText.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.tv_noticetxt == id) {
				// Opens only when the last response gave a first notice with a non-empty link,
				// passed on in the wapurl extra.
				if (latestNotice != null && !CommonUtils.isEmpty(latestNotice.link)) {
					Intent startH5Activity = new Intent().setClassName(context, Constants2.browserActivity);
					startH5Activity.putExtra("wapurl", latestNotice.link);
					context.startActivity(startH5Activity);
				}
			} else if (R.id.ll_more == id) {
				// The list goes in as a Serializable extra, so its runtime List type must
				// implement Serializable or the cast throws; a missing or empty list does nothing.
				if (noticeList != null && noticeList.size() > 0) {
					Intent  startIntent = new Intent(context, NoticeListActivity.class);
					startIntent.putExtra("noticelist", (Serializable)noticeList);
					context.startActivity(startIntent);
				}
			}
		}
	};

	public void setData(String city, String groupId) {
		this.city = city;
		this.groupId = groupId;
		// The support text comes from a shared static value; when it is empty the service row
		// keeps whatever visibility the layout gave it, since nothing here hides it.
		if (!CommonUtils.isEmpty(Constants2.serviceSupportText)) {
			serviceLayout.setVisibility(View.VISIBLE);
			serviceText.setText(Constants2.serviceSupportText);
		}
		// Each call starts a new request, and every response overwrites the same fields, so the
		// last response to arrive decides what is shown.
		getHostNoticelist();
	}

	private void getHostNoticelist() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "getHostNoticelist");
		params.put("service", "CompAppAndroid");
		params.put("city", city);
		params.put("groupId", groupId);
		HttpClient2.getInstance().getWithClass("txylive",
				params, BannerData.class,
				new HttpCallback() {

					@Override
					public void onSuccess(Object result) {
						BannerData banner = (BannerData) result;
						if (banner != null) {
							// Clears the previous notice first, so a response without a usable
							// first entry leaves the notice row hidden.
							latestNotice = null;
							noticeText.setText("");
							noticeLayout.setVisibility(View.GONE);
							// noticeList is replaced only by a non-empty list, so otherwise the
							// more button keeps the list from an earlier response.
							if (banner.txtData != null && banner.txtData.size() > 0) {
								noticeList=banner.txtData;
								// Only the first entry is shown, and only if its content is
								// non-empty.
								if (banner.txtData.get(0) != null
										&& !CommonUtils
												.isEmpty(banner.txtData.get(0).content)) {
									latestNotice=banner.txtData.get(0);
									noticeLayout.setVisibility(View.VISIBLE);
									noticeText.setText(banner.txtData.get(0).content);
								}
							}
							// Falls back to a width-to-height ratio of 3.04 when the proportion is
							// empty or not numeric.
							if (CommonUtils.isEmpty(banner.proportion)
									|| !CommonUtils.isDouble(banner.proportion)) {
								banner.proportion = "3.04";
							}
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adViewPager
									.getLayoutParams();
							// Example: with a 1080 px screen and dpToPx giving 60 px for 20 dp,
							// width is 1020 and height is (int)(1020 / 3.04) = 335.
							params.width = screenWidth
									- CommonUtils.dpToPx(context, 20.0F);
							params.height = (int) (params.width / Double
									.parseDouble(banner.proportion));
							adViewPager.setLayoutParams(params);
							// The banner area is shown only when there is picture data, but the
							// pager size above is set either way.
							if (banner.picData != null && banner.picData.size() > 0) {
								noticePicLayout.setVisibility(View.VISIBLE);
								adViewPager.setAdData(banner.picData);
							}
						}
					}

					@Override
					public void onFailure2() {
					}
				});
	}

	
}
