/*
 * Lists the house types of one project and lets the user pick several, returning them as "hxlist".
 * City, newcode and project name come from the intent; they are sent in the request and also
 * copied onto each loaded item. Tapping a row toggles that item and recomputes the select-all
 * state, while the select-all icon flips every item at once. The done button returns the selected
 * items, or shows a toast when none is selected. An empty or unsuccessful server answer shows a
 * message and closes.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.HuxingListAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.HouseType;
import com.pelmetro.livevideo.model.HouseTypeResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHXActivity extends BaseActivity {

    private ListView listView;
    List<HouseType> huxingList;

    private HuxingListAdapter adapter;

    private String city;
    private String newCode, projName;

    ImageView selectAllIcon;

    /**
     * Filled only in onRightClick, from the items marked isSelected.
     */
    List<HouseType> selectedList = new ArrayList<>();

    /**
     * True only when every item is selected; it drives the select-all icon.
     */
    private boolean allSelected = false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_searchhx, 3);
        initViews();
        initData();
        setListeners();
    }

    private void setListeners() {
        selectAllIcon.setOnClickListener(selectAllListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Flips the tapped item and refreshes the adapter. allSelected then becomes false
                // at the first unselected item found, or true if there is none.
                huxingList.get(position).isSelected = !huxingList.get(position).isSelected;
                adapter.setItems(huxingList);
                for (HouseType ht : huxingList) {
                    if(!ht.isSelected) {
                        allSelected = false;
                        selectAllIcon.setImageResource(R.drawable.zb_img_unselect);
                        return;
                    }
                }
                selectAllIcon.setImageResource(R.drawable.zb_pic_select);
                allSelected = true;

            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            city = getIntent().getStringExtra("recommendCity");
            newCode = getIntent().getStringExtra("newcode");
            projName = getIntent().getStringExtra("proj");
        }
        if (!CommonUtils.isEmpty(projName)) {
            // Without a project name, neither the title nor the done button is set here.
            setTitleButton(projName, "完成", -1);
        }
        loadHuxingList();
    }

    View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing until the list has loaded.
            if (huxingList == null || adapter == null) {
                return;
            }
            if (view.getId() == R.id.iv_selectall) {
                // Every item takes the opposite of allSelected, so one tap selects all and the
                // next clears all, whatever mix was selected before.
                for (HouseType ht : huxingList) {
                    ht.isSelected = !allSelected;
                }
            }
            adapter.setItems(huxingList);
            allSelected = !allSelected;
            selectAllIcon.setImageResource(allSelected ? R.drawable.zb_pic_select : R.drawable.zb_img_unselect);
        }
    };

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Before the list loads, an empty list is iterated, so the toast below is shown.
        for (HouseType ht : huxingList != null ? huxingList : new ArrayList<HouseType>()) {
            if (ht.isSelected) {
                selectedList.add(ht);
            }
        }
        if (selectedList.size() > 0) {
            Intent intent = getIntent();
            // The list goes back on the launching intent, so its original extras are returned too;
            // selectedList is an ArrayList, which is Serializable.
            intent.putExtra("hxlist", (Serializable) selectedList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showToast(activityContext, "您尚未添加任何推荐！");
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_hx);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectall);
    }

    private void loadHuxingList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "huxingList");
        params.put("city", city);
        params.put("newcode",newCode);
        showProgress( );
        HttpClient2.getInstance().<HouseTypeResponse>getWithClass("txycommon", params, HouseTypeResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                HouseTypeResponse houseTypeResponse = (HouseTypeResponse) response;
                if (houseTypeResponse != null) {
                   // A list is shown only when root.rescode is "1" and hxone is non-empty; every
                   // other case shows "无可推荐户型" and finishes.
                   if(houseTypeResponse.root != null && "1".equals(houseTypeResponse.root.rescode)) {
                       if(houseTypeResponse.root.hxdatalist != null) {
                           if(houseTypeResponse.root.hxdatalist.hxone != null && houseTypeResponse.root.hxdatalist.hxone.size() > 0) {
                               hideProgress();
                               huxingList = houseTypeResponse.root.hxdatalist.hxone;
                               // Stamps each item with the request's city, newcode and project
                               // name, so the returned items carry them.
                               for (HouseType ht : huxingList) {
                                   ht.city = city;
                                   ht.newcode = newCode;
                                   ht.projName = projName;
                               }
                               adapter = new HuxingListAdapter(activityContext, huxingList);
                               listView.setAdapter(adapter);
                           }else {
                               DialogUtils.showMessageAndFinish(SearchHXActivity.this, "无可推荐户型");
                           }
                       }else {
                           DialogUtils.showMessageAndFinish(SearchHXActivity.this, "无可推荐户型");
                       }
                   }else {
                       DialogUtils.showMessageAndFinish(SearchHXActivity.this, "无可推荐户型");
                   }
                }else {
                    DialogUtils.showMessageAndFinish(SearchHXActivity.this, "无可推荐户型");
                }
            }

            @Override
            public void onFailure2() {
                showNetworkError(SearchHXActivity.this);
            }
        });
    }

}
