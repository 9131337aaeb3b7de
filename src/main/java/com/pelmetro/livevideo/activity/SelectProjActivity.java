/*
 * Shows the projects bound to a live session and lets the user unbind them. With fromTag
 * "appointment", the list comes in as a JSON extra, deletes only change the local list, and the
 * title button returns what remains as JSON under "jsonStringTag". Any other tag loads the list
 * from txylive by zhiboid, and each delete is sent to the server, with the row removed only after
 * a success code. projects is the one list shared by the activity, its adapter and the delete
 * handlers.
 */
package com.pelmetro.livevideo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.AbstractListAdapter;
import com.pelmetro.livevideo.http.GsonUtils;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.HouseItem;
import com.pelmetro.livevideo.model.HouseListResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectProjActivity extends BaseActivity {
    // 标记，用来判断是预约直播详情还是直播详情
    private String mode = "detail";
    public String zhiboId;
    /**
     * Replaced in initData, handed to the adapter with setItems, and then edited in place by
     * deletes.
     */
    private List<HouseItem> projects;
    private String projJson;
    private ListView projListView;
    private ProjListAdapter projAdapter;

    /**
     * Progress dialog for deletes; an existing one is dismissed before a new one is shown.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.zb_activity_selectproj, 3);
        // findViews runs before initData, so the adapter is built before projects is assigned and
        // receives the list later through setItems.
        findViews();
        initData();
    }

    /**
     * 初始化组件
     */
    private void findViews() {
        projListView = (ListView) findViewById(R.id.lv_proj);

        projAdapter = new ProjListAdapter(activityContext, projects);
        projListView.setAdapter(projAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // mode is overwritten from the extra, so a launch without fromTag takes the server-backed
        // path.
        mode = getIntent().getStringExtra("fromTag");
        zhiboId = getIntent().getStringExtra("zhiboid");
        projJson = getIntent().getStringExtra("projList");
        projects = new ArrayList<>();
        if ("appointment".equals(mode)) {
            setTitleButton("绑定楼盘", "完成", -1);
            if (!CommonUtils.isEmpty(projJson)) {
                Gson gson = new Gson();
                // TypeToken keeps the generic List<HouseItem> type, which a plain class literal
                // would lose to erasure.
                Type listType = new TypeToken<List<HouseItem>>() {
                }.getType();
                projects = gson.fromJson(projJson, listType);
                projAdapter.setItems(projects);
            }
        } else {
            setTitleText("绑定楼盘");
            loadProjects();
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        Intent intent = getIntent();
        // RESULT_OK is always returned, but jsonStringTag is added only when projects remain, so
        // an emptied list comes back with no extra.
        if (projects != null && projects.size() > 0) {
            intent.putExtra("jsonStringTag", GsonUtils.toJson(projects));
        }
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
    }

    /**
     * 加载楼盘
     */
    private void loadProjects() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("messagename", "GetLiveHouseInfoList");
        hashMap.put("pageNo", "1");
        // One request of up to 200 rows; no further pages are fetched.
        hashMap.put("pageSize", "200");
        hashMap.put("zhiboid", zhiboId);
        hashMap.put("service", "CompAppAndroid");
        showProgress();
        HttpClient2.getInstance().getWithClass("txylive",
                hashMap, HouseListResponse.class, new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgress();
                        HouseListResponse response = (HouseListResponse) result;
                        // Only code "000000" with a non-empty list counts as success, and its rows
                        // are appended to projects.
                        if (response != null && "000000".equals(response.code) && response.dataList != null
                                && response.dataList.size() > 0) {
                            projects.addAll(response.dataList);
                            projAdapter.setItems(projects);
                        }
                    }

                    @Override
                    public void onFailure2() {
                        showNetworkError(SelectProjActivity.this);
                    }
                });
    }

    public class ProjListAdapter extends AbstractListAdapter<HouseItem> {
        public ProjListAdapter(Context ctx, List<HouseItem> items) {
            super(ctx, items);
        }

        @Override
        protected View buildView(View convertView, final int position) {
            ViewHolder viewHolder;
            // Child views are inflated and cached once per row view, then read back from the tag
            // when a view is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.zb_item_proj, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_xq);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (!CommonUtils.isEmpty(items.get(position).housename)) {
                viewHolder.nameText.setText(items.get(position).housename);
            } else {
                // Rows without a housename show a placeholder prompt.
                viewHolder.nameText.setText("请选择楼盘");
            }
            // The listener is set again on every bind so it captures this row's current position,
            // not the position the reused view was first built for.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("appointment".equals(mode)) {
                        projects.remove(items.get(position));
                        notifyDataSetChanged();
                    } else
                        deleteProject(position);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView nameText;
            public ImageView deleteButton;
        }

        /**
         * 删除楼盘
         *
         * @param position 下标
         */
        private void deleteProject(final int position) {
            // Any dialog still open from an earlier delete is dismissed first.
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = DialogUtils.showProgressDialog(context);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("messagename", "DeleteLiveHouse");
            // The server gets the id of the HouseItem at this position; the row is removed from
            // projects only when the reply code is "000000".
            hashMap.put("id", projects.get(position).id);
            hashMap.put("service", "CompAppAndroid");
            HttpClient2.getInstance().getWithClass("txylive", hashMap, RecommendResponse.class,
                    new HttpClient2.HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            RecommendResponse response = (RecommendResponse) result;
                            if (response != null && "000000".equals(response.code)) {
                                projects.remove(items.get(position));
                                notifyDataSetChanged();
                            } else {
                                showToast("楼盘解绑失败");
                            }
                        }

                        @Override
                        public void onFailure2() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            showToast("楼盘解绑失败");
                        }
                    });
        }
    }
}
