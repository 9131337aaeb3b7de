/*
 * Searches external contacts by keyword through the SearchEngine instance and shows the paged
 * results in a list that loads more as it is scrolled. Each edit of the keyword field starts a
 * page-0 search, and reaching the end of the list asks for the current page. Every request gets
 * its own callback bound to the page it asked for. On the UI thread that callback replaces or
 * appends results, advances the page counter, switches between the list and the no-data view, and
 * turns load-more on or off. A keyword passed in the intent is written into the field on resume,
 * which fires the watcher and the first search.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.manager.search.SearchEngine;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.SearchGlobalAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class SearchGlobalExternalContactsActivity extends BaseActivity {
    /**
     * Obtained from SearchEngine.getInstance(); its type list, highlight colour and non-transmit
     * mode are set in onCreate, and its search type is set again on every resume.
     */
    SearchEngine engine;
    /**
     * Backing list handed to the adapter; callbacks clear or append to it in place and then call
     * notifyDataSetChanged.
     */
    ArrayList<SearchGlobalResult> list = new ArrayList<>();
    SearchGlobalAdapter adapter;
    XRecyclerView xrv_search;
    /**
     * 临时存储关键字
     **/
    String tempkeyWord;
    /**
     * Index of the next page to request. It resets to 0 when the keyword changes, and it moves
     * past the answered request's page only after a success that leaves the list non-empty.
     */
    int page = 0;
    /**
     * Not sent to the engine; a returned batch smaller than this turns load-more off.
     */
    int pagesize = 20;
    /**
     * 搜索类型
     **/
    int searchType;
    /**
     * Shown while the field has text; tapping it empties the field.
     */
    View rl_cancel;
    View rl_search;
    /**
     * Replaces the list only when a page-0 search returns nothing.
     */
    View iv_no_data;
    EditText et_keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_search_global_external_contacts);
        setTitle("搜索全部用户");
        engine = SearchEngine.getInstance();
        engine.setSearchContactsExternalTypeList(ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes());
        engine.setSpannableColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        engine.setSearchForTransmit(false);//非转发模式

        xrv_search = findViewById(R.id.xrv_search);
        tempkeyWord = getIntent().getStringExtra("keyword");
        searchType = getIntent().getIntExtra("searchType", 0);
        adapter = new SearchGlobalAdapter(list);
        et_keyword = findViewById(R.id.et_keyword);
        // The watcher is attached before onResume writes the intent keyword, so that write starts
        // the first search.
        et_keyword.addTextChangedListener(keywordWatcher);
        xrv_search.addOnScrollListener(onScrollListener);
        xrv_search.setLimitNumberToCallLoadMore(2);
        adapter = new SearchGlobalAdapter(list);
        xrv_search.setAdapter(adapter);
        // Pull-to-refresh is off, so the empty onRefresh has nothing to do.
        xrv_search.setPullRefreshEnabled(false);
        xrv_search.setLoadingMoreProgressStyle(4);
        xrv_search.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Sends the current page and binds the callback to that same value, so the answer
                // knows which page it belongs to even if page changes meanwhile.
                engine.search(et_keyword.getText().toString().trim(),page,callback(page));
            }
        });
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_search=findViewById(R.id.rl_search);
        iv_no_data=findViewById(R.id.iv_no_data);
        rl_cancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search type from the intent is applied again on every resume.
        engine.setSearchType(searchType);
        if (!IMStringUtils.isNullOrEmpty(tempkeyWord)) {
            page = 0;
            et_keyword.setText(tempkeyWord);
            et_keyword.setSelection(tempkeyWord.length());
            // Clearing it makes the intent keyword one-shot, so later resumes keep whatever the
            // user has typed.
            tempkeyWord="";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the view lets late search callbacks see that the activity is gone and stop.
        if (xrv_search != null) {
            xrv_search.destroy();
            xrv_search = null;
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any change of scroll state hides the soft keyboard.
            updateKeyboardState(true);
        }
    };
    private TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit restarts paging, so the next load-more after this search asks for the
            // page after the new first page.
            page = 0;
            // The emptiness test uses the untrimmed text, so a whitespace-only entry still
            // searches, with the trimmed empty keyword.
            if (!IMStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.VISIBLE);
                engine.search(s.toString().trim(), page, callback(page));
            } else {
                list.clear();
                adapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * The page parameter shadows the field and fixes which request this is. Example: a load-more
     * for page 2 that returns 20 items appends them, sets the field to 3 and keeps load-more on; 5
     * items would append, set 3 and turn load-more off.
     */
    SearchEngine.Callback callback(final int page) {
        return new SearchEngine.Callback() {
            @Override
            public void onSucceed(final List<SearchGlobalResult> results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity was destroyed before the answer arrived.
                        if (xrv_search == null) {
                            return;
                        }
                        // Results that come after the field was emptied are dropped; only the
                        // load-more ends.
                        if (et_keyword.length() == 0) {
                            xrv_search.loadMoreComplete();
                            return;
                        }
                        // The request's own page decides, since a load-more may be answered after a
                        // later page-0 search: page 0 replaces the results and later pages append.
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(results);
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            xrv_search.setVisibility(View.VISIBLE);
                            iv_no_data.setVisibility(View.GONE);
                            // The next request asks for the page after this one. An empty first page
                            // leaves page at 0 and shows the no-data view instead of the list.
                            SearchGlobalExternalContactsActivity.this.page = page + 1;
                        } else {
                            if (page == 0) {
                                xrv_search.setVisibility(View.GONE);
                                iv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                xrv_search.setVisibility(View.VISIBLE);
                                iv_no_data.setVisibility(View.GONE);
                            }
                        }
                        // The size of this batch decides, not the list size: 20 results keep
                        // load-more on and 19 turn it off.
                        if (results.size() < pagesize) {
                            xrv_search.setLoadingMoreEnabled(false);
                        } else {
                            xrv_search.setLoadingMoreEnabled(true);
                        }
                        // Called on every path that reaches here, so the loading footer always
                        // stops.
                        xrv_search.loadMoreComplete();
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page and the list stay as they were, so the next load-more asks for
                        // the same page again.
                        if (xrv_search != null) {
                            xrv_search.loadMoreComplete();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Emptying the field fires the watcher, which clears the list and hides this button.
        if (v.getId()== R.id.rl_cancel){
            et_keyword.setText("");
        }
    }


    /**
     * 更新软键盘状态
     */
    private void updateKeyboardState(boolean isClose) {
        // Focus goes to the field in both modes, so the hide and show calls below both refer to
        // it; this class only passes true.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isClose) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            // Moves the caret to the end before the keyboard is shown.
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }
}
