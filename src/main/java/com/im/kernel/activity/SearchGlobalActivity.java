/*
 * Runs the IM search page: a keyword typed into et_keyword is sent to the SearchEngine, whose
 * callback fills list and refreshes the result adapter on the UI thread. The "searchType" extra
 * decides the layout: 0 shows a grid of search categories plus saved search history until text is
 * entered, and any other type goes straight to the result area. The engine is configured in
 * onCreate and gets the chat and type again in onResume, before any "keyword" extra is typed in.
 * Picking a category either hands off to an external search type or opens another instance of this
 * activity with that type.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.common.ChatInit;
import com.im.core.manager.search.SearchEngine;
import com.im.core.manager.search.entities.CombinedChat;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.adapter.SearchGlobalAdapter;
import com.im.kernel.adapter.SearchGlobalIndexAdapter;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.SearchGlobalIndexEntity;
import com.im.kernel.widget.IMFlowLayout;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class SearchGlobalActivity extends BaseActivity implements ChatConstants {
	EditText et_keyword;
	RecyclerView rv_result;
	SearchGlobalAdapter adapter;
	View rl_cancel;
	View rl_search;
	View rl_index;
	View iv_no_data;
	ArrayList<SearchGlobalResult> list = new ArrayList<>();
	ArrayList<SearchGlobalIndexEntity> indexList = new ArrayList<>();
	RecyclerView rv_search_index;
	SearchGlobalIndexAdapter indexAdapter;
	SearchEngine engine;
	CombinedChat combinedChat;
	/**
	 * This keyword comes from the intent. onResume types it into the field once and then empties
	 * it, so later resumes do not type it again.
	 */
	String tempkeyWord = "";
	int searchType;
	SharedPreferencesUtils sharedPreferencesUtils;
	IMFlowLayout fl_searchrecord;
	private List<String> searchRecord = new ArrayList<>();
	View iv_historydelete;
	View rl_history;
	/**
	 * This is the maximum pixel width of each history chip. initView replaces the 300 default with
	 * half the screen width less 40, for example 500 on a screen 1080 pixels wide.
	 */
	int textMaxWidth = 300;

	/**
	 * External search types from the IM config; they supply titles for unlisted types and extra
	 * grid categories. The code checks this list for null before each use.
	 */
	private ArrayList<SearchContactsExternalType> indexes = ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes();

	/**
	 * 初始化View
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_activity_search_global);

		searchType = getIntent().getIntExtra("searchType", 0);
		combinedChat = (CombinedChat) getIntent().getSerializableExtra("combinedChat");
		tempkeyWord = getIntent().getStringExtra("keyword");
		engine = SearchEngine.getInstance();
		engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
		engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
		engine.setSearchForTransmit(false);
		sharedPreferencesUtils = new SharedPreferencesUtils(this);
		initView();
		// Types 2 and 7 share one title, as do 0 and 4. Any other type takes its title from a
		// matching external type, and keeps the default title if none matches.
		switch (searchType) {
			case 2:
				setTitle("搜索群聊");
				break;
			case 3:
				setTitle("搜索聊天记录");
				break;
			case 1:
				setTitle("搜索联系人");
				break;
			case 7:
				setTitle("搜索群聊");
				break;
			case 0:
				setTitle("搜索");
				break;
			case 4:
				setTitle("搜索");
				break;
			default:
				if (indexes != null && indexes.size() > 0) {
					for (SearchContactsExternalType entry : indexes) {
						if (entry.searchType == searchType) {
							setTitle("搜索" + entry.title);
							break;
						}
					}
				}
				break;
		}
		// With no preset keyword, the keyboard is shown 500 ms after creation; with one, onResume
		// types it in, which starts a search.
		if (IMStringUtils.isNullOrEmpty(tempkeyWord)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateKeyboardState(false);
				}
			}, 500);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// These are reapplied on every resume because the engine comes from getInstance() and a
		// category tap opens another search page that sets its own type. Without this, coming back
		// here would search with that page's settings.
		engine.setSearchChat(combinedChat);
		engine.setSearchType(searchType);
		if (!IMStringUtils.isNullOrEmpty(tempkeyWord)) {
			et_keyword.setText(tempkeyWord);
			et_keyword.setSelection(tempkeyWord.length());
			tempkeyWord = "";
		}
		initHistory();
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		textMaxWidth = (dm.widthPixels) / 2 - 40;
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		et_keyword.addTextChangedListener(keywordWatcher);
		rv_result = (RecyclerView) findViewById(R.id.rv_result);
		rv_result.addOnScrollListener(onScrollListener);
		adapter = new SearchGlobalAdapter(list);
		rv_result.setAdapter(adapter);
		rl_cancel = findViewById(R.id.rl_cancel);
		rl_index = findViewById(R.id.rl_index);
		rl_search = findViewById(R.id.rl_search);
		iv_no_data = findViewById(R.id.iv_no_data);
		iv_historydelete = findViewById(R.id.iv_historydelete);
		rl_history = findViewById(R.id.rl_history);
		fl_searchrecord = (IMFlowLayout) findViewById(R.id.fl_searchrecord);
		rl_cancel.setOnClickListener(this);
		iv_historydelete.setOnClickListener(this);
		// Only the general search page (type 0) starts on the category grid and history; typed
		// searches show the result area at once.
		if (searchType == 0) {
			initIndex();
			rl_index.setVisibility(View.VISIBLE);
			rl_search.setVisibility(View.GONE);
			initHistory();
		} else {
			rl_history.setVisibility(View.GONE);
			rl_index.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
		}
	}

	private void initIndex() {
		rv_search_index = (RecyclerView) findViewById(R.id.rv_search_index);
		// Three columns with vertical scrolling turned off, so the grid lays out every category at
		// full height instead of scrolling inside the page.
		GridLayoutManager lm = new GridLayoutManager(this, 3) {
			@Override
			public boolean canScrollVertically() {
				//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
				return false;
			}
		};
		rv_search_index.setLayoutManager(lm);
		rv_search_index.setNestedScrollingEnabled(false);
		// The three fixed categories (types 1, 2 and 3) come first, followed by one entry for each
		// configured external type.
		indexList = new ArrayList<SearchGlobalIndexEntity>() {{
			add(new SearchGlobalIndexEntity("联系人", 1));
			add(new SearchGlobalIndexEntity("群聊", 2));
			add(new SearchGlobalIndexEntity("聊天记录", 3));
			if (indexes != null && indexes.size() > 0) {
				for (SearchContactsExternalType entry : indexes) {
					add(new SearchGlobalIndexEntity(entry.title, entry.searchType));
				}
			}
		}};
		indexAdapter = new SearchGlobalIndexAdapter(indexList, new SearchGlobalIndexAdapter.OnItemClick() {
			@Override
			public void onClicked(int position) {
				boolean isSearched = false;
				if (indexes != null && indexes.size() > 0) {
					for (SearchContactsExternalType entry : indexes) {
						// If an external type matches the tapped category, it runs its own search
						// with an empty keyword; otherwise a new search page is started for that
						// type.
						if (entry.searchType == indexList.get(position).searchType) {
							isSearched = true;
							entry.startMoreSearch(SearchGlobalActivity.this, "");
							break;
						}
					}
				}
				if (!isSearched) {
					Intent intent = new Intent(SearchGlobalActivity.this, SearchGlobalActivity.class);
					intent.putExtra("searchType", indexList.get(position).searchType);
					startActivity(intent);
				}
			}
		});
		rv_search_index.setAdapter(indexAdapter);
	}

	private void initHistory() {
		searchRecord.clear();
		// History is one comma-separated string stored per user, under the IM username with ':'
		// replaced by '_' plus "_searchrecord". This local shadows the field, so the list is
		// reached through this.searchRecord.
		String searchRecord = sharedPreferencesUtils.PreferenceGetString(ChatInit.getImusername().replaceAll(":", "_") + "_searchrecord");
		if (!searchRecord.equals("")) {
			// For example, "a,b" gives the two records "a" and "b"; a stored empty string means no
			// history.
			String[] arr = searchRecord.split(",");
			for (int i = 0; i < arr.length; i++) {
				this.searchRecord.add(arr[i]);
			}
		}
		// Chips are drawn only when records exist and isShowHistory allows it; otherwise the
		// history block is hidden.
		if (this.searchRecord != null && this.searchRecord.size() > 0 && isShowHistory()) {
			rl_history.setVisibility(View.VISIBLE);
			fl_searchrecord.removeAllViews();
			for (int i = 0; i < this.searchRecord.size(); i++) {
				TextView textView = new TextView(this);
				textView.setText(this.searchRecord.get(i));
				textView.setTextColor(Color.parseColor("#394043"));
				textView.setPadding(25, 5, 25, 5);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setMaxWidth(textMaxWidth);
				textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				// Each chip's listener keeps its index and reads the record only when clicked.
				textView.setOnClickListener(new SearchRecordHistory(i));
				textView.setBackgroundResource(R.drawable.im_search_record_bg);
				fl_searchrecord.addView(textView);
			}
		} else {
			rl_history.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.rl_cancel) {
			// Clearing the field runs the watcher's empty branch, which empties the results and,
			// on the general page, brings back the grid and history.
			et_keyword.setText("");
		} else if (view.getId() == R.id.iv_historydelete) {
			fl_searchrecord.removeAllViews();
			// Writing an empty string under the same key makes the next initHistory find no
			// records.
			sharedPreferencesUtils.PreferenceSetString(ChatInit.getImusername().replaceAll(":", "_") + "_searchrecord", "");
			rl_history.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the page hides the soft keyboard.
		updateKeyboardState(true);
	}

	/**
	 * 软键盘状态改变 false 弹出软键盘
	 * true 关闭软键盘
	 */
	private void updateKeyboardState(boolean isHindInput) {
		// Focus is requested in both cases, so the keyboard has a target to show for or hide from.
		et_keyword.setFocusableInTouchMode(true);
		et_keyword.setFocusable(true);
		et_keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) return;
		if (isHindInput) {
			imm.hideSoftInputFromWindow(SearchGlobalActivity.this.et_keyword.getWindowToken(), 0);
		} else {
			// Before the keyboard is shown, the caret is moved to the end of the current text.
			et_keyword.setSelection(et_keyword.getText().toString().length());
			imm.showSoftInput(SearchGlobalActivity.this.et_keyword, 0);
		}
	}

	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Any change of scroll state on the results hides the keyboard.
			updateKeyboardState(true);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	private TextWatcher keywordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text hides the grid and history and searches the trimmed keyword; every
			// such change starts a new search whose results come back through callback.
			if (!IMStringUtils.isNullOrEmpty(s.toString())) {
				rl_cancel.setVisibility(View.VISIBLE);
				rl_index.setVisibility(View.GONE);
				rl_history.setVisibility(View.GONE);
				rl_search.setVisibility(View.VISIBLE);
				engine.search(s.toString().trim(), 0, callback);
			} else {
				// Empty text clears the results. Only type 0 returns to the grid and history;
				// other types keep the empty result area.
				list.clear();
				adapter.notifyDataSetChanged();
				rl_cancel.setVisibility(View.GONE);
				if (searchType == 0) {
					rl_index.setVisibility(View.VISIBLE);
					rl_search.setVisibility(View.GONE);
					initHistory();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	SearchEngine.Callback callback = new SearchEngine.Callback() {
		@Override
		public void onSucceed(final List<SearchGlobalResult> results) {
			// Results are applied on the UI thread because they change views and the adapter's
			// list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Results that come after the field was emptied are dropped.
					if (et_keyword.length() == 0) {
						return;
					}
					list.clear();
					// An empty result shows the no-data image instead of the list.
					if (results.size() > 0) {
						list.addAll(results);
						adapter.notifyDataSetChanged();
						rv_result.setVisibility(View.VISIBLE);
						iv_no_data.setVisibility(View.GONE);
					} else {
						rv_result.setVisibility(View.GONE);
						iv_no_data.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// Failures are ignored, so whatever results are on screen stay there.
		@Override
		public void onFailed(Exception ex) {

		}
	};

	private boolean isShowHistory() {
		// History is shown only when the config enables it, the result area is hidden and this is
		// the general search page.
		return ChatManager.getInstance().getImuiConfigs().isShowSearchRecord() && rl_search.getVisibility() == View.GONE && searchType == 0;
	}

	/**
	 * Click listener for one history chip, bound to that record's index when the chip is built.
	 */
	private class SearchRecordHistory implements View.OnClickListener {


		int position;

		SearchRecordHistory(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Setting the text fires the keyword watcher, which runs the search for this record.
			et_keyword.setText(searchRecord.get(position));
			rl_history.setVisibility(View.GONE);
		}
	}
}
