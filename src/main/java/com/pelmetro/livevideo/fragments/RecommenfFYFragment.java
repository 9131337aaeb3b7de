/*
 * Shows a paged list of house listings from the "fangService" endpoint, and lets the user toggle
 * selections that are reported to a HouseSelectListener. The arguments supply city, project codes,
 * keyword, tab type and a selection cap. Tab 1 limits results to the current channel as buserid,
 * and tab 2 excludes it. loadHouses requests the current page: page 1 replaces the list, later
 * pages append, and then page advances and a footer is added or removed depending on the total
 * count. Scrolling to the end while idle, or clicking the rootView footer, loads the next page,
 * and the loading flag prevents overlapping requests.
 */
package com.pelmetro.livevideo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.HouseListAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.HouseListing;
import com.pelmetro.livevideo.model.SearchResultInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.ProgressView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐房源
 */
public class RecommenfFYFragment extends BaseFragment {

    private View rootView5;
    private Context context;
    private HouseSelectListener listener;
    private ProgressView progressView;
    private ListView listView;
    /**
     * The default 3 matches neither 1 nor 2, so no channel filter is sent.
     */
    private int tabType = 3;
    private HouseListAdapter adapter;

    // 列表数据
    @NonNull
    private ArrayList<HouseListing> houseList = new ArrayList<>();

    /**
     * The next page to request, starting at 1; it advances only after a non-empty response.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Parsed from the first countinfo entry's allcount; it stays 0 until a response supplies it.
     */
    private int totalCount;
    /**
     * Recomputed on every onScroll call; true while the last row is visible.
     */
    private boolean atListEnd = false;
    /**
     * True from the start of a request until its callback finishes, so scroll and footer clicks
     * cannot start a second one.
     */
    private boolean loading = false;
    private String city;
    private String newCode;
    private String projCode;
    private String keyword;
    /**
     * Compared with the size of the listener's selection before a new item may be selected.
     */
    private int maxSelect = 0;

    public interface HouseSelectListener {
        void onHouseSelected(HouseListing house);

        ArrayList<HouseListing> getHouses();
    }

    public void setListener(HouseSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView5 = inflater.inflate(R.layout.zb_fragment_recommend_house, null);
        readArguments();
        initViews();
        setupAdapter();
        bindListeners();
        return rootView5;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the activity rather than the passed context; the adapter and toasts use it.
        this.context = getActivity();
    }


