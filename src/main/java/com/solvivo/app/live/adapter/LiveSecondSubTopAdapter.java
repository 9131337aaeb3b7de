/*
 * Drives a row of single-choice filter chips drawn as CheckBoxes, one per SubCategory; a chip
 * shows checked when its isSelected is "1". Tapping an unchecked chip reports its position, name
 * and window location to the ItemClickListener. Tapping the checked chip re-checks it, so a
 * selection cannot be cleared by tapping. The adapter never unchecks other chips itself; their
 * state changes only when rows are rebound from isSelected values, for example through setItems.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.live.utils.LiveHolderUtils;

import live.module.core.data.model.SubCategory;
import com.zalnelia.app.R;

import java.util.List;

/***
 * 二级列表的顶部筛选部分的适配器
 */
public class LiveSecondSubTopAdapter extends RecyclerView.Adapter<LiveSecondSubTopAdapter.SubTopViewHolder> {


    private List<SubCategory> items;
    private ItemClickListener listener;


    public LiveSecondSubTopAdapter(Context context, List<SubCategory> categories){
        items = categories;
    }

    @NonNull
    @Override
    public SubTopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.SUB_TOP_ITEM, parent, false);
        return new SubTopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubTopViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            // A null entry shows no text and stays unchecked.
            holder.checkBox.setText(items.get(position) != null ? items.get(position).name : null);

            if (items.get(position) != null && "1".equals(items.get(position).isSelected)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The listener is replaced on each bind and captures the bind-time position, which is
            // later used to read items and report the click.
            holder.checkBox.setOnClickListener(checkView -> {
                onItemClicked(holder, position, checkView);
            });
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null, whether from the constructor or from setItems.
        return items.size();
    }


    /**
     * CheckBox toggles its state before OnClickListener runs, so isChecked true here means the
     * chip was unchecked before the tap.
     */
    private void onItemClicked(SubTopViewHolder holder, int position, View checkView) {
            if (holder.checkBox.isChecked()) {  //  点击之后 是 checked 即被选中状态，
                int[] locationTemp = new int[2];
                checkView.getLocationInWindow(locationTemp);
                // The listener must be set before the first tap on an unchecked chip.
                // getLocationInWindow fills the array with the chip's x and y in window
                // coordinates.
                listener.onItemClick(position, items.get(position).name, locationTemp);
            } else {
                holder.checkBox.setChecked(true);   //    点击之后，还是之前的状态，不可以反选
            }
    }


    public interface ItemClickListener{
        void onItemClick(int position, String name, int[] location);
    }

    public void setItemClickListener(ItemClickListener clickListener){
        listener = clickListener;
    }


    class SubTopViewHolder extends LiveHolderUtils.BaseViewHolder{

        CheckBox checkBox;
        public SubTopViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.TAB_TEXT);
        }
    }

    // 直播二级列表 选项卡 新数据更新接口，
    public void setItems(List<SubCategory> newItems) {
        // Swaps the list and redraws every chip, which is how checked states from updated
        // isSelected values reach the screen.
        this.items = newItems;
        this.notifyDataSetChanged();
    }

}
