/*
 * Lets the user pick a residential project and hands the choice back to the caller through
 * setResult. On creation it lists projects near the stored coordinates, unless either coordinate
 * is the string "0.0". After that, every text change in the keyword box sends a keyword search,
 * whose hits replace the result rows and hide the nearby block. Tapping any row, nearby or
 * searched, puts projname, projcode, city, type and usually category into an Intent and finishes
 * the screen. Both response handlers build rows with the shared inflater, so onCreate sets it
 * before the nearby request starts.
 */
package com.zalnelia.app.activity.zalnelia;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.zalnelia.entity.ProjectEntity;
import com.zalnelia.app.activity.zalnelia.entity.SearchResponse;
import com.zalnelia.app.model.HousesResponse;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小区选择搜索
 */
public class SearchLoupanActivity extends BaseActivity {
	/**
	 * Holds the hits of the latest keyword response. Each response replaces it and it is emptied
	 * once its rows are built, so row clicks rely on each row's own captured entity.
	 */
	ArrayList<ProjectEntity> results = new ArrayList<ProjectEntity>();
	private EditText keywordInput;
	private TextView nearbyLabel, emptyLabel;
	private LinearLayout nearbyLayout;
	private LinearLayout searchResultLayout;
	private ImageView clearButton;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_searchloupan, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择小区");
		bindViews();
		bindListeners();
		inflater = LayoutInflater.from(mContext);
		// A coordinate of "0.0" is treated as no location, so the nearby block is hidden and no
		// nearby request is made.
		if ("0.0".equals(AppConfig2.longitude) || "0.0".equals(AppConfig2.latitude)) {
			nearbyLayout.setVisibility(View.GONE);
		} else {
			loadNearby();
		}
	}

	private void loadNearby() {
		requestNearby();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View focusedView = getCurrentFocus();
			// Only a press that lands outside the focused text box hides the soft keyboard; the
			// event is still dispatched either way, so the tapped view receives it.
			if (isTouchOutsideEditText(focusedView, event)) {
				hideKeyboard(focusedView.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * rectangle. The bounds are exclusive, so a point on the edge counts as outside. Example: a
	 * box at (0, 100) sized 300 by 50 spans y 100 to 150, so a touch at y 160 returns true and one
	 * at y 120 returns false.
	 */
	private boolean isTouchOutsideEditText(View view, MotionEvent event) {
		if ((view != null) && ((view instanceof EditText))) {
			int[] location = { 0, 0 };
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top)
					&& (event.getY() < bottom)) {
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder windowToken) {
		// A null token means there is no window to detach the keyboard from, so nothing is done.
		if (windowToken != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void bindViews() {
		keywordInput = (EditText) findViewById(R.id.et_keyword);
		nearbyLabel = (TextView) findViewById(R.id.tv_zhoubian);
		nearbyLayout = (LinearLayout) findViewById(R.id.ll_near_wt);
		searchResultLayout = (LinearLayout) findViewById(R.id.ll_search_wt);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		emptyLabel = (TextView) findViewById(R.id.tv_null);
		// The label starts hidden, and every visibility change to it in this class sets it to
		// GONE.
		nearbyLabel.setVisibility(View.GONE);
	}

	private void bindListeners() {
		keywordInput.addTextChangedListener(new SearchTextWatcher());
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires the watcher with an empty string, which also removes the
				// result rows and hides the nearby block.
				searchResultLayout.setVisibility(View.GONE);
				keywordInput.setText("");
			}
		});
		emptyLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the empty-state label returns only the type extra, with no project
				// fields, so the caller gets RESULT_OK without a chosen project.
				Intent data = new Intent();
				data.putExtra("type", "小区");
				setResult(RESULT_OK, data);
				SearchLoupanActivity.this.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void searchLoupan(String query) {
		// Called before each keyword request, with this class's simple name as the prefix.
		HttpUtils.getInstance().cancelByUrlPrefix(SearchLoupanActivity.this.getClass().getSimpleName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "esf_keyWordSearch");
		params.put("city", AppConfig2.currentCity);
		params.put("amount", "50");
		params.put("q", query);
		params.put("category", "1,10");
		HttpUtils.getInstance().getObject(params, SearchResponse.class, new ResponseCallback<SearchResponse>() {
			@Override
			public void onStart() {
				toast("网络不给力，请稍后再试！");
			}

			@Override
			public void onSuccess(SearchResponse response) {
				// A null response or null hits keeps the previous list, which is empty or null
				// after any earlier render, so the else branch below clears the rows.
				if (response != null && response.hits != null) {
					results = response.hits.hit;
				}
				// The keyword is re-read here so that a response arriving after the box was
				// cleared does not bring back rows for stale text.
				if (results != null && results.size() > 0
						&& !StringUtils2.isNullOrEmpty(keywordInput.getText().toString())) {
					searchResultLayout.setVisibility(View.VISIBLE);
					searchResultLayout.removeAllViews();
					for (int i = 0; i < results.size(); i++) {
						final ProjectEntity pro = results.get(i);
						View v = inflater.inflate(R.layout.doufangsearch_keyword_item, null);
						TextView title = (TextView) v.findViewById(R.id.tv_name);
						TextView tv_tag = (TextView) v.findViewById(R.id.tv_tag);
						title.setText(pro.projname);
						if (StringUtils2.isNullOrEmpty(pro.category)) {
							tv_tag.setText("");
						} else if ("1".equals(pro.category)) {
							if (!StringUtils2.isNullOrEmpty(pro.n_or_e)) {
								if ("N".equals(pro.n_or_e)) {
								}
							}
						} else {
							if (!"10".equals(pro.category)) {
								tv_tag.setText("");
							}
						}
						searchResultLayout.addView(v);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								searchResultLayout.setVisibility(View.GONE);
								Intent data = new Intent();
								data.putExtra("projname", pro.projname);
								data.putExtra("projcode", pro.newcode);
								// Category mapping for the result: "1" with n_or_e "N" gives "1",
								// and "1" with any other or empty n_or_e gives "2". "10" gives
								// "1", and an empty or any other category adds no category extra.
								// Example: a hit with category "1" and n_or_e "E" returns category
								// "2".
								if (StringUtils2.isNullOrEmpty(pro.category)) {
								} else if ("1".equals(pro.category)) {
									if (!StringUtils2.isNullOrEmpty(pro.n_or_e)) {
										if ("N".equals(pro.n_or_e)) {
											data.putExtra("category", "1");
										} else {
											data.putExtra("category", "2");
										}
									} else {
										data.putExtra("category", "2");
									}
								} else {
									if ("10".equals(pro.category)) {
										data.putExtra("category", "1");
									}
								}
								// Keyword hits report the current city, while nearby rows report
								// the location city.
								data.putExtra("city", AppConfig2.currentCity);
								data.putExtra("type", "小区");
								setResult(RESULT_OK, data);
								SearchLoupanActivity.this.finish();
							}
						});
					}
					nearbyLayout.setVisibility(View.GONE);
					nearbyLabel.setVisibility(View.GONE);
				} else {
					searchResultLayout.removeAllViews();
					searchResultLayout.setVisibility(View.GONE);
					nearbyLayout.setVisibility(View.GONE);
					nearbyLabel.setVisibility(View.GONE);
				}
				// The list is emptied after the rows are built; each click listener already holds
				// its own entity, so the rows keep working.
				if (results != null && results.size() > 0) {
					results.clear();
				}
			}
		});
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Input longer than maxNameLength is cut back. With a limit of 12, a 13th character
			// shows a toast, resets the text to the first 12 and moves the cursor to the end. That
			// setText fires this watcher again with 12 characters, which runs the search, so
			// returning here keeps the overlong text from being searched.
			if (s.length() > maxNameLength) {
				toast("楼盘名称不能超过" + maxNameLength + "个字");
				keywordInput.setText(s.subSequence(0, maxNameLength));
				keywordInput.setSelection(maxNameLength);
				return;
			}
			if (StringUtils2.isNullOrEmpty(s.toString())) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			// Empty text restores the hint and hides both blocks instead of sending a request with
			// an empty query.
			if (StringUtils2.isNullOrEmpty(s.toString())) {
				keywordInput.setHint("请输入要搜索的楼盘名称");
				searchResultLayout.removeAllViews();
				searchResultLayout.setVisibility(View.GONE);
				nearbyLayout.setVisibility(View.GONE);
				nearbyLabel.setVisibility(View.GONE);
			} else {
				search(s.toString());
				keywordInput.setHint("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		private void search(String query) {
			searchLoupan(query);
		}
	}

	private void requestNearby() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "esf_getLoupanSearch");
		// The nearby query uses the location city and the stored coordinates as x1 and y1, with a
		// distance of 0.5 and a page size of 50.
		params.put("city", AppConfig2.locationCity);
		params.put("distance", "0.5");
		params.put("pagesize", "50");
		params.put("orderby", "11");
		params.put("category", "0");
		params.put("x1", AppConfig2.longitude);
		params.put("y1", AppConfig2.latitude);
		HttpUtils.getInstance().getObject(params, HousesResponse.class, new ResponseCallback<HousesResponse>() {
			@Override
			public void onStart() {
				toast("网络不给力，请稍后再试！");
			}

			@Override
			public void onSuccess(HousesResponse response) {
				if (response != null) {
					if (response != null && response.houses != null && response.houses.houseinfo != null) {
						// Rows are appended without clearing first; requestNearby is called only
						// from loadNearby, which runs once in onCreate.
						ArrayList<ProjectEntity> projects = (ArrayList<ProjectEntity>) response.houses.houseinfo;
						if (projects != null && projects.size() != 0) {
							nearbyLabel.setVisibility(View.GONE);
							nearbyLayout.setVisibility(View.VISIBLE);
							for (int i = 0; i < projects.size(); i++) {
								final ProjectEntity pro = projects.get(i);
								View v = inflater.inflate(R.layout.search_keyword_item, null);
								TextView title = (TextView) v.findViewById(R.id.tv_name);
								title.setText(pro.projname);
								nearbyLayout.addView(v);
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent data = new Intent();
										data.putExtra("projname", pro.projname);
										data.putExtra("projcode", pro.projcode);
										// Nearby rows pass the server's category value through
										// unchanged and use projcode, whereas keyword hits send
										// newcode as projcode.
										data.putExtra("category", pro.category);
										data.putExtra("city", AppConfig2.locationCity);
										data.putExtra("type", "小区");
										setResult(RESULT_OK, data);
										SearchLoupanActivity.this.finish();
									}
								});
							}
						} else {
							// An empty houseinfo list hides the nearby block; a null response
							// shows a timeout toast instead.
							nearbyLayout.setVisibility(View.GONE);
							nearbyLabel.setVisibility(View.GONE);
						}
					}
				} else {
					ToastUtil2.showToast(mContext, "网络请求超时，请稍后重试");
				}
			}

		});
	}

	/**
	 * Limit on keyword length in characters, checked on every text change.
	 */
	private int maxNameLength = 12;
}
