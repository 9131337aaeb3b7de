/*
 * Shows a reward ranking list for one live ID in a vertical RecyclerView, with a loading indicator
 * and a no-data panel. setZhiboId stores the ID and starts RewardRankTask at once; the task
 * fetches the first page in the background and fills the adapter on the main thread. The no-data
 * panel doubles as a retry button, but it is clickable only when the last load came back empty
 * while the device was offline.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.R;
import com.live.viewer.adapter.LiveRewardRankAdapter;
import com.live.viewer.model.RewardPage;
import com.live.viewer.model.RewardUser;
import com.live.viewer.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveRewardRankView extends LinearLayout {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private RewardRankTask rankTask;
    private String zhiboId;
    private LiveRewardRankAdapter adapter;
    private ArrayList<RewardUser> rankItems;
    ProgressView progressView;

    public LiveRewardRankView(Context context) {
        super(context);
        init(context);
    }

    public LiveRewardRankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveRewardRankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as parent and attached to it, so rootView is this view itself.
        rootView = inflater.inflate(R.layout.live_reward_rank, this, true);
        findViews();
        bindListeners();
        setupRecycler();
    }

    private void findViews() {
        recyclerView = rootView.findViewById(R.id.rv);
        progressView = rootView.findViewById(R.id.view_progress);
        noDataLayout = rootView.findViewById(R.id.ll_nodata);
        noDataText = rootView.findViewById(R.id.tv_nodata);
    }

    private void bindListeners() {
        // Tapping the panel reloads with the stored zhiboId. The panel starts non-clickable, and
        // only onRankLoaded turns clicking on.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRank();
            }
        });
        noDataLayout.setClickable(false);
    }

    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveRewardRankAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void setZhiboId(String id) {
        this.zhiboId = id;
        loadRank();
    }

    private void loadRank() {
        // Only a task that is still running is cancelled. Cancelling skips its onPostExecute, so a
        // stale result cannot overwrite a newer one.
        if (rankTask != null && rankTask.getStatus() == AsyncTask.Status.RUNNING) {
            rankTask.cancel(true);
        }
        rankTask = new RewardRankTask();
        // On API 11 and later the task goes to the shared thread pool; on older levels execute()
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rankTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            rankTask.execute();
        }
    }

    private class RewardRankTask extends AsyncTask<Void, Void, RewardPage> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so each reload shows the loading
            // indicator again and hides the previous empty state.
            progressView.showLoadingAgain();
            noDataLayout.setVisibility(View.GONE);
        }

        @Override
        protected RewardPage doInBackground(Void... params) {
            return requestRank(params);
        }

        @Override
        protected void onPostExecute(RewardPage response) {
            onRankLoaded(response);
        }

        protected RewardPage requestRank(Void... params) {
            Map<String, String> map = new HashMap<>();
            map.put("messagename", "live_GetRewardList");
            map.put("zhiboId", zhiboId);
            map.put("service", "FangAppAndroid");
            map.put("pageNo", "1");
            // Only page 1 with up to 50 entries is requested, and there is no paging beyond it.
            map.put("pageSize", "50");

            RewardPage response = null;
            try {
                // Any failure is caught and gives null, which onRankLoaded treats the same as an
                // empty list.
                response = HttpUtils.requestObject(map, RewardPage.class,"sfservice.jsp" );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onRankLoaded(RewardPage response) {
            super.onPostExecute(response);
            progressView.hide();
            if (response != null && response.dataList != null && response.dataList.size() > 0) {
                // The cast requires the parsed list to be an ArrayList at runtime. On an empty
                // result the adapter keeps the items it already had.
                rankItems = (ArrayList<RewardUser>) response.dataList;
                adapter.setUsers(rankItems);
            }else {
                // No connectivity turns the panel into a tap-to-retry prompt. When connected, the
                // panel shows a plain, non-clickable empty message.
                if (!AppUtils.isNetworkConnected(context)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setClickable(true);
                    noDataText.setText("点击屏幕 重新加载");
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setClickable(false);
                    noDataText.setText("亲，暂无数据哦~");
                }
            }
        }

    }

}
