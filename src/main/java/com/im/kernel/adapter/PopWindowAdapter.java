/*
 * ListView adapter for the chat list's more-operations popup menu. Each row shows an item's name,
 * its icon when one is given, and a divider below every row except the last. Rows are recycled
 * through a Holder kept in the view tag. The LayoutInflater is obtained once, in the constructor.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.kernel.entity.ChatListMoreOperationPopItem;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class PopWindowAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<ChatListMoreOperationPopItem> array;
    public PopWindowAdapter(ArrayList<ChatListMoreOperationPopItem> array, Context context) {
        this.array = array;
        this.context = context;
        // Created once from the context and reused for every row inflation in getView.
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        final Holder holder;
        if(convertView == null){
            holder = new Holder();

            view = inflater.inflate(R.layout.im_chat_add_pop_item, null);
            holder.iv_pop_add_title = (TextView) view.findViewById(R.id.iv_pop_add_title);
            holder.iv_pop_add_icon = (ImageView) view.findViewById(R.id.iv_pop_add_icon);
            holder.line =  view.findViewById(R.id.line);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        holder.iv_pop_add_title.setText(array.get(position).getItemName());
        int resId = array.get(position).getItemIconResource();
        // A resource id of 0 means the item has no icon, so the icon view is hidden. Any other id
        // is shown, and visibility is reset because rows are recycled.
        if(resId == 0){
            holder.iv_pop_add_icon.setVisibility(View.GONE);
        } else{
            holder.iv_pop_add_icon.setVisibility(View.VISIBLE);
            holder.iv_pop_add_icon.setImageResource(resId);
        }
        // The last row hides its divider. For example, with 4 items, rows 0 to 2 show a line and
        // row 3 does not.
        if (position == array.size()-1) {
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class Holder{
        TextView iv_pop_add_title;
        ImageView iv_pop_add_icon ;
        View line;
    }
}
