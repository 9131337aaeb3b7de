/*
 * Shows a list of strings as label rows of item_lv_dflabel, each with text and a left icon,
 * reusing recycled rows through a holder stored as the view's tag.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.StringUtils2;

import java.util.List;

public class LabelListAdapter extends BaseListAdapter2<String> {

    public LabelListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    protected View getItemView(View convertView, int position) {
        LabelViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_dflabel, null);
            holder = new LabelViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            holder.leftIconView = (ImageView) convertView.findViewById(R.id.iv_left);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }

        // Empty labels clear the view.
        if(!StringUtils2.isEmpty(items.get(position))){
            holder.labelView.setText(items.get(position));
        } else {
            holder.labelView.setText("");
        }

        // Row 0 gets icon_select_null and every other row gets iv_label_left. Both branches set an
        // icon because a recycled view keeps its last one.
        if(position == 0){
            holder.leftIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_select_null));
        } else {
            holder.leftIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_label_left));
        }

        return convertView;
    }

    class LabelViewHolder {
        TextView labelView;
        ImageView leftIconView;
    }
}
