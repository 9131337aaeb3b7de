/*
 * Lists reward amounts as text rows in a RecyclerView and reports the index of a tapped row to an
 * OnRewardMoneyClickListener. setItems replaces the adapter's own list and refreshes the view.
 * setListener has to be called before any row is tapped, because the click handler calls the
 * listener directly.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏费用适配器
 */

public class LiveRewardMoneyAdapter extends RecyclerView.Adapter<LiveRewardMoneyAdapter.MoneyViewHolder> {

    /**
     * Owned by the adapter. setItems copies entries into it, so later changes to the caller's list
     * do not appear until setItems is called again.
     */
    private List<String> items;
    private Context context;
    private OnRewardMoneyClickListener listener;

    public LiveRewardMoneyAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public void setListener(OnRewardMoneyClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public MoneyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_reward_money_item, viewGroup, false);
        return new MoneyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoneyViewHolder holder, final int position) {
        // An empty string renders as a blank label, so a recycled row does not keep an earlier
        // price.
        if (!StringUtils2.isEmpty(items.get(position))) {
            holder.priceText.setText(items.get(position));
        } else {
            holder.priceText.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index passed is the position captured at bind time, which matches the order
                // of the list given to setItems.
                listener.onMoneySelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(MoneyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    class MoneyViewHolder extends RecyclerView.ViewHolder {

        private TextView priceText;

        public MoneyViewHolder(View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.tv_price);
        }
    }

    public interface OnRewardMoneyClickListener {
        void onMoneySelected(int position);
    }
}
