/*
 * Lets the user compose a post from picked photos or a video, a description, an optional linked 小区
 * and an optional activity label, and submits it to the server. onCreate configures
 * ZalneLiaManager and opens its media picker right away; the picker and the two selection screens
 * report back through onActivityResult, which fills the fields and hands media to the
 * PhotoGridAdapter. publish checks the description and the adapter's upload state before
 * submitPublish, which gets its parameters from getPublishParams and posts them through HttpUtils.
 * photeList is the list object handed to the adapter, and it is read again when the parameters are
 * built.
 */
package com.zalnelia.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.zalnelia.SearchLoupanActivity;
import com.zalnelia.app.activity.zalnelia.SelectLabelActivity;
import com.zalnelia.app.activity.zalnelia.entity.HuodongSearchResult;
import com.zalnelia.app.adapter.PhotoGridAdapter;
import com.zalnelia.app.base.model.MediaItem;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.ZalneLiaSec;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.model.ResultInfo;
import com.zalnelia.app.view.MyDragGridView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvivo.app.zalnelia.ZalneLiaManager;
import com.solvivo.app.zalnelia.entity.Configuration;
import com.solvivo.app.zalnelia.utils.Constants;
import com.solvivo.app.zalnelia.utils.LocalMediaLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header and selection buttons, and its own touch
 * listener for the description field.
 */