    private void readArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            tabType = args.getInt("TAB_LIST_DATA_TYPE", 3);
            city = args.getString("recommendCity");
            newCode = args.getString("newcode");
            projCode = args.getString("proj");
            keyword = args.getString("keyword");
            // The cap is read from the key " selectNum" exactly as written, and defaults to 0.
            maxSelect = args.getInt(" selectNum", 0);
        }
    }

    private void initViews() {
        listView = (ListView) rootView5.findViewById(R.id.lv_fy);
        progressView = (ProgressView) rootView5.findViewById(R.id.view_progress);
        initLoadMoreView();
    }

    public void setupAdapter() {
        adapter = new HouseListAdapter(context, houseList, null);
        listView.setAdapter(adapter);
        // The first load starts as soon as the adapter exists, so initViews must run first.
        loadHouses();
    }


    private void bindListeners() {

        // rootView is the view later added as the list footer; clicking it loads the next page
        // unless a load is running.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    loadHouses();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

                // Loads more at idle when the end is visible. Example with pageSize 20 and
                // totalCount 45: page 3 gives 40 < 45 and loads, page 4 gives 60 and stops.
                if (atListEnd && !loading && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (page - 1) * pageSize < totalCount) {
                    loadHouses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiableItem,
                                 int visibleItemCount, int totalItemCount) {
                atListEnd = false;
                // E.g. first visible 10, 10 visible, 20 total: 10 + 10 >= 20, so the end is
                // reached.
                if (firstVisiableItem + visibleItemCount >= totalItemCount) {
                    atListEnd = true;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.info("devlog", "onItemClick: " + i);
                if (listener != null) {
                    ArrayList<HouseListing> select = listener.getHouses();
                    // A new selection is refused when the listener already holds more than
                    // maxSelect items; deselecting an item is always allowed. E.g. maxSelect 0
                    // with one item already chosen refuses the tap.
                    if (houseList.size() > 0 && select.size() > maxSelect && !houseList.get(i).isSelected) {
                        ToastUtils.showToast(context, "不能超过8条，可以在PC端添加");
                        return;
                    }
                    // Toggles the row, refreshes the adapter, then reports the changed item, which
                    // may now be selected or deselected.
                    houseList.get(i).isSelected = !houseList.get(i).isSelected;
                    adapter.setItems(houseList);
                    listener.onHouseSelected(houseList.get(i));
                }
            }
        });
    }

    /**
     * 分页加载房源列表
     */
    private void loadHouses() {

        // Page 1 uses the full-screen progress view; later pages use the load-more indicator.
        if (page == 1) {
            progressView.showProgress();
        } else {
            showLoading();
        }

        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "getESFList");
        params.put("city", city);
        params.put("projcodes", newCode);
        params.put("keyword", keyword);
        params.put("isShowList", "1");
        params.put("orderby", "16");
        params.put("pagesize", pageSize + "");
        params.put("page", page + "");
        // Tab 1 sends the channel as buserid, tab 2 as exc_buserid; other tabs send neither.
        if (tabType == 1) {
            params.put("buserid", LiveManager.getInstance().channel);
        } else if (tabType == 2) {
            params.put("exc_buserid", LiveManager.getInstance().channel);
        }

        HttpClient2.getInstance().getString("fangService", params, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    String response = (String) result;
                    if (!CommonUtils.isEmpty(response)) {

                        SearchResultInfo entity = new Gson().fromJson(response, SearchResultInfo.class);
                        if (entity != null && entity.houseinfo != null && entity.houseinfo.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // Page 1 clears the old rows before adding, so a reload from page 1
                            // replaces rather than duplicates them.
                            if (page == 1) {
                                progressView.hideAll();
                                progressView.setVisibility(View.GONE);
                                houseList.clear();
                            } else {
                                showMoreButton();
                            }
                            houseList.addAll(entity.houseinfo);
                            adapter.notifyDataSetChanged();

                            if (entity.countinfo != null && entity.countinfo.size() > 0 && entity.countinfo.get(0) != null) {
                                if (CommonUtils.isInteger(entity.countinfo.get(0).allcount)) {
                                    totalCount = Integer.parseInt(entity.countinfo.get(0).allcount);
                                    // With pageSize 20 and total 45, page 2 gives 40 < 45, so the
                                    // footer is kept or added; page 3 gives 60, so it is removed.
                                    if (page * pageSize < totalCount) {
                                        if (listView.getFooterViewsCount() == 0) {
                                            listView.addFooterView(rootView);
                                        }
                                    } else if (listView.getFooterViewsCount() > 0) {
                                        listView.removeFooterView(rootView);
                                    }
                                }
                            }
                            // Advancing only here means an empty or failed page is requested again
                            // on the next load.
                            page++;
                        } else {
                            // An empty result on page 1 shows the empty state and hides the list;
                            // on later pages it shows a load failure.
                            if (page == 1) {
                                progressView.showEmpty();
                                listView.setVisibility(View.GONE);
                            } else {
                                showLoadFailed();
                            }
                        }

                    } else {
                        if (page == 1) {
                            progressView.showEmpty();
                            listView.setVisibility(View.GONE);
                        } else {
                            showLoadFailed();
                        }
                    }

                } catch (Exception e) {
                    // A parse error is handled like an empty response.
                    if (page == 1) {
                        progressView.showEmpty();
                        listView.setVisibility(View.GONE);
                    } else {
                        showLoadFailed();
                    }
                }
                // Reset after every success-path branch, including the exception branch, so
                // loading can resume.
                loading = false;
            }

            @Override
            public void onFailure2() {
                // A network failure is shown like an empty result and also clears the loading
                // flag.
                if (page == 1) {
                    progressView.showEmpty();
                    listView.setVisibility(View.GONE);
                } else {
                    showLoadFailed();
                }
                loading = false;
            }


        });
    }



}
