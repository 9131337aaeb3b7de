/*
 * Hosts the screen shown before a broadcast. On creation it reads launch extras, wires two bottom
 * tabs and asks the txyhost service for the host's details. A StartLiveFragment is added to
 * rl_root only when the reply has code "000000" and applystatus "1". Any other reply, or a network
 * failure, shows a blocking dialog that ends the activity. Tab 2 lazily adds an
 * AppointmentFragment beside it; switchTab toggles which of the two is shown while updateTabStyle
 * restyles the tab bar. The activity also serves as the start fragment's BeautyPanelListener,
 * rotating the screen and hiding the tab bar on request.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.fragments.AppointmentFragment;
import com.pelmetro.livevideo.fragments.StartLiveFragment;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.StatusBarUtil;

import java.util.HashMap;

public class AppointmentFragmentActivity extends BaseFragmengActivity implements StartLiveFragment.BeautyPanelListener {
	//tab文字
	TextView tab1Text, tab2Text;
	//底部tab布局
	LinearLayout bottomLayout;
	View indicatorTv1, indicatorTv2;
	//初始位置
	private int currentTab = 1;

	//直播间类型
	private int liveType;
	//是否需要显示开播类型提示
	private boolean isShowScreenTypeTip;

	/**
	 * Created only on the first switch to tab 2, so it stays null until then; onBackPressed relies
	 * on that.
	 */
	AppointmentFragment appointmentFragment;
	/**
	 * Created only after a successful host-detail reply, so it stays null if that request fails.
	 */
	StartLiveFragment startLiveFragment;
	//主播信息
	public ApiResponse.UserProfile hostInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_appointmentfragment, 2);
		try {
			StatusBarUtil.clearLightStatusBar(this);
		} catch (Exception e) {
		}
		readIntentExtras();
		initViews();
		bindClickListeners();
		loadHostDetail();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void bindClickListeners() {
		tab1Text.setOnClickListener(tabClickListener);
		tab2Text.setOnClickListener(tabClickListener);
	}

	private void initViews() {
		bottomLayout = findViewById(R.id.ll_bottom);
		//切换页面的tab
		tab1Text = findViewById(R.id.tv1);
		tab2Text = findViewById(R.id.tv2);
		indicatorTv1 = findViewById(R.id.view_indicator_tv1);
		indicatorTv2 = findViewById(R.id.view_indicator_tv2);
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View click) {
			if (click.getId() == R.id.tv1) {
				switchTab(1);
			} else if (click.getId() == R.id.tv2) {
				switchTab(2);
			}
		}
	};

	public void switchTab(int tabIndex) {
		// Reselecting the current tab does nothing. Because currentTab starts at 1, the else
		// branch runs only after a switch to 2, so appointmentFragment exists whenever it is
		// hidden there.
		if (currentTab == tabIndex) return;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (2 == tabIndex) {
			// First visit to tab 2: the fragment is added once and afterwards only shown or
			// hidden, so its state survives tab switches.
			if (null == appointmentFragment) {
				appointmentFragment = new AppointmentFragment();
				appointmentFragment.setUserProfile(hostInfo);
				transaction.add(R.id.rl_root, appointmentFragment);
			}
			transaction.hide(startLiveFragment).show(appointmentFragment).commit();
			currentTab = 2;
			updateTabStyle(2);
		} else {
			transaction.hide(appointmentFragment).show(startLiveFragment).commit();
			currentTab = 1;
			updateTabStyle(1);
		}
	}

	/**
	 * Any value other than 1 applies the tab 2 style. Tab 1 gets the main colour, bold text, its
	 * indicator and a transparent bottom bar. Tab 2 gets the same colour, weight and indicator for
	 * itself and gives the bar a white background.
	 */
	public void updateTabStyle(int i) {
		if (1 == i) {//tab1字体加粗，tab2字体正常
			tab1Text.setTextColor(getResources().getColor(R.color.zb_main_color));
			tab2Text.setTextColor(getResources().getColor(R.color.zb_color_FFFFFF));
			indicatorTv1.setVisibility(View.VISIBLE);
			indicatorTv2.setVisibility(View.INVISIBLE);
			tab1Text.setTypeface(Typeface.DEFAULT_BOLD);
			tab2Text.setTypeface(null, Typeface.NORMAL);
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.zb_transparent));
		} else {
			tab1Text.setTextColor(getResources().getColor(R.color.zb_color_222222));
			tab2Text.setTextColor(getResources().getColor(R.color.zb_main_color));
			indicatorTv1.setVisibility(View.INVISIBLE);
			indicatorTv2.setVisibility(View.VISIBLE);
			tab2Text.setTypeface(Typeface.DEFAULT_BOLD);
			tab1Text.setTypeface(null, Typeface.NORMAL);
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.zb_white));
		}
	}

	/**
	 * 读取Intent中的参数。
	 */
	private void readIntentExtras() {
		// Defaults when the extras are absent: liveType 1000, and the screen-type tip shown
		// (true).
		liveType = getIntent().getIntExtra("liveType", 1000);
		isShowScreenTypeTip = getIntent().getBooleanExtra("isShowScreenTypeTip", true);
	}

	@Override
	public void onBackPressed() {
		// An existing appointment fragment gets the first chance to consume Back. The default
		// behaviour closes the activity only if handleBackPressed returns false or no such
		// fragment exists yet.
		if (null != appointmentFragment) {
			if (!appointmentFragment.handleBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadHostDetail() {
		// The progress indicator is hidden again in both callbacks.
		showProgress();
		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "GetHostDetail");
		params.put("userid", LiveManager.getInstance().getUserInfo().userid);
		// The bid parameter is sent only once LiveManager is initialized; otherwise the request
		// goes without it.
		if (LiveManager.getInstance().initialized) {
			params.put("bid", LiveManager.getInstance().channel);
		}
		params.put("service", "CompAppAndroid");
		params.put("deleted", "0");
		HttpClient2.getInstance().getWithClass("txyhost", params, ApiResponse.class, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object obj) {
				hideProgress();
				ApiResponse apiResponse = (ApiResponse) obj;

				// Success needs a non-null response with code "000000", and applystatus must then
				// be exactly "1". Otherwise the account is treated as not allowed to broadcast.
				if (apiResponse != null && "000000".equals(apiResponse.code)) {
					if (apiResponse.data != null && !CommonUtils.isEmpty(apiResponse.data.applystatus)
							&& "1".equals(apiResponse.data.applystatus)) {//开通了
						hostInfo = apiResponse.data;
						startLiveFragment = new StartLiveFragment();
						startLiveFragment.setListener(AppointmentFragmentActivity.this);
						Bundle args = new Bundle();
						args.putSerializable("hostinfo", hostInfo);
						startLiveFragment.setArguments(args);
						// commitAllowingStateLoss lets the add go through even if the reply
						// arrives after the activity's state was saved, where a plain commit would
						// throw.
						getSupportFragmentManager().beginTransaction()
								.add(R.id.rl_root, startLiveFragment)
								.show(startLiveFragment).commitAllowingStateLoss();
					} else {
						showDialog("您的账号尚未开通直播权限，请联系管理员开通！");
					}
				} else {
					showDialog("网络不给力，请稍后再试！");
				}
			}

			@Override
			public void onFailure2() {
				showDialog("网络不给力，请稍后再试！");
				hideProgress();
			}

		});
	}

	/**
	 * Not cancelable, so the only way out is the button, which always finishes this activity. When
	 * LiveManager is not initialized, the button first opens LoginActivity.
	 */
	public void showDialog(String text) {
		CommonDialog dialog = new CommonDialog.Builder(activityContext)
				.setMessage(text)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!LiveManager.getInstance().initialized) {
							startActivity(new Intent(activityContext, LoginActivity.class));
						}
						finish();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void resetScreen() {
		// Flips orientation: a portrait screen requests landscape, and any other orientation
		// requests portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void setBeautyVisible(boolean visible) {
		if (visible) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the tab bar gives up its space while the beauty panel
			// is open.
			bottomLayout.setVisibility(View.GONE);
		}
	}
}
