/*
 * Lets the user build a list of house listings to hand back to the caller, either by ticking rows
 * in a paged list fetched for the LiveManager channel or by searching. onCreate binds the views,
 * reads the extras, wires the listeners and requests page 1. Each later page is requested from the
 * list's scroll listener, with pageNo, loading, atBottom and totalCount shared between that
 * listener and the response handler. Typed text queries projects and fills a second list; choosing
 * a result or submitting the keyword opens FYListActivity, and its "projlist" result is passed
 * straight back. Ticked rows collect in selectedHouses and the complete button returns them as
 * "projlist".
 */
package com.pelmetro.livevideo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.HouseListAdapter;
import com.pelmetro.livevideo.adapter.ProjectAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.HouseListing;
import com.pelmetro.livevideo.model.ProjectInfo;
import com.pelmetro.livevideo.model.SearchResponse;
import com.pelmetro.livevideo.model.SearchResultInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索房源
 */
public class SelectFYActivity extends BaseActivity {
    // 组件内容
    private EditText searchInput;
    private ListView searchListView;
    private ImageView clearButton;
    /**
     * Container of the project search results; it is shown only while the last search returned
     * hits.
     */
    private LinearLayout searchLayout;
    private TextView cancelButton;
    /**
     * Container of the paged house list; it stays hidden until a page with items arrives and is
     * hidden again when page 1 is empty or a request fails.
     */
    private LinearLayout bindLayout;
    private ListView bindListView;
    private TextView completeButton;
    /**
     * 适配器
     */
    private HouseListAdapter bindAdapter;
    /**
     * Created lazily by the first search that returns hits, so it is null until then.
     */
    private ProjectAdapter searchAdapter;
    /**
     * 房源总条数
     */
    private int totalCount;
    /**
     * 房源集合
     */
    private ArrayList<HouseListing> houseList = new ArrayList<HouseListing>();
    /**
     * 已选房源集合
     */
    ArrayList<HouseListing> selectedHouses = new ArrayList<HouseListing>();

