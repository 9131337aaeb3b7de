/*
 * Binds house layout types to rows that show the layout image, its title, room count and area, and
 * a selection icon. Row views are recycled through a LayoutViewHolder kept in each row's tag.
 * Empty text fields are cleared rather than skipped, so a recycled row does not keep the previous
 * item's text.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.HouseType;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.MediaHelper;

import java.util.List;

public class HuxingListAdapter extends AbstractListAdapter<HouseType> {

    public HuxingListAdapter(Context context, List<HouseType> items) {
        super(context, items);
    }

    @Override
    protected View buildView(View theView, int position) {
        LayoutViewHolder holder;
        View convertView;

        // theView is the recycled row; when it is null, a new zb_hxlist_item is inflated with no
        // parent and its views are found once.
        if (theView == null) {
            holder = new LayoutViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zb_hxlist_item, null, false);
            holder.describeText = convertView.findViewById(R.id.tv_hxdescribe);
            holder.roomText = convertView.findViewById(R.id.tv_room);
            holder.areaText = convertView.findViewById(R.id.tv_area);
            holder.selectIcon = convertView.findViewById(R.id.iv_select);
            holder.hxImage = convertView.findViewById(R.id.iv_hx);
            convertView.setTag(holder);
        } else {
            convertView = theView;
            holder = (LayoutViewHolder) convertView.getTag();
        }

        // A null HouseType leaves the recycled row showing whatever it last bound.
        HouseType houseType = items.get(position);
        if (houseType != null) {
            // The image is passed to MediaHelper.displayImage2 along with zb_img_defaultcover,
            // even when hx_img is empty.
            MediaHelper.displayImage2(houseType.hx_img, holder.hxImage, R.drawable.zb_img_defaultcover);
            if (!CommonUtils.isEmpty(houseType.hximg_title)) {
                holder.describeText.setText(houseType.hximg_title);
            } else {
                holder.describeText.setText("");
            }
            // The room count and area get suffixes, so "3" and "89" show as "3室" and "89m²".
            if (!CommonUtils.isEmpty(houseType.hx_room)) {
                holder.roomText.setText(houseType.hx_room + "室");
            } else {
                holder.roomText.setText("");
            }
            if (!CommonUtils.isEmpty(houseType.hximg_detail_mianji)) {
                holder.areaText.setText(houseType.hximg_detail_mianji + "m²");
            } else {
                holder.areaText.setText("");
            }
            holder.selectIcon.setImageResource(houseType.isSelected ? R.drawable.zb_pic_select : R.drawable.zb_img_unselect);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class LayoutViewHolder {
        ImageView hxImage;
        TextView describeText;
        TextView roomText;
        TextView areaText;
        ImageView selectIcon;
    }
}
