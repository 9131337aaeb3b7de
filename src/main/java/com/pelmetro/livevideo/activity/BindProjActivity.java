/*
 * Shows and edits the properties bound to a live stream, in one of two modes chosen by the
 * "fromTag" extra. With "appointment" the list is kept locally: it starts from the JSON in the
 * "projList" extra, and adds and removes happen in memory. The right title button then returns the
 * list as JSON under "jsonStringTag". Any other value, including a missing extra, loads the list
 * from the "txylive" service and sends each add and delete to the server. In that mode the list
 * changes only on a "000000" reply. Picks come back from CityActivity through the static cityName,
 * houseName and houseCode fields. The add button clears these before launching the picker, and
 * onResume consumes them.
 */
package com.pelmetro.livevideo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindProjActivity extends BaseActivity {

    Button addButton;
    ListView projListView;
    /**
     * Backing list for ProjAdapter. It is assigned in getStatusBarColor, after initViews has
     * already built the adapter, so the adapter sees it only through setItems.
     */
    List<HouseItem> projList;
    ProjAdapter projAdapter;

    // Selection filled in by CityActivity and read back in onResume
    public static String cityName="";
    public static String houseName="";
    public static String houseCode="";
    String projJson;
    public String liveCity;

    public String liveId;
    private Dialog progressDialog = null;

    /**
     * Overwritten in getStatusBarColor by the "fromTag" extra. Only the exact value "appointment"
     * selects local mode.
     */
    String fromTag = "detail";
    /**
     * Cap on local-mode entries. With 5 items already listed, the add button shows a toast instead
     * of opening the picker. Server mode has no such cap here.
     */
    private int maxProjCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_bindproj, 3);
        // initViews must run first because getStatusBarColor calls projAdapter.setItems in local
        // mode.
        initViews();
        getStatusBarColor();
        setupListeners();
    }

    /**
     * Reads the launch extras and chooses the mode. Local mode parses the passed JSON into
     * projList; server mode fetches the list instead.
     */
    private void getStatusBarColor() {
        fromTag=getIntent().getStringExtra("fromTag");
        liveId=getIntent().getStringExtra("zhiboid");
        liveCity=getIntent().getStringExtra("zhibocity");
        projJson=getIntent().getStringExtra("projList");
        projList=new ArrayList<>();
        if ("appointment".equals(fromTag)){
            setTitleButton("绑定楼盘", "完成", -1);
            if (!CommonUtils.isEmpty(projJson)){
                Gson gson=new Gson();
                projList = gson.fromJson(projJson, new TypeToken<List<HouseItem>>() {
                }.getType());
                projAdapter.setItems(projList);
            }
        }else {
            setTitleText("绑定楼盘");
            loadProjList();
        }

    }

    private void setupListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("appointment".equals(fromTag)&&projList!=null&&projList.size()>=maxProjCount) {
                    showToast("不能超过" + maxProjCount + "条，可以在“我的直播”选择本直播“绑定楼盘”中操作");
                    return;
                } else {
                    // Clears any earlier pick so onResume acts only on what CityActivity sets this
                    // time.
                    cityName = "";
                    houseName = "";
                    houseCode = "";
                    startActivityWithAnim(
                            new Intent(activityContext, CityActivity.class)
                                    .putExtra("zhibocity", liveCity));
                }
            }
        });
    }

    private void initViews() {
        addButton= (Button) findViewById(R.id.btn_add);
        projListView= (ListView) findViewById(R.id.lv_proj);
        projAdapter=new ProjAdapter(activityContext,projList);
        projListView.setAdapter(projAdapter);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Reuses the launching intent as the result, so its original extras go back too. An empty
        // list adds no "jsonStringTag" key.
        Intent backIntent=getIntent();
        if (projList!=null&&projList.size()>0){
            backIntent.putExtra("jsonStringTag", GsonUtils.toJson(projList));
        }
        setResult(RESULT_OK, backIntent);
        finish();
        overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pick counts only when all three static fields are non-empty. Clearing cityName
        // afterwards is enough to stop the same pick being handled again.
        if (!CommonUtils.isEmpty(cityName)&&!CommonUtils.isEmpty(houseName)&&!CommonUtils.isEmpty(houseCode)) {
            if ("appointment".equals(fromTag)) {
                cityName = ""; // a pick is taken once, not again on a later resume
                // Duplicate check by houseCode. A repeat shows a toast and adds nothing.
                if (projList.size() > 0) {
                    for (HouseItem item : projList) {
                        if (item.houseCode.equals(houseCode)) {
                            showToast("该楼盘已添加，不可重复添加");
                            return;
                        }
                    }
                }
                HouseItem item = new HouseItem();
                item.cityName = liveCity;
                item.houseCode = houseCode;
                item.housename = houseName;
                // New entries go to index 0 so the latest pick shows at the top.
                projList.add(0, item);
                projAdapter.setItems(projList);
            } else {
                // createHouse reads cityName into its request before it is cleared on the next
                // line. houseName and houseCode stay set for use in the asynchronous reply.
                createHouse();
                cityName = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics outlive the activity, so they are reset to keep a stale pick from reaching
        // the next instance.
        cityName="";
        houseName="";
        houseCode="";
    }
    private void loadProjList() {
        HashMap<String, String> params= new HashMap<String, String>();
        params.put("messagename", "GetLiveHouseInfoList");
        params.put("pageNo", "1");
        // One request for up to 200 entries; no further pages are fetched.
        params.put("pageSize", "200");
        params.put("zhiboid", liveId);
        params.put("service", "CompAppAndroid");
        showProgress();
        HttpClient2.getInstance().getWithClass("txylive", params, HouseListResponse.class,new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                hideProgress();
                HouseListResponse houseListResponse= (HouseListResponse) o;
                // Only the "000000" code appends results. Any other code leaves the list as it was
                // and shows no message.
                if (houseListResponse!=null&&"000000".equals(houseListResponse.code)){
                    if (houseListResponse.dataList!=null&&houseListResponse.dataList.size()>0){
                        projList.addAll(houseListResponse.dataList);
                        projAdapter.setItems(projList);
                    }

                }
            }

            @Override
            public void onFailure2() {
                showNetworkError(BindProjActivity.this);
            }
        });
    }

    private void createHouse() {
        // Dismisses a dialog still showing from an earlier request, so the field refers only to
        // the newest dialog, which the callback closes.
        if (this.progressDialog != null)
            progressDialog.dismiss();
        progressDialog = DialogUtils.showProgressDialog(activityContext);
        HashMap<String, String> params= new HashMap<String, String>();
        params.put("messagename", "CreateLiveHouse");
        params.put("zhiboid", liveId);
        params.put("newhousecode", houseCode);
        params.put("recommendtype", "1");
        params.put("createUserOAUid", LiveManager.getInstance().getUserInfo().userid);
        params.put("createUser", LiveManager.getInstance().getUserInfo().username);
        params.put("createIp", "127.0.0.1");
        params.put("cityname",cityName);
        params.put("service", "CompAppAndroid");

        HttpClient2.getInstance().getWithClass("txylive",params,RecommendResponse.class, new HttpClient2.HttpCallback() {


            @Override
            public void onSuccess(Object o) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                RecommendResponse recommendResponse = (RecommendResponse) o;
                if (recommendResponse!=null&&"000000".equals(recommendResponse.code)){
                    HouseItem item=new HouseItem();
                    item.housename=houseName;
                    // The server's message is stored as the binding id, which deleteHouse later
                    // sends back to unbind this entry.
                    item.id=recommendResponse.message;
                    item.newHouseCode=houseCode;
                    projList.add(0,item);
                    projAdapter.setItems(projList);
                }else {
                    showToast("楼盘绑定失败");
                }
            }

            @Override
            public void onFailure2() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                showToast("楼盘绑定失败");
            }
        });
    }

   public class ProjAdapter extends AbstractListAdapter<HouseItem> {

        public ProjAdapter(Context context, List<HouseItem> items) {
            super(context, items);
        }

        @Override
        protected View buildView(View convertView, final int position) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.zb_item_proj, null);

                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_xq);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Rows without a name show a placeholder prompt instead of a blank.
            if (!CommonUtils.isEmpty( items.get(position).housename))
                viewHolder.nameView.setText(items.get(position).housename);
            else
                viewHolder.nameView.setText("请选择楼盘");
            // The listener is set on every bind so it captures the row's current position, not the
            // position the recycled view had before.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local mode removes the entry at once; server mode removes it only after the
                    // delete succeeds.
                    if ("appointment".equals(fromTag)){
                        projList.remove(items.get(position));
                        notifyDataSetChanged();
                    }else {
                        deleteHouse(position);
                    }
                }
            });


            return convertView;
        }

        /**
         * Sends the id of the entry at position. On a "000000" reply it removes that entry from
         * projList and refreshes the list. Any other reply, or a failed request, keeps the row and
         * shows a toast.
         */
        private void deleteHouse(final int position) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = DialogUtils.showProgressDialog(context);

            HashMap<String, String> params= new HashMap<String, String>();
            params.put("messagename", "DeleteLiveHouse");
            params.put("id", projList.get(position).id);
            params.put("service", "CompAppAndroid");

            HttpClient2.getInstance().getWithClass("txylive",params,RecommendResponse.class, new HttpClient2.HttpCallback() {


                @Override
                public void onSuccess(Object response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    RecommendResponse recommendResponse = (RecommendResponse) response;
                    if (recommendResponse!=null&&"000000".equals(recommendResponse.code)){
                        projList.remove(items.get(position));
                        notifyDataSetChanged();
                    }else {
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

        /**
         * Holds a row's child views in the convertView tag, so the view lookups happen only when a
         * row is first inflated.
         */
        public class ViewHolder {
            public TextView nameView;
            public ImageView deleteView;
        }
    }
}
