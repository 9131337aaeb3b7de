/*
 * Lets the user pick a recommended project or community and hands the choice back to the calling
 * screen. The "from" extra, held in sourceType, decides the title, the hint, the project type and
 * which list is preloaded into bindList: the recommendation list when LiveManager's channel is
 * empty or "0", otherwise an agent's own list. Each non-blank edit of the search box cancels
 * pending HTTP requests and starts a new-house or community search, whose hits replace
 * searchResults. Tapping an item either finishes with a "projlist", "proj" or "hxlist" result,
 * writes static fields of BindProjActivity, or toggles it in selectedProjects, which the complete
 * button returns.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.ProjectAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ProjectInfo;
import com.pelmetro.livevideo.model.SearchHits;
import com.pelmetro.livevideo.model.SearchResponse;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择推荐楼盘/小区页面
 */
public class SelectXQActivity extends BaseActivity {

    /*----------------------绑定的新房/二手房列表-------------------*/
    private RelativeLayout bindTitleLayout;//绑定房源标题栏
    private TextView completeButton;//完成按钮
    private ListView bindListView;//绑定的房源列表
    private LinearLayout bindLayout;//绑定房源的布局
    private ProjectAdapter bindAdapter;
    /**
     * Preloaded list shown in bindLayout. The agent loaders replace it, while the recommendation
     * loader clears and refills it and may add placeholder items whose itemType is "divider" or
     * "title".
     */
    private ArrayList<ProjectInfo> bindList = new ArrayList<ProjectInfo>();//绑定的房源或小区列表
    /**
     * Items returned under "projlist". Single-select paths clear it and add one item; the
     * multi-select path on bindList adds or removes items as they are toggled.
     */
    ArrayList<ProjectInfo> selectedProjects = new ArrayList<ProjectInfo>();
    /*----------------------小区/楼盘搜索-------------------*/
    private EditText searchInput;//搜索框
    private LinearLayout searchContainer;//搜索内容容器
    private ListView searchListView;//搜索结果列表
    /**
     * Each search that returns hits replaces this with the response's own list. It is cleared when
     * the query becomes blank.
     */
    private ArrayList<ProjectInfo> searchResults = new ArrayList<ProjectInfo>();//搜索结果
    private ImageView clearButton;//清除按钮
    private TextView cancelButton;//取消按钮
    /**
     * Created on the first search that returns hits and refreshed after that. Until then
     * searchResults stays empty, so the blank-query branch only touches the adapter once it
     * exists.
     */
    private ProjectAdapter searchAdapter;
    private TextView tipText;//文字提示
    /*----------------------小区/楼盘搜索-------------------*/
    private String sourceType = "jjy";//来自哪里
    String recommendCity;//房源城市
    /**
     * Cap checked before a new item is toggled on in bindList; stays 0 if the extra is absent.
     */
    int selectNum = 0; //可以选择的数量
    /**
     * 加载中dialog
     */
    private Dialog loadingDialog = null;
    /**
     * "new" for xflp/xfhx, "esf" for xq, otherwise left null. Sent as the "type" parameter of the
     * recommendation request.
     */
    private String projType;//esf=二手房 new=新房

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_selectxq, 1);
        // Order matters: getStatusBarColor reads the views found here and the sourceType read
        // next, and it also starts the preload request, so both calls must come before it.
        findViews();
        readIntentExtras();
        getStatusBarColor();
        bindListeners();
    }

    private void findViews() {
        searchInput = (EditText) findViewById(R.id.et_district);
        searchListView = (ListView) findViewById(R.id.lv_search);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchContainer = (LinearLayout) findViewById(R.id.ll_search);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
        bindTitleLayout = (RelativeLayout) findViewById(R.id.rl_bind_title);
        bindListView = (ListView) findViewById(R.id.lv_bind);
        completeButton = (TextView) findViewById(R.id.tv_complete);
        tipText = (TextView) findViewById(R.id.tv_tishi);
        // Both result areas start hidden and are shown only once a search or a preload returns at
        // least one item.
        searchContainer.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        this.sourceType = intent.getStringExtra("from");
        this.recommendCity = intent.getStringExtra("recommendCity");
        this.selectNum = intent.getIntExtra(" selectNum", 0);
        // Only these three sources map to a project type; "kfy" and unknown sources keep projType
        // null.
        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
            projType = "new";
        } else if ("xq".equals(sourceType)) {
            projType = "esf";
        }
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        // When there is no channel, focusing the search box toggles the soft keyboard 300 ms
        // later. It is done from a one-shot Timer so that focus has settled first.
        if (CommonUtils.isEmpty(LiveManager.getInstance().channel)) {
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside run makes the timer fire once and lets its
                                // background thread end.
                                timer.cancel();
                                InputMethodManager inputManager = (InputMethodManager) activityContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }, 300);
                    }
                }
            });
        }
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Starting a finger drag over a non-empty result list hides the keyboard so that
                // more rows are visible.
                if (searchResults != null && searchResults.size() > 0) {
                    if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        CommonUtils.hideKeyboard(SelectXQActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Ignores taps while no results are held.
                if (searchResults.size() < 1) {
                    return;
                }
                CommonUtils.hideKeyboard(SelectXQActivity.this);
                // "xfhx" needs a floor plan, so the chosen project is passed to SearchHXActivity.
                // Its result comes back through onActivityResult under request code 10005 and is
                // relayed from there.
                if ("xfhx".equals(sourceType)) {
                    Intent intent = new Intent(activityContext, SearchHXActivity.class);
                    intent.putExtra("recommendCity", recommendCity);
                    intent.putExtra("proj", searchResults.get(position).projname);
                    intent.putExtra("newcode", searchResults.get(position).newcode);
                    startActivityForResult(intent, 10005);

                } else if ("xflp".equals(sourceType) || "xq".equals(sourceType)) {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus "projlist" holding exactly one item.
                    Intent intent = getIntent();
                    selectedProjects.clear();
                    selectedProjects.add(searchResults.get(position));
                    intent.putExtra("projlist", selectedProjects);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
                } else if ("kfy".equals(sourceType)) {//绑定楼盘
                    // "kfy" returns nothing through setResult. The choice is left in
                    // BindProjActivity's static fields for that screen to read.
                    BindProjActivity.houseName = searchResults.get(position).projname;
                    BindProjActivity.houseCode = searchResults.get(position).newcode;
                    finish();
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("proj", searchResults.get(position).projname);
                    // In this fallback branch the item's id, not its newcode, is returned as
                    // "newcode", and it is also stored globally in Constants2.cityCode.
                    intent.putExtra("newcode", searchResults.get(position).id);
                    Constants2.cityCode = searchResults.get(position).id;
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
                }
            }
        });

        bindListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (bindList != null && bindList.size() > 0) {
                    if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        CommonUtils.hideKeyboard(SelectXQActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        bindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Same empty-list guard as the search list. Keyboard hiding is skipped here.
                if (bindList.size() < 1) {
                    return;
                }
                if ("xfhx".equals(sourceType)) {
                    Intent intent = new Intent(activityContext, SearchHXActivity.class);
                    intent.putExtra("recommendCity", recommendCity);
                    intent.putExtra("proj", bindList.get(position).projname);
                    intent.putExtra("newcode", bindList.get(position).newcode);
                    startActivityForResult(intent, 10005);

                } else if ("xflp".equals(sourceType)) {
                    Intent intent = getIntent();
                    selectedProjects.clear();
                    selectedProjects.add(bindList.get(position));
                    intent.putExtra("projlist", selectedProjects);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
                } else {
                    // Blocks turning on another item once selectedProjects.size() already exceeds
                    // selectNum. Turning an item off is always allowed. Example: with selectNum 2,
                    // sizes 0, 1 and 2 still allow adding, so a third item can be selected and the
                    // fourth is refused.
                    if (bindList.size() > 0 && selectedProjects.size() > selectNum && bindList.get(position).isSelected != true) {
                        ToastUtils.showToast(activityContext, "不能超过3条，可以在PC端添加");
                        return;
                    }
                    // Flips the flag, redraws the list, then syncs selectedProjects. The contains
                    // checks keep the list free of duplicates and avoid removing items that are
                    // absent.
                    bindList.get(position)
                            .isSelected = !bindList.get(position).isSelected;
                    bindAdapter.refreshData(bindList);
                    if (bindList.get(position).isSelected) {
                        if (selectedProjects.contains(bindList.get(position))) {

                        } else {
                            selectedProjects.add(bindList.get(position));
                        }
                    } else {
                        if (selectedProjects.contains(bindList.get(position))) {
                            selectedProjects.remove(bindList.get(position));
                        }
                    }
                }
            }
        });

    }

    /**
     * Sets the title, hint and tip text for the source, hides the complete button for the
     * single-select sources, then starts the request that fills bindList.
     */
    private void getStatusBarColor() {
        if ("kfy".equals(sourceType) || "xflp".equals(sourceType)) {
            setTitleText("搜索楼盘");
            searchInput.setHint("请输入楼盘名称");
        } else if ("xfhx".equals(sourceType)) {
            setTitleText("搜索户型");
            searchInput.setHint("请输入楼盘名称");
        } else if ("xq".equals(sourceType)) {
            setTitleText("搜索小区");
            searchInput.setHint("请输入小区名称");
            tipText.setText("您可能想添加的小区");
        }
        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
            completeButton.setVisibility(View.GONE);
        }
        // With no channel, or channel "0", the recommendation list is loaded. Otherwise an agent
        // list is loaded for new-house or xq sources, and other sources preload nothing.
        if (CommonUtils.isEmpty(LiveManager.getInstance().channel) || "0".equals(LiveManager.getInstance().channel)) {
            loadRecommendedProjects();
        } else {//经纪人列表
            if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {//新房户型，经纪人
                loadAgentInfoList();//新房推荐楼盘列表
            } else if ("xq".equals(sourceType)) {//二手房小区
                loadAgentProjects();//二手房推荐小区列表
            }
        }
    }

    //按钮点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all four clickable views, dispatching on the view id.
            int i = v.getId();
            if (i == R.id.iv_delete) {
                // Setting empty text fires onTextChanged, whose blank branch clears the results,
                // hides the containers and cancels requests.
                searchInput.setText("");
            } else if (i == R.id.tv_cancle) {
                CommonUtils.hideKeyboard(SelectXQActivity.this);
                finish();
            } else if (i == R.id.et_district) {
                // Focusability is switched on before requestFocus so that the request can succeed,
                // and then the keyboard is shown.
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                CommonUtils.showKeyboard(activityContext, searchInput);
            } else if (i == R.id.tv_complete) {
                // A result is returned only when at least one item is selected; otherwise a toast
                // is shown and the screen stays open.
                if (selectedProjects.size() > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("projlist", selectedProjects);
                    setResult(Activity.RESULT_OK, intent);
                    CommonUtils.hideKeyboard(SelectXQActivity.this);
                    finish();
                } else {
                    ToastUtils.showToast(activityContext, "您尚未添加任何推荐！");
                }
            }
        }
    };

    //搜索文字变化监听
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The query is trimmed, so text made only of spaces is handled as empty.
            if (!CommonUtils.isEmpty(s.toString().trim())) {
                clearButton.setVisibility(View.VISIBLE);
                // Cancels every pending request on the shared client before searching. This keeps
                // a slower response to an earlier keystroke from overwriting newer results.
                HttpClient2.getInstance().cancelAll();
                // "kfy", "xflp" and "xfhx" search new-house projects; every other source searches
                // communities.
                if ("kfy".equals(sourceType) || "xflp".equals(sourceType) || "xfhx".equals(sourceType)) {//搜索楼盘
                    searchNewHouses(s.toString().trim());
                } else {//搜索小区
                    searchProjects(s.toString().trim());
                }
            } else {
                if (searchResults.size() > 0) {
                    searchResults.clear();
                    searchAdapter.refreshData(searchResults);
                }
                searchContainer.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                HttpClient2.getInstance().cancelAll();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when the child screen closes without setting a result, is
        // ignored.
        if (data == null) {
            return;
        }
        // Only RESULT_OK, whose value is -1, goes on to the request-code check.
        switch (resultCode) {
            case -1:
                break;
            default:
                return;
        }
        if (requestCode == 10005) {
            Intent intent;
            intent = getIntent();
            // Passes the floor-plan list from SearchHXActivity straight back to this screen's
            // caller.
            intent.putExtra("hxlist", data.getSerializableExtra("hxlist"));
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
        }
    }

    /**
     * 搜索小区
     *
     * @param content 搜索内容
     */
    private void searchProjects(String content) {
        // Community search. The city falls back to Constants2.cityName when recommendCity is
        // empty, and "amount" limits the response to 50 hits.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "search_esfextend");
        param.put("city", CommonUtils.isEmpty(recommendCity) ? Constants2.cityName : recommendCity);
        param.put("amount", "50");
        param.put("category", "1");
        param.put("q", content);
        param.put("newuse", "false");
        param.put("service", "CompAppAndroid");

        // Hits replace searchResults and show the container. An empty or malformed response shows
        // a long toast and hides it, and a failure just hides it.
        HttpClient2.getInstance().getWithClass("fangService", param, SearchResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                SearchResponse searchResponse = (SearchResponse) object;
                if (searchResponse != null && searchResponse.hits != null && searchResponse.hits.hit != null && searchResponse.hits.hit.size() > 0) {
                    searchResults = searchResponse.hits.hit;
                    searchContainer.setVisibility(View.VISIBLE);
                    if (searchAdapter == null) {
                        searchAdapter = new ProjectAdapter(activityContext, searchResults, 0);
                        searchListView.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.refreshData(searchResults);
                    }
                } else {
                    ToastUtils.showLongToast(activityContext, "请核对输入信息是否正确，并确保搜索内容与直播城市相符");
                    searchContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2() {
                searchContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 搜索楼盘
     *
     * @param content 搜索内容
     */
    private void searchNewHouses(String content) {
        // New-house search. Unlike the other requests, the city fallback here is
        // BindProjActivity.cityName.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "newhouse_loupan");
        param.put("city", CommonUtils.isEmpty(recommendCity) ? BindProjActivity.cityName : recommendCity);
        param.put("num", "50");
        param.put("category", "1");
        param.put("q", content);
        param.put("isloupan", "0");
        param.put("of", "xml");
        param.put("onlyone", "1");
        param.put("service", "CompAppAndroid");

        HttpClient2.getInstance().getWithClass("fangService", param, SearchResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                SearchResponse searchResponse = (SearchResponse) object;
                if (searchResponse != null && searchResponse.hits != null && searchResponse.hits.hit != null && searchResponse.hits.hit.size() > 0) {
                    // The name of each hit is copied from mainnames into projname, which is the
                    // field the adapter and the item-click code read. Its category is blanked.
                    for (ProjectInfo info : searchResponse.hits.hit) {
                        info.projname = info.mainnames;
                        info.category = "";
                    }
                    searchResults = searchResponse.hits.hit;
                    searchContainer.setVisibility(View.VISIBLE);
                    if (searchAdapter == null) {
                        searchAdapter = new ProjectAdapter(activityContext, searchResults, 0);
                        searchListView.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.refreshData(searchResults);
                    }
                } else {
                    ToastUtils.showLongToast(activityContext, "请核对输入信息是否正确，并确保搜索内容与直播城市相符");
                    searchContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2() {
                searchContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 房源楼盘列表
     */
    private void loadAgentInfoList() {
        // Clears any dialog still showing from an earlier load before a new one is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getESFAndXFAgentInfoList");
        param.put("city", CommonUtils.isEmpty(recommendCity) ? Constants2.cityName : recommendCity);
        // The channel value is sent as the customer id list.
        param.put("customerIds", LiveManager.getInstance().channel);
        param.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", param, SearchHits.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SearchHits searchHits = (SearchHits) object;
                if (searchHits != null && searchHits.data != null && searchHits.data.size() > 0) {
                    // The name is copied from projName into projname, the field read by the
                    // adapter and the click handlers.
                    for (ProjectInfo info : searchHits.data) {
                        info.projname = info.projName;
                    }
                    bindList = searchHits.data;
                    bindLayout.setVisibility(View.VISIBLE);
                    // A new adapter is built on every load with the third argument 0, the value
                    // also used for search results and for the xflp/xfhx recommendation list.
                    bindAdapter = new ProjectAdapter(activityContext, bindList, 0);
                    bindListView.setAdapter(bindAdapter);
                } else {
                    bindLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                bindLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 经纪人绑定小区
     */
    private void loadAgentProjects() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getProjByagentBId");
        param.put("city", CommonUtils.isEmpty(recommendCity) ? Constants2.cityName : recommendCity);
        // The channel value is sent as the agent id.
        param.put("agentBId", LiveManager.getInstance().channel);
        param.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", param, SearchHits.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SearchHits searchHits = (SearchHits) object;
                if (searchHits != null && searchHits.data != null && searchHits.data.size() > 0) {
                    for (ProjectInfo info : searchHits.data) {
                        info.projname = info.projName;
                        // The code is copied into id as well, because the community paths read id
                        // rather than newcode.
                        info.id = info.projCode;
                    }
                    bindList = searchHits.data;
                    bindLayout.setVisibility(View.VISIBLE);

                    // Third argument 1 is the value used for lists whose items are toggled rather
                    // than picked once.
                    bindAdapter = new ProjectAdapter(activityContext, bindList, 1);
                    bindListView.setAdapter(bindAdapter);

                } else {
                    bindLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                bindLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取推荐小区楼盘
     */
    private void loadRecommendedProjects() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getRecommendationList");
        param.put("city", CommonUtils.isEmpty(recommendCity) ? Constants2.cityName : recommendCity);
        // The channel is sent even when it is empty or "0", the only cases in which this loader
        // runs.
        param.put("agentBId", LiveManager.getInstance().channel);
        param.put("service", "CompAppAndroid");
        param.put("type", projType);//esf=二手房 new=新房
        param.put("userid", LiveManager.getInstance().getUserInfo().userid);
        param.put("x1", LiveManager.getInstance().longitude);//经度
        param.put("y1", LiveManager.getInstance().latitude);//纬度

        HttpClient2.getInstance().getWithClass("txylive", param, SearchHits.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SearchHits searchHits = (SearchHits) object;
                // Clearing first keeps a repeated load from appending to old entries. A null
                // response leaves the list empty and hidden.
                bindList.clear();
                if (searchHits == null) {
                    bindLayout.setVisibility(View.GONE);
                    return;
                }
                boolean isDispalyRec = false;//是否显示推荐；
                // Recommended items come first. projectid is copied into newcode for new-house
                // sources or into id for xq, matching the field each click path reads.
                if (searchHits.rechouse != null && searchHits.rechouse.size() > 0) {
                    for (ProjectInfo info : searchHits.rechouse) {
                        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
                            info.newcode = info.projectid;
                        } else if ("xq".equals(sourceType)) {
                            info.id = info.projectid;
                        }
                    }
                    bindList.addAll(searchHits.rechouse);
                    isDispalyRec = true;
                }
                if (searchHits.hothouse != null && searchHits.hothouse.size() > 0) {
                    // If both lists have items, a divider and a title placeholder separate them.
                    // Example: 2 recommended plus 3 hot items give 7 rows: 2, divider, title, 3.
                    // With no recommended items, the tip text above the list names the hot list
                    // instead.
                    if (isDispalyRec) {//加个分隔线和标题
                        ProjectInfo divider = new ProjectInfo();
                        divider.itemType = "divider";
                        ProjectInfo rankinfo = new ProjectInfo();
                        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
                            rankinfo.projname = "人气热门楼盘";
                        } else if ("xq".equals(sourceType)) {
                            rankinfo.projname = "人气热门小区";
                        }
                        rankinfo.itemType = "title";
                        bindList.add(divider);
                        bindList.add(rankinfo);
                    } else {
                        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
                            tipText.setText("人气热门楼盘");
                        } else if ("xq".equals(sourceType)) {
                            tipText.setText("人气热门小区");
                        }
                    }
                    for (ProjectInfo info : searchHits.hothouse) {
                        if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
                            info.newcode = info.projectid;
                        } else if ("xq".equals(sourceType)) {
                            info.id = info.projectid;
                        }
                    }
                    bindList.addAll(searchHits.hothouse);
                }

                // The adapter is rebuilt whenever anything was added. The third argument is 0 for
                // the single-select xflp/xfhx sources and 1 for the rest.
                if (bindList.size() > 0) {
                    bindLayout.setVisibility(View.VISIBLE);
                    if ("xflp".equals(sourceType) || "xfhx".equals(sourceType)) {
                        bindAdapter = new ProjectAdapter(activityContext, bindList, 0);
                    } else {
                        bindAdapter = new ProjectAdapter(activityContext, bindList, 1);
                    }
                    bindListView.setAdapter(bindAdapter);
                } else {
                    bindLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                bindLayout.setVisibility(View.GONE);
            }
        });
    }

}
