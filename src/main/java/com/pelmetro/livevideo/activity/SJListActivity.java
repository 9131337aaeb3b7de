/*
 * Shows a list of communities or projects so the user can choose one, returning its code and name
 * to the caller as "newcode" and "proj". The list comes from a JSON array in the "jsonString"
 * extra or, failing that, from a server request keyed by the "zhiboId" extra. With neither extra,
 * the activity finishes at once. Tapping a row that has both a code and a name sets the result and
 * closes.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.HouseListAdapter2;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.model.RecommendListResponse;
import com.pelmetro.livevideo.utils.AppCache;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SJListActivity extends BaseActivity {

    private ListView listView;

    /**
     * Starts empty so the fetch path can append to it; the JSON path replaces it with the parsed
     * list.
     */
    private ArrayList<RecommendItem> houseList = new ArrayList<RecommendItem>();

    private String jsonString;

    private HouseListAdapter2 adapter;

    private String zhiboId;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_sjlist, 3);
        setTitleText("选择小区/楼盘");
        initViews();
        // initViews must run before this because both setupAdapter and setupItemClick use
        // listView.
        loadIntentData();
        setupItemClick();
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            zhiboId = getIntent().getStringExtra("zhiboId");
            jsonString = getIntent().getStringExtra("jsonString");
        }
        if (!CommonUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            // The TypeToken keeps the element type, so Gson builds RecommendItem objects rather
            // than maps.
            houseList = (ArrayList<RecommendItem>) gson.fromJson(jsonString, new TypeToken<List<RecommendItem>>() {
            }.getType());
            setupAdapter();
        } else if(!CommonUtils.isEmpty(zhiboId)) {
            // Prepared before the request because its callback looks labels up with
            // AppCache.getLabel.
            AppCache.initLabels();
            loadRecommendList();
        }
        else {
            finish();
        }

    }


    private void setupAdapter() {
        adapter = new HouseListAdapter2(activityContext, houseList);
        listView.setAdapter(adapter);
    }


    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows missing a code or a name are ignored, and the screen stays open.
                if(houseList != null && houseList.size()>0) {
                    RecommendItem item = houseList.get(position);
                    if(item == null || CommonUtils.isEmpty(item.houseCode) || CommonUtils.isEmpty(item.houseName)) {
                        return ;
                    }
                    // Reuses the launching intent as the result, so its original extras go back
                    // along with newcode and proj.
                    Intent intent = getIntent();
                    intent.putExtra("newcode", item.houseCode);
                    intent.putExtra("proj", item.houseName);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
                }
            }
        });
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_sj);
    }

    private void loadRecommendList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "GetRecommendInfoList");
        params.put("zhiboid", zhiboId);
        // Only the first page of up to 100 items is requested.
        params.put("pageNo", "1");
        params.put("pageSize", "100");
        params.put("UseCache", "true");
        params.put("service", "CompAppAndroid");
        showProgress( );
        HttpClient2.getInstance().<RecommendListResponse>getWithClass("txylive", params, RecommendListResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                RecommendListResponse listResponse = (RecommendListResponse) response;
                // Any answer other than code "000000" with a non-empty list closes the screen.
                if (listResponse != null && "000000".equals(listResponse.code) && listResponse.dataList != null && listResponse.dataList.size() > 0) {
                    for (RecommendItem item : listResponse.dataList) {
                        // An item is kept only when it has a type, has no recommendType yet, and
                        // its type maps to label "1" or "4". Its houseId is copied to houseCode so
                        // the click handler can return it.
                        if (!CommonUtils.isEmpty(item.type)) {
                            if (CommonUtils.isEmpty(item.recommendType)) {
                                item.recommendType = AppCache.getLabel(item.type);
                                item.houseCode = item.houseId;
                                if ("1".equals(item.recommendType) || "4".equals(item.recommendType)) {
                                    houseList.add(item);
                                }
                            }
                        }
                    }
                    // If filtering left nothing, the screen closes instead of showing an empty
                    // list.
                    if (houseList.size() > 0) {
                        setupAdapter();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure2() {
                showNetworkError(SJListActivity.this);
            }
        });

    }

}