    /**
     * 搜索集合
     */
    private ArrayList<ProjectInfo> searchResults = new ArrayList<ProjectInfo>();
    /**
     * Selection limit read from the intent; the item click handler compares selectedHouses against
     * it.
     */
    int selectNum = 0;
    private Dialog loadingDialog = null;
    /**
     * Next page to request, starting at 1. It advances only after a page that contains items, so
     * an empty or failed later page is asked for again on the next scroll to the bottom.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Set by onScroll when the last row or the footer is visible, and read when scrolling stops to
     * decide whether to fetch more.
     */
    private boolean atBottom = false;
    /**
     * True while a house-list request is in flight, so reaching the bottom again does not start a
     * second request for the same page.
     */
    private boolean loading = false;
    /**
     * City from the caller; it is sent as-is for the house list, and for the search only when it
     * is not empty.
     */
    String recommendCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.zb_activity_selectfy, 1);
        setTitleText("搜索房源");
        findViews();
        // readIntent must follow findViews because it attaches the adapter to bindListView.
        // loadHouseList comes last so the adapter and city exist before any response arrives.
        readIntent();
        initListeners();
        loadHouseList();
    }

    private void readIntent() {
        recommendCity = getIntent().getStringExtra("recommendCity");
        // The extra key begins with a space, and FYListActivity is sent the same key below, so
        // both sides must stay in step.
        selectNum = getIntent().getIntExtra(" selectNum", 0);

        // The adapter wraps houseList itself, and that list is later cleared and appended in
        // place, so notifyDataSetChanged is enough to refresh it.
        bindAdapter = new HouseListAdapter(activityContext, houseList, null);
        bindListView.setAdapter(bindAdapter);
    }

    private void findViews() {
        searchInput = (EditText) findViewById(R.id.et_district);
        searchListView = (ListView) findViewById(R.id.lv_search);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);

        bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
        bindListView = (ListView) findViewById(R.id.lv_bind);
        completeButton = (TextView) findViewById(R.id.tv_complete);

        // Both panels start hidden, and each is shown only once its own request returns data.
        searchLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);

        // Runs before any page loads, because later pages add and remove moreView as the list
        // footer.
        initMoreView();
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);

        // Without a channel, loadHouseList returns early and no house list appears, so search is
        // the only path. The keyboard is then toggled 300 ms after the box gains focus.
        if (CommonUtils.isEmpty(LiveManager.getInstance().channel)) {
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The Timer runs its task on its own background thread and cancels itself
                        // after the single run, so each focus gain creates one short-lived timer.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager loInputManager = (InputMethodManager) activityContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                loInputManager.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                timer.cancel();
                            }
                        }, 300);
                    }
                }
            });
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. An empty box still returns true, so nothing
                // else handles the key, while other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!CommonUtils.isEmpty(searchInput.getText().toString())) {
                        Intent intent = new Intent(activityContext, FYListActivity.class);
                        intent.putExtra("keyword", searchInput.getText().toString());
                        intent.putExtra("recommendCity", recommendCity);
                        intent.putExtra(" selectNum", selectNum);
                        // Request code 10003 is the one onActivityResult forwards. FYListActivity
                        // gets the free-text keyword here, or a project name and id when a result
                        // row is tapped.
                        startActivityForResult(intent, 10003);
                    }
                    return true;
                }
                return false;
            }
        });

        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging a non-empty result list.
                if (searchResults != null && searchResults.size() > 0
                        && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    CommonUtils.hideKeyboard(SelectFYActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap before any hits exist is ignored; otherwise the tapped row's projname and
                // id are passed on.
                if (searchResults.size() < 1) {
                    return;
                } else {
                    CommonUtils.hideKeyboard(SelectFYActivity.this);
                    Intent intent = new Intent(activityContext, FYListActivity.class);
                    intent.putExtra("proj", searchResults.get(position).projname);
                    intent.putExtra("newcode", searchResults.get(position).id);
                    intent.putExtra("recommendCity", recommendCity);
                    intent.putExtra(" selectNum", selectNum);
                    startActivityForResult(intent, 10003);
                }
            }
        });

        bindListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (houseList != null && houseList.size() > 0
                        && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    CommonUtils.hideKeyboard(SelectFYActivity.this);
                }
                // Loads the next page only when scrolling has stopped at the bottom, no request is
                // running and (pageNo - 1) * pageSize does not exceed totalCount. With pageSize 20
                // and totalCount 45, pageNo 2 and 3 pass after page 1 (20 and 40 ≤ 45), and pageNo
                // 4 gives 60 > 45, which stops paging.
                if (atBottom && !loading && scrollState == SCROLL_STATE_IDLE
                        && (pageNo - 1) * pageSize <= totalCount) {
                    loadHouseList();
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reset on every scroll event so atBottom reflects only the latest visible range.
                atBottom = false;
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    atBottom = true;
                }
            }
        });

        bindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions at or past houseList's size, such as the footer row, are ignored.
                if (arg2 >= houseList.size()) {
                    return;
                }
                // Ticking a new row is refused once selectedHouses holds more than selectNum
                // entries, while unticking is always allowed. With selectNum 3, a fourth pick is
                // accepted (3 > 3 is false) and a fifth is refused.
                if (houseList.size() > 0 && selectedHouses.size() > selectNum &&
                        houseList.get(arg2).isSelected == false) {
                    ToastUtils.showToast(activityContext, "不能超过8条，可以在PC端添加");
                } else {
                    // Flips the flag on the shared HouseListing object, then mirrors it in
                    // selectedHouses; the contains checks keep each listing in that list at most
                    // once.
                    houseList.get(arg2).isSelected = !houseList.get(arg2).isSelected;
                    bindAdapter.setItems(houseList);
                    if (houseList.get(arg2).isSelected) {
                        if (!selectedHouses.contains(houseList.get(arg2)))
                            selectedHouses.add(houseList.get(arg2));
                    } else {
                        if (selectedHouses.contains(houseList.get(arg2)))
                            selectedHouses.remove(houseList.get(arg2));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that carries no Intent is ignored, and this screen stays open.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    default:
                        break;
                    case 10003:
                        // The selection from FYListActivity is copied onto this activity's
                        // launching intent and returned as-is; houses ticked on this screen are
                        // not merged into it.
                        Intent intent = getIntent();
                        intent.putExtra("projlist", data.getSerializableExtra("projlist"));
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.zb_push_right_in,
                                R.anim.zb_push_right_out);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clearing the text fires the text watcher, which empties and hides the search
            // results.
            if (id==R.id.iv_delete) {
                searchInput.setText("");
            } else if (id==R.id.tv_cancle) {
                CommonUtils.hideKeyboard(SelectFYActivity.this);
                finish();
            } else if (id==R.id.et_district) {
                // Focus is enabled and requested before showKeyboard so that the keyboard targets
                // this box.
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                CommonUtils.showKeyboard(activityContext, searchInput);
            } else if (id==R.id.tv_complete) {
                //返回选择的房源
                if (selectedHouses.size() > 0) {
                    // The selection goes on the launching intent under "projlist", the same key
                    // used for results forwarded from FYListActivity, so the caller reads one key
                    // either way.
                    Intent intent = getIntent();
                    intent.putExtra("projlist", selectedHouses);
                    setResult(RESULT_OK, intent);
                    CommonUtils.hideKeyboard(SelectFYActivity.this);
                    finish();
                } else {
                    ToastUtils.showToast(activityContext, "您尚未添加任何推荐！");
                }
            }
        }
    };

    /**
     * 搜索框监听
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only input counts as empty. Each non-blank change calls cancelAll and
            // then starts a new query with the trimmed text.
            if (!CommonUtils.isEmpty(s.toString().trim())) {
                clearButton.setVisibility(View.VISIBLE);
                HttpClient2.getInstance().cancelAll();
                searchProjects(s.toString().trim());
            } else {
                // searchResults becomes non-empty only after a search with hits, which is also
                // when searchAdapter is created, so the adapter is not null here.
                if (searchResults.size() > 0) {
                    searchResults.clear();
                    searchAdapter.setItems(searchResults);
                }
                searchLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                HttpClient2.getInstance().cancelAll();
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
     * 搜索楼盘
     */
    private void searchProjects(String keyword) {
        // Asks fangService for up to 50 matches of the keyword. The city falls back to
        // Constants2.cityName when the caller gave none.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("messagename", "search_esfextend");
        hashMap.put("city", CommonUtils.isEmpty(recommendCity) ? Constants2.cityName : recommendCity);
        hashMap.put("amount", "50");
        hashMap.put("category", "1");
        hashMap.put("q", keyword);
        hashMap.put("newuse", "false");
        hashMap.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("fangService",
                hashMap, SearchResponse.class, new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        SearchResponse sr = (SearchResponse) result;
                        // A null at any level, or an empty hit list, hides the results panel
                        // instead of showing an empty list.
                        if (sr != null && sr.hits != null && sr.hits.hit != null
                                && sr.hits.hit.size() > 0) {
                            searchLayout.setVisibility(View.VISIBLE);
                            // The field is replaced by the response's own list, so the click
                            // handler's positions index the same list the adapter shows.
                            searchResults = sr.hits.hit;
                            if (searchAdapter == null) {
                                searchAdapter = new ProjectAdapter(activityContext, searchResults, 0);
                                searchListView.setAdapter(searchAdapter);
                            } else {
                                searchAdapter.setItems(searchResults);
                            }
                        } else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure2() {
                        searchLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 加载房源
     */
    private void loadHouseList() {
        // Without a LiveManager channel there is no buserid to send, so no request is made and
        // bindLayout stays hidden.
        if (CommonUtils.isEmpty(LiveManager.getInstance().channel))
            return;

        // Page 1 shows a blocking progress dialog and dismisses any earlier one first; later pages
        // show the footer's loading state instead.
        if (pageNo == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = DialogUtils.showProgressDialog(activityContext);
        } else {
            showMoreLoading();
        }
        loading = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("messagename", "getESFList");
        hashMap.put("buserid", LiveManager.getInstance().channel);
        hashMap.put("city", recommendCity);
        hashMap.put("housetype", "jjr");
        hashMap.put("purpose", "all");
        hashMap.put("exc_commercialbuilding", "0");
        hashMap.put("pagesize", "" + pageSize);
        hashMap.put("page", "" + pageNo);
        hashMap.put("isShowList", "1");
        hashMap.put("orderby", "16");
        HttpClient2.getInstance().getString("fangService",
                hashMap, new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        try {
                            String jsonResult = (String) result;
                            // An empty body, an empty houseinfo and a parse exception are all
                            // handled the same way: on page 1 the list is hidden, and on later
                            // pages showLoadFailed is called.
                            if (!CommonUtils.isEmpty(jsonResult)) {
                                Gson gson = new Gson();
                                SearchResultInfo sr = gson.fromJson(jsonResult, SearchResultInfo.class);
                                if (sr != null && sr.houseinfo != null && sr.houseinfo.size() > 0) {
                                    bindLayout.setVisibility(View.VISIBLE);
                                    // Page 1 replaces any earlier rows. Later pages call
                                    // hideMoreButton and then append their rows.
                                    if (pageNo == 1) {
                                        houseList.clear();
                                    } else {
                                        hideMoreButton();
                                    }
                                    houseList.addAll(sr.houseinfo);
                                    bindAdapter.notifyDataSetChanged();
                                    // totalCount is updated only when allcount is an integer;
                                    // otherwise the previous value, initially 0, stays in force.
                                    if (sr.countinfo != null && sr.countinfo.size() > 0 && sr.countinfo.get(0) != null
                                            && CommonUtils.isInteger(sr.countinfo.get(0).allcount)) {
                                        totalCount = Integer.parseInt(sr.countinfo.get(0).allcount);
                                        // 还有下一页时保留底部加载视图，否则移除
                                        if (pageNo * pageSize < totalCount) {
                                            // With pageSize 20 and totalCount 45, the footer stays
                                            // after pages 1 and 2 (20 and 40 < 45) and is removed
                                            // after page 3 (60). The count checks avoid adding the
                                            // footer twice or removing one that is absent.
                                            if (bindListView.getFooterViewsCount() == 0)
                                                bindListView.addFooterView(moreView);
                                        } else {
                                            if (bindListView.getFooterViewsCount() > 0)
                                                bindListView.removeFooterView(moreView);
                                        }
                                    }
                                    // This is the only place pageNo is incremented, and only after
                                    // a non-empty page, so paging moves forward only on success.
                                    pageNo++;
                                } else {
                                    if (pageNo == 1) {
                                        bindLayout.setVisibility(View.GONE);
                                    } else {
                                        showLoadFailed();
                                    }
                                }
                            } else {
                                if (pageNo == 1) {
                                    bindLayout.setVisibility(View.GONE);
                                } else {
                                    showLoadFailed();
                                }
                            }
                        } catch (Exception e) {
                            if (pageNo == 1) {
                                bindLayout.setVisibility(View.GONE);
                            } else {
                                showLoadFailed();
                            }
                        }
                        // Reset after every onSuccess outcome, including a parse exception, so the
                        // next scroll can try again.
                        loading = false;
                    }

                    @Override
                    public void onFailure2() {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // A network failure hides the whole list, whatever page was being loaded.
                        bindLayout.setVisibility(View.GONE);
                    }
                });
    }
}