public class PublishZalneLiaActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private Button btn_publish, policyButton;
	/**
	 * Passed into the picker Configuration in onCreate; being public and static, it is read when
	 * onCreate builds that Configuration.
	 */
	public static int configMaxCount = 300;

	private EditText et_desc;
	private TextView tv_choosedXiaoqu;
	private Button btn_back;
	private PhotoGridAdapter adapter;
	private LinearLayout ll_to_choose_xiaoqu;
	private LinearLayout ll_to_choose_activity;
	private TextView tv_choosed_activity_top;
	private TextView tv_choosed_activity_down1;
	private TextView tv_choosed_activity_down2;
	private TextView tv_choosed_activity_down3;
	private String city;
	private String projCode;
	private String projName;
	private ArrayList<HuodongSearchResult> huodongList = new ArrayList<HuodongSearchResult>();
	ProgressBar loadingProgress;

	/**
	 * 活动标签名
	 */
	private String huodong;
	/**
	 * 活动标签id
	 */
	private String huodongId;

	private ImageView iv_mediaNumber;
	private MyDragGridView gridView;
	/**
	 * The activity never adds to this list itself; it is the list passed to PhotoGridAdapter, and
	 * publish and getPublishParams read its contents back.
	 */
	private ArrayList<MediaItem> photeList = new ArrayList<MediaItem>();
	/**
	 * 是否以视频方式发布
	 */
	private boolean isVideoPublish;
	private String videoPath;
	private String thumbPath;
	/**
	 * Filled only when a 小区 is picked, and sent as businessType in the image post, with "0" used
	 * when it is empty.
	 */
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setView(R.layout.my_publish_zalnelia, LAYOUT_TYPE_NORMAL);
		// The wirelesscode value is computed by ZalneLiaSec from the same query string that
		// precedes it in the URL.
		String url = ApiUrls.apiBaseUrl + "sfservice.jsp?type=music&messagename=esf_getsdkmaterial&wirelesscode="
				+ZalneLiaSec.getSec("type=music&messagename=esf_getsdkmaterial") ;
		Configuration configuration = new Configuration(Constants.DOUFANGAPP, 3,
				configMaxCount, 1, 0,url);
		// The manager must be set up before startZalneLiaActivity opens the picker at the end of
		// onCreate.
		ZalneLiaManager.getInstance().init(mContext, configuration);
		// Gives the manager the service endpoint and the common network parameters for its own
		// requests.
		ZalneLiaManager.getInstance().setHttpHeader(ApiUrls.apiBaseUrl + "sfservice.jsp", NetworkConfig.getCommonParams());
		// Views must be bound before setListeners attaches handlers to them.
		bindViews();
		initDefaultCity();
		setListeners();

		startZalneLiaActivity();
	}

	private void bindViews() {
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		ll_to_choose_activity = (LinearLayout) findViewById(R.id.ll_to_choose_activity);
		tv_choosed_activity_top = (TextView) findViewById(R.id.tv_choosed_activity_top);
		tv_choosed_activity_down1 = (TextView) findViewById(R.id.tv_choosed_activity_down1);
		tv_choosed_activity_down2 = (TextView) findViewById(R.id.tv_choosed_activity_down2);
		tv_choosed_activity_down3 = (TextView) findViewById(R.id.tv_choosed_activity_down3);
		btn_back = (Button) findViewById(R.id.btn_back);
		policyButton = (Button) findViewById(R.id.btn_zalnelia_policy);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		ll_to_choose_xiaoqu = (LinearLayout) findViewById(R.id.ll_to_choose_xiaoqu);
		tv_choosedXiaoqu = (TextView) findViewById(R.id.tv_choosed_xiaoqu);
		et_desc = (EditText) findViewById(R.id.et_zalnelia_desc);
		iv_mediaNumber = (ImageView) findViewById(R.id.iv_add_image_or_video_tip);
		gridView = (MyDragGridView) findViewById(R.id.gv_zalnelia_pic);
		gridView.setSelector(new ColorDrawable(0)); // 透明的选中背景
		gridView.setEnabled(false);// 不能拖动和放下排序
		// The adapter gets the same photeList object and the tip image, so what it holds is what
		// publish later checks.
		adapter = new PhotoGridAdapter(mContext, photeList, iv_mediaNumber);
		gridView.setAdapter(adapter);
	}

	private void initDefaultCity() {
		city = AppConfig2.currentCity; // the city the user chose, as a picked 小区 gives

	}

	private void setListeners() {
		ll_to_choose_activity.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		policyButton.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		ll_to_choose_xiaoqu.setOnClickListener(this);
		et_desc.setOnTouchListener(this);
		// The LengthFilter caps typed or pasted input at 150 characters, and the watcher below
		// cuts anything above 140.
		et_desc.setFilters(new InputFilter[] { new EmojiInputFilter(), new InputFilter.LengthFilter(150) });
		et_desc.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Calling setText inside this callback fires it again, but the text is then exactly
			// 140 characters, so the cut does not repeat. For example, pasting 148 characters
			// shows the toast once and keeps the first 140.
			public void afterTextChanged(Editable s) {
				String contentStr = et_desc.getText().toString();
				if (StringUtils2.isNotEmpty(contentStr)) {
					if (s.length() > 140) {
						toast("最多输入140字~");
						et_desc.setText(et_desc.getText().toString().substring(0, 140));
						et_desc.setSelection(et_desc.length());
					}
				}
			}
		});
	}

	private void startZalneLiaActivity() {
		// Opened with request code 1 and no extra argument.
		ZalneLiaManager.getInstance().startZalneLiaActivityForResult(this, null, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the picker's cache and state and the local media loader, then stops any image or
		// video upload the adapter still runs.
		ZalneLiaManager.getInstance().clearCache();
		ZalneLiaManager.getInstance().onDestroy();
		LocalMediaLoader.getInstance().clear();
		if (adapter != null) {
			adapter.cancelImageUpload();
			adapter.cancelVideoUpload();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result for request 1004 closes the whole screen, so there is nothing left to
		// post.
		if (resultCode == Activity.RESULT_CANCELED && requestCode == 1004) {
			finish();
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1004 && data != null) {
				// A non-empty picture list wins; the video is added only when there are no
				// pictures and both the video and thumbnail paths are present.
				ArrayList<?> list = (ArrayList<?>) data.getSerializableExtra("picturespath");
				videoPath = data.getStringExtra("videopath");
				thumbPath = data.getStringExtra("thumbpath");
				boolean isCaptured = data.getBooleanExtra("isCaptured", false);

				if (list != null && list.size() > 0) {
					adapter.addImages(copyMediaList(list), isCaptured);
				} else if (!StringUtils2.isEmpty(videoPath) && !StringUtils2.isEmpty(thumbPath)) {
					adapter.addVideo(videoPath, thumbPath, isCaptured);
				}
			} else if (requestCode == 10000 && data != null) {// 选择关联小区返回
				String typeDesc = data.getStringExtra("type");

				// Only a result typed as 小区 with a project code changes the selection; any other
				// result keeps the earlier city and project.
				if ("小区".equals(typeDesc) && !StringUtils2.isEmpty(data.getStringExtra("projcode"))) {
					city = data.getStringExtra("city");
					projCode = data.getStringExtra("projcode");
					projName = data.getStringExtra("projname");
					category = data.getStringExtra("category");
					tv_choosedXiaoqu.setText(projName);
					tv_choosedXiaoqu.setTextColor(getResources().getColor(R.color.color_text));
				}

			} else if (requestCode == 10001 && data != null) {// 选择活动标签返回
				String message = data.getStringExtra("message_clean");
				// A non-empty message_clean clears the chosen label. An empty huodong does the
				// same and also hides the first label view.
				if (!StringUtils2.isEmpty(message)) {
					huodongId = null;
					huodong = null;
					refreshActivityLabels();
				} else {
					huodong = data.getStringExtra("huodong");
					if (!StringUtils2.isEmpty(huodong)) {
						tv_choosed_activity_down1.setText("#" + huodong + "#");
						tv_choosed_activity_down1.setVisibility(View.VISIBLE);
					} else {
						tv_choosed_activity_down1.setText("");
						tv_choosed_activity_down1.setVisibility(View.GONE);
						huodongId = null;
						huodong = null;
						refreshActivityLabels();
					}
				}
			}
		}
	}

	/**
	 * Builds fresh MediaItems holding only imageId and path, so the adapter gets its own objects.
	 * Every element must be a MediaItem, or the cast throws ClassCastException.
	 */
	private ArrayList<MediaItem> copyMediaList(List<?> list) {

		ArrayList<MediaItem> result = new ArrayList<MediaItem>();
		if (list != null) {
			Iterator<?> it = list.iterator();
			while (it.hasNext()) {
				MediaItem origin = (MediaItem) it.next();
				MediaItem item = new MediaItem();
				item.imageId = origin.imageId;
				item.path = origin.path;
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 弹出发布是否放弃弹窗
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The analytics event is recorded for every key press, before the key code is checked.
		FUTAnalytics.trackEvent("页面顶部-返回-", null);
		// Only the first press of back is handled; super is skipped, so the default back handling
		// does not close the screen until 确定 is tapped in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {// 监控/拦截/屏蔽返回键
			CommonDialog.Builder builder = new CommonDialog.Builder(this);
			builder.setTitle("友情提示").setMessage("信息未发布，是否确认放弃？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			builder.setCancelable(true);
			builder.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A press that starts outside the description field hides the keyboard. The event is still
		// passed on, so the tapped view gets it as usual.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			if (!isTouchInside(et_desc, x, y)) {
				AppUtils.hideSoftInput(this);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the description can scroll, the parent is asked not to steal the gesture until the
		// finger lifts. Returning false lets the EditText handle the event normally.
		if (v.getId() == R.id.et_zalnelia_desc) {
			if (canScrollText(et_desc)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}

	/**
	 * Uses screen coordinates and measured size, with all four edges counted as inside; a null
	 * view counts as outside.
	 */
	private boolean isTouchInside(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();

		return y >= top && y <= bottom && x >= left && x <= right;
	}

	private boolean canScrollText(EditText editText) {
		int vPadding = editText.getScrollY();
		// Text layout height minus the visible content height. For example, a 600px layout in a
		// 300px field with 20px top and bottom padding gives 600 - 260 = 340.
		int mHeight = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
		if (mHeight == 0) {
			return false;
		}
		// With text shorter than the field the difference is negative, e.g. -160, so scrollY 0
		// gives false; with the 340 example, any scrollY below 339 gives true.
		if (vPadding > 0 || vPadding < mHeight - 1) {
			return true;
		}
		return false;
	}

	/**
	 * 表情字符过滤
	 */
	private class EmojiInputFilter implements InputFilter {
		Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Scans the whole inserted source, not only start to end. A single match rejects all
			// of it by returning an empty string, while null keeps the input unchanged.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				toast("不支持输入表情");
				return "";
			}
			return null;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exit();
			break;
		case R.id.btn_zalnelia_policy:
			showPolicy();
			break;
		case R.id.ll_to_choose_xiaoqu:
			goToChooseXiaoqu();
			break;
		case R.id.ll_to_choose_activity:
			goToChooseHuodongBiaoqian();
			break;
		case R.id.btn_publish:
			FUTAnalytics.trackEvent("发布底部按钮-确认发布-", null);
			publish();
			break;
		}
	}

	/**
	 * 去选择关联小区
	 */
	private void goToChooseXiaoqu() {
		Intent intent = new Intent(PublishZalneLiaActivity.this, SearchLoupanActivity.class);
		startActivityForResult(intent, 10000);
	}

	/**
	 * 发布校验
	 */
	private void publish() {
		// Checks run in order and only the first failing one shows its toast; submitPublish runs
		// only when the description is valid, media exists and no upload is still running or
		// failed.
		if(!isDescLegal()){
			toast("请输入5-140个字");
		}
		else if (photeList.isEmpty()) {
			toast("请上传图片或视频");
		} else if (adapter.isLoading()) {
			toast("正在上传图片，请稍后操作");
		} else if (adapter.tryAddPhoto()) {
			toast("图片上传失败，请重新上传");
		} else if (adapter.isRefreshing()) {
			toast("正在上传视频，请稍后操作");
		} else {
			submitPublish();
		}
	}

	/**
	 * 描述是否合法
	 * 
	 * @return
	 */
	private boolean isDescLegal() {
		// Trimmed length 0 or 5 to 140 passes, so an empty description is accepted; for example, 3
		// characters fails and 0 passes.
		int length=et_desc.getText().toString().trim().length();
		if(length>0 && length<5){
			return false;
		}else if(length>140){
			return false;
		}else{
			return true;
		}
	}

	private void showPolicy() {

	}

	/***
	 * 封装提交Params
	 */
	private Map<String, String> getPublishParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The first item decides the post type. This assumes a non-empty photeList, which publish
		// checks before getting here.
		if (photeList.get(0).isVideo) {
			isVideoPublish = true;
			params.put("city", city);
			// A video post sends flat keys: the media id, cover URL and project plus the login
			// user and the current position as "longitude,latitude".
			params.put("content", et_desc.getText().toString().trim());
			params.put("labelName", huodong);
			params.put("mediaId", photeList.get(0).videoid);
			params.put("videoImgurl", photeList.get(0).url);
			params.put("newCode", projCode);
			params.put("projname", projName);
			UserInfo u=ZalneLiaApp.getSelf().getLoginUser();
			if (u != null) {
				params.put("passportId", u.userid);
				params.put("passportName", u.username);
			}
			params.put("videoTitle", "抖房视频");
			params.put("positionCity", AppConfig2.positionCity);
			String positionl = AppConfig2.longitude + "," + AppConfig2.latitude;
			params.put("point", positionl);
			
		} else {
			// An image post sends everything as one "json" key holding a serialized object, with
			// each picture numbered by its sort value from 1 upward in list order.
			JsonObject json = new JsonObject();
			json.addProperty("city", city);
			json.addProperty("content", et_desc.getText().toString().trim());
			UserInfo userInfo = ZalneLiaApp.getSelf().getLoginUser();
			if (userInfo != null) {
				json.addProperty("passportId", userInfo.userid);
				json.addProperty("passportName", userInfo.username);
				json.addProperty("telphone", userInfo.mobilephone);
			}
			if (StringUtils2.isEmpty(category)) {
				json.addProperty("businessType", "0");
			} else {
				json.addProperty("businessType", category);
			}
			json.addProperty("newCode", projCode);
			json.addProperty("projname", projName);
			json.addProperty("source", "fangapp");
			json.addProperty("mediatype", "1");// 图片
			json.addProperty("activityid", huodongId);
			json.addProperty("activitynm", huodong);
			JsonArray array = new JsonArray();
			for (int i = 0; i < photeList.size(); i++) {
				JsonObject object = new JsonObject();
				object.addProperty("mediaType", "1");
				object.addProperty("sort", String.valueOf(i + 1));
				object.addProperty("url", photeList.get(i).url);
				array.add(object);
			}
			json.add("mideas", array);
			Gson gson = new Gson();
			params.put("json", gson.toJson(json));
		}
		return params;
	}

	/**
	 * 提交发布
	 */
	private void submitPublish() {
		// The progress bar and the disabled button keep a second tap from sending the same post
		// twice while the request runs.
		loadingProgress.setVisibility(View.VISIBLE);
		btn_publish.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_publish");
		JSONObject jsonObject = new JSONObject();
		// Each parameter is copied into an org.json object. A null value removes its key, so an
		// unset label or project is left out; in an image post the single "json" value stays an
		// embedded string.
		for (Map.Entry<String, String> entry : getPublishParams().entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("json", jsonObject.toString());

		HttpUtils.getInstance().getObject(params, ResultInfo.class, new ResponseCallback<ResultInfo>() {

			@Override
			public void onStart() {
				loadingProgress.setVisibility(View.GONE);
				btn_publish.setEnabled(true);
				toast("网络连接失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResultInfo result) {
				loadingProgress.setVisibility(View.GONE);
				// Only code 1 counts as success, which returns RESULT_OK to the caller and closes
				// the screen; anything else re-enables the button so the user can try again.
				if (result != null && 1 == result.code) {
					toast("恭喜您的内容已成功提交审核");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					btn_publish.setEnabled(true);
					toast("发布失败，请重试！");
				}
			}
		});
	}

	// 从活动标签选择界面回来后刷新活动标签
	void refreshActivityLabels() {
		if (huodongList == null || huodongList.size() <= 0) {
			ll_to_choose_activity.setVisibility(View.VISIBLE);

		} else {
			ll_to_choose_activity.setVisibility(View.VISIBLE);
			// The three label views are filled in order; if the list has fewer than three entries,
			// get throws at the first missing index, the catch swallows it and the remaining views
			// keep their old text.
			try {
				tv_choosed_activity_down1.setText("#" + huodongList.get(0).title + "#");
				tv_choosed_activity_down2.setText("#" + huodongList.get(1).title + "#");
				tv_choosed_activity_down3.setText("#" + huodongList.get(2).title + "#");
			} catch (Exception e) {

			}
			// The top line shows the chosen label name, or the default prompt when none is chosen.
			if (!StringUtils2.isEmpty(huodong)) {
				tv_choosed_activity_top.setText(huodong);
			} else {
				tv_choosed_activity_top.setText("参与活动");
			}

		}

	}

	// 去选择活动标签
	private void goToChooseHuodongBiaoqian() {
		Intent intent = new Intent(mContext, SelectLabelActivity.class);
		// The result comes back to onActivityResult under request code 10001.
		startActivityForResult(intent, 10001);

	}
}
