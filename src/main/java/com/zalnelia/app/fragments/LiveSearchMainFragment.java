/*
 * Drives a search screen: a text box whose content triggers a live search shown in a hidden child
 * list fragment, plus a saved keyword history list. onCreateView binds the views, attaches or
 * reuses the child list fragment under a fixed tag and wires the listeners. onResume reloads the
 * history and posts a delayed message that focuses the box. The search button's own text serves as
 * its state: while it reads 搜索 a tap searches the typed keyword, and otherwise a tap closes the
 * host activity. Typing non-empty text calls search(), while emptying the text hides the result
 * fragment again through hasSearchResult().
 */
package com.zalnelia.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.zalnelia.app.adapter.SearchHistoryAdapter2;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.ListViewForScrollView;
import com.zalnelia.app.d.ActionCallback;
import com.pelmetro.usertrack.FUTAnalytics;
import com.live.viewer.model.SearchKeyword;
import com.live.viewer.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveSearchMainFragment extends LiveSearchBaseFragment implements LiveSearchListFragment.KeyboardListener {
    private static final int REQUEST_FOCUS_EDITTEXT = 1;
    /**
     * Created in onCreate, which runs before onResume posts the focus message through it.
     */
    private WeakHandler handler;
    /**
     * Optional; while it is null the back button does nothing.
     */
    private ActionCallback callback;
    private Button backButton;
    private TextView searchButton;
    private ImageView clearButton;

    private ListViewForScrollView historyList;
    private SearchHistoryAdapter2 historyAdapter;
    private ImageView deleteHistoryButton;

    private RelativeLayout historyLayout, noHistoryLayout;
    private TextView noDataText;
    private TextView hotCityLabel;

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds the fragment only weakly, so a message handled after the fragment is
        // released finds null and is dropped.
        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_search_main, container, false);
        searchInput = (EditText)rootView.findViewById(R.id.et_keyword);
        searchButton = (TextView)rootView.findViewById(R.id.btn_search);
        clearButton = (ImageView)rootView.findViewById(R.id.iv_delete);
        deleteHistoryButton = (ImageView)rootView.findViewById(R.id.iv_delete_history);
        historyLayout = (RelativeLayout)rootView.findViewById(R.id.rl_history);
        noHistoryLayout = (RelativeLayout)rootView.findViewById(R.id.rl_no_history);
        noDataText = (TextView) rootView.findViewById(R.id.tv_load_nodata);
        hotCityLabel = (TextView) rootView.findViewById(R.id.tv_rmct);
        historyList = (ListViewForScrollView)rootView.findViewById(R.id.lv_ssls);
        backButton = (Button)rootView.findViewById(R.id.btn_back);

        initSearchListFragment();
        // Must come after the view lookups above, since every listener is attached to one of those
        // fields and would otherwise hit null.
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 500 ms the WeakHandler calls focusAndShowKeyboard on this fragment.
        handler.sendEmptyMessageDelayed(REQUEST_FOCUS_EDITTEXT, 500);
        // History is reread on every resume, so entries saved while the screen was away appear on
        // return.
        refreshHistory();
    }

    private void refreshHistory() {
        loadHistory();
    }

    private void loadHistory() {

        List<SearchKeyword> searchHistory = AppUtils.getSearchHistory((Context) activity);
        if ( null != searchHistory && searchHistory.size() > 0 ) {
            // The adapter is created once and kept; later loads swap its items through updateItems
            // instead of replacing the ListView's adapter.
            if ( null == historyAdapter ) {
                historyAdapter = new SearchHistoryAdapter2(activity, searchHistory, "history");
                historyList.setAdapter(historyAdapter);
            }
            else {
                historyAdapter.updateItems(searchHistory, "history");
            }
            historyLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);
        }
        else {
            // A null history and an empty one both land here and show the no-history layout.
            noDataText.setText("");
            noHistoryLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( null != callback ) {
                    callback.onAction();
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ) {
                    // True when the box holds at least one character.
                    boolean editTextHasContent = searchInput.getText().toString().length() < 1 ?
                            false : true;
                    if( editTextHasContent ) {
                        searchButton.setText("搜索");
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        searchButton.setText("取消");
                    }
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    // On losing focus both controls are hidden whatever the text is.
                    clearButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled, yet true is returned for every action, so the
                // editor treats all of them as consumed.
                if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    FUTAnalytics.trackEvent("顶部-搜索-", null);
                    String refreshedKeyword = searchInput.getText().toString();
                    if ( StringUtils2.isNullOrEmpty(refreshedKeyword) ) {
                        Toast.makeText(activity, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
                    } else {
                        openSearchResult(refreshedKeyword);
                    }
                }
                return true;
            }
        });
        searchInput.addTextChangedListener(textWatcher);
        searchButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        historyList.setOnItemClickListener(itemClickListener);
        historyList.setOnTouchListener(new SearchTouchListener());
        deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FUTAnalytics.trackEvent("-清除搜索历史-", null);
                clearHistory();
            }
        });
    }

    /**
     * Updates the views directly to the same state as the empty branch of loadHistory, instead of
     * reloading the history.
     */
    private void clearHistory() {
        AppUtils.clearSearchHistory(activity);
        historyLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        noDataText.setText("");
        noHistoryLayout.setVisibility(View.VISIBLE);
        Toast.makeText(activity, "搜索历史已清空", Toast.LENGTH_SHORT).show();
    }

    private void initSearchListFragment() {
        // A fragment under this tag already exists when the child manager was restored, and it is
        // reused so a second copy is never added.
        listFragment = (LiveSearchListFragment)getChildFragmentManager()
                .findFragmentByTag("LiveSearchListFragment");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(listFragment == null) {
            listFragment = new LiveSearchListFragment();
            listFragment.setKeyboardListener(this);
            listFragment.setAdapter(adapter);
            // Added into fl_search_result and hidden in the same transaction, so the list stays
            // invisible at first; commitAllowingStateLoss lets the commit proceed even after state
            // was saved, at the cost of that change not being kept if state is restored.
            ft.add(R.id.fl_search_result, listFragment, "LiveSearchListFragment")
                    .hide(listFragment).commitAllowingStateLoss();
        } else {
            // The existing fragment is hidden only when shown; otherwise the transaction is left
            // uncommitted.
            if(!listFragment.isHidden()) {
                ft.hide(listFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showKeyboard() {
        hideKeyboard();
    }

    @Override
    public boolean hasSearchResult() {
        // Returns true only when the result list was visible, after cancelling any search task and
        // hiding the list; false means nothing was dismissed.
        if(listFragment != null && listFragment.isVisible()) {
            if ( null != searchTask ) {
                searchTask.cancel(true);
            }
            getChildFragmentManager().beginTransaction()
                    .hide(listFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public void clearKeyword() {
        if(searchInput != null) {
            searchInput.setText("");
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including setText("") from the clear button and clearKeyword, so
            // those also reach the else branch and hide the results.
            if( !StringUtils2.isNullOrEmpty(s.toString()) ) {
                if(clearButton.getVisibility() == View.INVISIBLE)
                    clearButton.setVisibility(View.VISIBLE);
                // The label is rewritten only when it differs.
                if(!"搜索".equals(searchButton.getText().toString()))
                    searchButton.setText("搜索");
                // Each non-empty change searches the full current text, so typing "ab" searches
                // "a" and then "ab".
                search(searchInput.getText().toString());
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                searchButton.setText("取消");
                hasSearchResult();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            int id = parent.getId();
            // 搜索历史
            if (id == R.id.lv_ssls) {
                // Footer rows sit at the last indices; with 5 rows and 1 footer, position 4 is the
                // footer and the tap is ignored.
                if(historyList.getFooterViewsCount() > 0) {
                    if (position >= historyList.getCount() - historyList.getFooterViewsCount())
                        return;
                }
                // The event uses the 1-based position before the header offset is removed.
                FUTAnalytics.trackEvent("-搜索历史-"+(position+1), null);
                // Converts the list position to an adapter index: with one header, position 1 maps
                // to item 0.
                position = position - historyList.getHeaderViewsCount();
                SearchKeyword mKeyword = new SearchKeyword();
                mKeyword.keyword = historyAdapter.getItems().get(position).keyword;
                // The city comes from the current config rather than the stored entry; the other
                // fields are copied from the stored entry.
                mKeyword.citypy = AppConfig2.currentCityPinyin;
                mKeyword.iskept = historyAdapter.getItems().get(position).iskept;
                mKeyword.wordtype = historyAdapter.getItems().get(position).wordtype;
                mKeyword.newcode = historyAdapter.getItems().get(position).newcode;
                activity.openSearchResult(mKeyword);
            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_search) {
                String refreshedKeyword = searchInput.getText().toString();
                // The label set by the focus listener and the text watcher decides between
                // searching and cancelling.
                if("搜索".equals(searchButton.getText().toString())) {
                    FUTAnalytics.trackEvent("顶部-搜索-", null);
                    if (refreshedKeyword.length() > 0) {
                        openSearchResult(refreshedKeyword);
                    } else {
                        Toast.makeText(activity, "请输出搜索关键字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FUTAnalytics.trackEvent("顶部-取消搜索-", null);
                    hideKeyboard();
                    // Cancelling closes the host activity rather than only this fragment.
                    getActivity().finish();
                }
            } else if (id == R.id.iv_delete) {
                // This also fires the text watcher's empty branch, which hides the results and
                // sets the same label and visibility as the next two lines.
                searchInput.setText("");
                searchButton.setText("取消");
                clearButton.setVisibility(View.INVISIBLE);
                FUTAnalytics.trackEvent("顶部-清除搜索词-", null);
            }
        }
    };

    /**
     * Static so it holds no hidden reference to the fragment; only the weak reference below links
     * them.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<LiveSearchMainFragment> fragmentRef;

        private WeakHandler(LiveSearchMainFragment fragment) {
            fragmentRef = new WeakReference<LiveSearchMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveSearchMainFragment fragment = fragmentRef.get();
            if(fragment != null) {
                // Only REQUEST_FOCUS_EDITTEXT is acted on; any other code is ignored.
                switch (msg.what) {
                    case REQUEST_FOCUS_EDITTEXT:
                        fragment.focusAndShowKeyboard();
                        break;
                }
            }
        }
    }
}
