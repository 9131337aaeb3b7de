/*
 * A full-screen popup that lists either rewards (type 1) or red packets (type 2), fetched through
 * RewardApi each time it is shown. setType must run before showAtLocation. With the default type 0
 * or any other value, no request starts and the progress view keeps spinning. A successful
 * response with data hides the progress view, shows the list through a newly built adapter, and
 * shows a heading line. A null or empty response shows the empty state, and a failure shows the
 * network-error state.
 */
package com.pelmetro.livevideo.view;

import com.pelmetro.livevideo.model.RewardUser;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.adapter.RedPacketAdapter;
import com.pelmetro.livevideo.adapter.RewardAdapter;
import com.pelmetro.livevideo.model.RedPacketListResponse;
import com.pelmetro.livevideo.model.RewardListResponse;
import com.pelmetro.livevideo.utils.RewardApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：打赏
 */
public class RewardPopup extends PopupWindow {
    private Context context;
    private View contentView;
    /**
     * Only 1 and 2 trigger a load in showAtLocation.
     */
    private int type;   //1 打赏 2 红包
    /**
     * A successful load replaces this with the response's own list, so a later refresh empties
     * that list object in place.
     */
    private List<RewardUser> rewardList = new ArrayList<RewardUser>();
    private List<RedPacketListResponse.RedPacketItem> redPacketList = new ArrayList<RedPacketListResponse.RedPacketItem>();
    private ListView listView;
    private TextView totalText;
    private ImageView cancelButton;
    private ProgressView progressView;

    private RewardAdapter rewardAdapter;
    private RedPacketAdapter redPacketAdapter;


    public RewardPopup(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.zb_popview_reward, null);
        listView = (ListView) contentView.findViewById(R.id.lv_reward);
        totalText = (TextView) contentView.findViewById(R.id.tv_total);
        cancelButton = (ImageView) contentView.findViewById(R.id.iv_cancel);
        progressView = (ProgressView) contentView.findViewById(R.id.view_progress);

        // The list and heading stay hidden until a load succeeds.
        listView.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);

        // 设置视图
        this.setContentView(contentView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The content covers the whole screen. The transparent background set below leaves the
        // look of the rest of the screen to the layout.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.zb_AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * Read only in showAtLocation, so a change takes effect on the next show.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The progress view shows and the list and its total hide before the request starts, so a
        // reopened popup waits for fresh data. The callbacks may arrive after the window is already
        // shown.
        progressView.setVisibility(View.VISIBLE);
        progressView.showProgress();
        listView.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);
        // Any type other than 1 or 2 starts no request.
        if (1 == type) {
            loadReward();
        } else if (2 == type) {
            loadRedPacket();
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Clears both lists and tells any adapter created so far, so an attached list shows no stale
     * rows. The loaders call this before swapping in new data.
     */
    public void refresh() {
        rewardList.clear();
        redPacketList.clear();
        if (rewardAdapter != null) {
            rewardAdapter.notifyDataSetChanged();
        }
        if (redPacketAdapter != null) {
            redPacketAdapter.notifyDataSetChanged();
        }

    }

    private void loadReward() {
        RewardApi.getRewardList(new RewardApi.RewardCallback() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast unchecked to RewardListResponse. A null result takes the
                // empty-state path.
                RewardListResponse rewardListResponse = (RewardListResponse) o;
                if (rewardListResponse == null || rewardListResponse.dataList == null || rewardListResponse.dataList.size() <= 0) {
                    progressView.showEmpty();
                    return;
                }
                // Clearing first empties the old adapter's list. Then a new adapter is built
                // around the fresh list.
                refresh();
                rewardList = rewardListResponse.dataList;
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.VISIBLE);
                // The response's message field is shown as the session's reward total in yuan.
                totalText.setText("本场共" + rewardListResponse.message + "元，打赏榜如下");
                rewardAdapter = new RewardAdapter(context, rewardList);
                listView.setAdapter(rewardAdapter);

            }

            @Override
            public void onFail() {
                // On failure the list stays hidden and only the error state shows.
                progressView.showNetworkError();
            }
        });
    }

    private void loadRedPacket() {
        RewardApi.getRedBagList(new RewardApi.RewardCallback() {
            @Override
            public void onSuccess(Object o) {
                // The cast works like the reward case, and a null result shows the empty state.
                RedPacketListResponse redPacketListResponse = (RedPacketListResponse) o;

                if (redPacketListResponse == null || redPacketListResponse.dataList == null || redPacketListResponse.dataList.size() <= 0) {
                    progressView.showEmpty();
                    return;
                }
                // The old lists are cleared before the red-packet list and a new adapter replace
                // them.
                refresh();
                redPacketList = redPacketListResponse.dataList;
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.VISIBLE);
                totalText.setText("已发出红包明细");
                redPacketAdapter = new RedPacketAdapter(context, redPacketList);
                listView.setAdapter(redPacketAdapter);


            }

            @Override
            public void onFail() {
                progressView.showNetworkError();
            }
        });
    }
}
