/*
 * Shows the end-of-broadcast panel and lets the viewer follow or unfollow the host from it.
 * bindData fills the panel from a LiveRoom, choosing column or host details and a replay or
 * homepage link. It also wires close, share and those links to a listener supplied by the caller.
 * The follow label doubles as state: its text decides whether a tap starts the add or the cancel
 * task. Each of the three AsyncTasks posts to sfservice.jsp in the background and rewrites the
 * label on the main thread. The isRequesting flag is raised before a task starts and lowered in
 * every result handler, so only one follow request runs at a time.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.view.CircularImage;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;
import com.zalnelia.app.R;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.AppUtils;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;
import com.live.viewer.utils.LoginNavigator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播结束界面
 */
public class LiveEndView extends RelativeLayout{
	private Context context;
	private LiveRoom liveInfo;
	/**
	 * True while a check, add or cancel request is running; taps on the follow label are ignored
	 * until the matching result handler clears it.
	 */
	private boolean isRequesting = false;
	private View rootView;
	private LinearLayout endLayout, deleteLayout;
	private ImageView closeButton;
	private TextView nameText, onlineNumText, attentionText, watchVodText, homepageText; // watchVodText - 观看回放 homepageText - 访问主页
	private CircularImage headImage;
	private RoundImageView levelImage;
	private Button shareButton;
	
	public LiveEndView(Context context) {
		super(context);
		initView(context);
	}

	
	public LiveEndView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public LiveEndView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent and then added with addView, so the root is attached with
		// default layout parameters instead of those in its XML.
		rootView = LayoutInflater.from(context).inflate(R.layout.live_view_end, null);
		endLayout = (LinearLayout) rootView.findViewById(R.id.ll_end);
		deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
		closeButton = (ImageView) rootView.findViewById(R.id.iv_endclosed);
		headImage = (CircularImage) rootView.findViewById(R.id.iv_endviewheadpic);
		levelImage = (RoundImageView) rootView.findViewById(R.id.iv_accountLevel);
		nameText = (TextView) rootView.findViewById(R.id.tv_liveusername);
		onlineNumText = (TextView) rootView.findViewById(R.id.tv_onlinenum);
		attentionText = (TextView) rootView.findViewById(R.id.tv_liveendattention);
		watchVodText = (TextView) rootView.findViewById(R.id.tv_watchvod);
		homepageText = (TextView) rootView.findViewById(R.id.tv_homepage);
		shareButton = (Button) rootView.findViewById(R.id.btn_endshare);
		addView(rootView);
		
		attentionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before bindData has supplied a room do nothing.
				if(liveInfo==null){
					return;
				}
				// A logged-out viewer is sent to login with request code 100 and no request is
				// made.
				if (BaseApplication.getInstance().getLoginUser()==null) {
					LoginNavigator.startLoginForResult(context, 100);
				} else {
					if (!isRequesting) {
						isRequesting = true;
						// The label text is the follow state: exactly "关注" means not following, so
						// the add task runs; any other text, such as "已关注", runs the cancel task.
						if (attentionText.getText().toString().equals("关注")) {
							new AddFollowTask().execute();
						}else {
							new CancelFollowTask().execute();
						}
					}
				}
			}
		});
	}
	
	public void checkFollowState()
	{
		// Without a logged-in user no check is made and the label keeps its current text.
		if(BaseApplication.getInstance().getLoginUser()==null){
			return;
		}
		// Raised before the task starts so a tap cannot begin an add or cancel while the check
		// runs.
		isRequesting = true;
		new CheckFollowTask().execute();
	}
	
	public void bindData(boolean isVod ,boolean haveHost, LiveRoom live, View.OnClickListener listener, String onLineNum) {
		// Replay mode hides the follow label and restyles the replay link with no margins, white
		// text and a red rounded background.
		if(isVod){
			attentionText.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) watchVodText.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			watchVodText.setLayoutParams(params);
			watchVodText.setTextColor(Color.parseColor("#ffffffff"));
			watchVodText.setBackgroundResource(R.drawable.live_redfivecorner);
		}
		liveInfo = live;
		// The panel becomes visible before the null check below, so a host view with a null room
		// is shown with its layout defaults.
		setVisibility(View.VISIBLE);
		
		closeButton.setOnClickListener(listener);
		shareButton.setOnClickListener(listener);
		
		if (haveHost) {
			if(live == null){
				return;
			}
			deleteLayout.setVisibility(View.GONE);
			// A positive columnid selects column branding: "12" shows the column logo and name,
			// while "0" shows the host avatar and nickname. A null or non-numeric columnid makes
			// parseInt throw.
			if(Integer.parseInt(live.columnid) > 0){
				if (!StringUtils2.isNullOrEmpty(live.columnlogo)) {
					// The logo URL is resized to 128 by 128 before loading, with the default
					// column image as placeholder.
					ImageLoader3.loadImage(StringUtils2.resizeImageUrl(live.columnlogo, 128, 128, new boolean[0]),
							headImage, R.drawable.live_defalft_columnpic);
				} else {
					// The default URL is written back into the passed LiveRoom, so later readers
					// of columnlogo see it.
					live.columnlogo = LiveConstants.defaultAnchorImageUrl;
					headImage.setImageResource(R.drawable.live_defalft_columnpic);
				}
				if (!StringUtils2.isNullOrEmpty(live.columnname)) {
					nameText.setText(live.columnname);
				}
			}else{
				if (StringUtils2.isNullOrEmpty(live.hostavatar)) {
					live.columnlogo = LiveConstants.defaultImageUrl;
					headImage.setImageResource(R.drawable.icon_user_default);
				} else {
					ImageLoader3.loadImage(StringUtils2.resizeImageUrl(live.hostavatar, 128, 128, new boolean[0]),
							headImage, R.drawable.icon_user_default);
				}
				// Nickname wins over username; when both are empty the name text keeps whatever it
				// showed before.
				if (!StringUtils2.isNullOrEmpty(live.hostnickname)) {
					nameText.setText(live.hostnickname);
				}else if (!StringUtils2.isNullOrEmpty(live.hostusername)){
					nameText.setText(live.hostusername);
				}	
			}
			
			// The level badge appears only when a badge image URL is present.
			if (!StringUtils2.isNullOrEmpty(live.idTagsColorV)) {
				levelImage.setVisibility(View.VISIBLE);
				ImageLoader3.loadImage(live.idTagsColorV, levelImage, R.drawable.transparent_bg);
			} else {
				levelImage.setVisibility(View.GONE);
			}
			// The count text is filled in but hidden right after, so it stays invisible here.
			onlineNumText.setText("观看人数: " + onLineNum + "观看");
			onlineNumText.setVisibility(View.GONE);
			watchVodText.setOnClickListener(listener);
		} else {
			// Without a host, the host section is hidden and only the homepage link is wired.
			endLayout.setVisibility(View.GONE);
			homepageText.setOnClickListener(listener);
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Asks whether the logged-in user follows the host and sets the label from the answer.
	 */
	private class CheckFollowTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return sendCheckRequest(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleCheckResult(result);
		}
		
		protected String sendCheckRequest(Void... params) {
			String sendsta = null;
			// Any failure is printed and leaves the result null.
			try {
				Map<String, String> param1 = new HashMap<String, String>();
				param1.put("messagename", "shakingRoom_userFollowExists");
				// Login and room fields are added only when present; the request is still sent
				// with whatever remains.
				if (BaseApplication.getInstance().getLoginUser() != null) {
					param1.put("userid", BaseApplication.getInstance().getLoginUser().userid);
					param1.put("source", BaseApplication.getInstance().getLoginUser().userid);
				}
				if( liveInfo != null) {
					param1.put("destination", liveInfo.hostuserid+"");
					param1.put("bid", liveInfo.bid);
				}
				param1.put("product", "live");
				sendsta = HttpUtils.requestString("sfservice.jsp",
						param1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sendsta;
		}

		protected void handleCheckResult(String s) {

			super.onPostExecute(s);
			// The label defaults to "关注": a null result, unparseable JSON, a missing state or any
			// state other than "true" all count as not following.
			String str = "关注";
			if (s == null) {
			} else {
				try {
					JSONObject json = new JSONObject(s);
					if (json.has("state")) {
						String state = json.getString("state");
						if (state.equals("true")) {
							str = "已关注";
						}
					}
				} catch (Exception e) {
				}
			}
			
			if(attentionText != null)
				attentionText.setText(str);
			// Cleared on every outcome, so the follow label responds again after the check.
			isRequesting = false;
		}
	}
	
	/**
	 * 关注主播
	 */
	private class AddFollowTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendAddRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleAddResult(result);
		}

		protected String sendAddRequest(Void... params) {
			String sendsta = null;
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("messagename", "shakingRoom_followAdd");

				JSONObject json = new JSONObject();
				// The cast needs an Activity context; any exception here, a failed cast included,
				// is caught below and leaves the result null, which leads to the failure toast.
				json.put("spageid", ((Activity)context).getIntent().getStringExtra(TrackConfig.KEY_SPAGE_ID));
				json.put("pageid", FUTAnalytics.getPageId(context));

				if( liveInfo != null) {
					param.put("destination", liveInfo.hostuserid);
					param.put("bid", liveInfo.bid);
					json.put("ccity", liveInfo.cityname);
				}
				if (BaseApplication.getInstance().getLoginUser() != null) {
					param.put("source", BaseApplication.getInstance().getLoginUser().userid);
					param.put("userid", BaseApplication.getInstance().getLoginUser().userid);
					param.put("username", BaseApplication.getInstance().getLoginUser().username);
				}

				param.put("product", "live");
				sendsta = HttpUtils.requestString("sfservice.jsp",
						param);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sendsta;
		}

		protected void handleAddResult(String s) {

			super.onPostExecute(s);

			// A null result means the request failed or threw; the label is left unchanged and a
			// toast is shown.
			if (s == null) {
				AppUtils.showToast(context, "操作失败，请稍后再试！");
			} else {
				try {
					JSONObject json = new JSONObject(s);
					if (json.has("state")) {
						String state = json.getString("state");
						// "Already Exists" counts as success, so a duplicate follow still ends
						// with the followed label.
						if(state.equals("true") || state.equals("Already Exists")){
							if(attentionText != null)
								attentionText.setText("已关注");
						}else{
							AppUtils.showToast(context, "操作失败，请稍后再试！");
						}
					} else {
						AppUtils.showToast(context, "操作失败，请稍后再试！");
					}
				} catch (Exception e) {
					AppUtils.showToast(context, "操作失败，请稍后再试！");
				}
			}
			// Reset after success and every failure path alike.
			isRequesting = false;
		}
	}
	
	/**
	 * 取消关注主播
	 */
	private class CancelFollowTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendCancelRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleCancelResult(result);
		}

		protected String sendCancelRequest(Void... params) {
			String sendsta = null;
			try {
				Map<String, String> param1 = new HashMap<String, String>();
				param1.put("messagename", "shakingRoom_userFollowCancel");
				if (BaseApplication.getInstance().getLoginUser() != null) {
					param1.put("userid", BaseApplication.getInstance().getLoginUser().userid);
					param1.put("source", BaseApplication.getInstance().getLoginUser().userid);
				}
				if( liveInfo != null) {
					param1.put("destination", liveInfo.hostuserid+"");
					param1.put("bid", liveInfo.bid);
				}
				param1.put("product", "live");
				sendsta = HttpUtils.requestString("sfservice.jsp",
						param1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sendsta;
		}

		protected void handleCancelResult(String s) {

			super.onPostExecute(s);

			if (s == null) {
				AppUtils.showToast(context, "取消关注失败,请稍后再试!");
			} else {

				try {
					JSONObject json = new JSONObject(s);

					if (json.has("state")) {
						String state = json.getString("state");
						// Only state "true" restores the "关注" label; any other reply, a missing
						// state or a parse error keeps the label and shows the cancel-failure
						// toast.
						if (state.equals("true")) {
							if(attentionText != null)
								attentionText.setText("关注");
						} else {
							AppUtils.showToast(context, "取消关注失败,请稍后再试!");
						}

					} else {

						AppUtils.showToast(context, "取消关注失败,请稍后再试!");

					}
				} catch (Exception e) {

					AppUtils.showToast(context, "取消关注失败,请稍后再试!");
				}
			}
			// Reset on every path so the label can be tapped again.
			isRequesting = false;
		}
	}
}
