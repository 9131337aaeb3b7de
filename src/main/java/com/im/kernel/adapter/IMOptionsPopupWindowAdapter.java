/*
 * RecyclerView adapter over a list of IMOptionsPopupWindow.OptionsWinItems. The item count follows
 * the list's size, and each row is inflated from the im_options_item layout. Binding passes the
 * row position on to the holder.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.kernel.widget.IMOptionsPopupWindow;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMOptionsPopupWindowAdapter extends RecyclerView.Adapter<IMOptionsPopupWindowAdapter.IMOptionsPopupHolder> {

    /**
     * Stored by reference in the constructor, so later changes to the caller's list show up in
     * getItemCount.
     */
    ArrayList<IMOptionsPopupWindow.OptionsWinItems> list;

    public IMOptionsPopupWindowAdapter(ArrayList<IMOptionsPopupWindow.OptionsWinItems> list) {
        this.list = list;
    }

    @Override
    public IMOptionsPopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the RecyclerView parent supplies no layout parameters for
        // the row's root view.
        return new IMOptionsPopupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_options_item,null));
    }

    @Override
    public void onBindViewHolder(IMOptionsPopupHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class IMOptionsPopupHolder extends RecyclerView.ViewHolder {

        View itemView;
        public IMOptionsPopupHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }


        public void bind(int position) {


        }
    }

}
