/*
 * Binds house listings to rows that show a cover image, a selection icon, a title, a one-line
 * summary of area, rooms, orientation and project name, and the price with its per-area figure.
 * Rows are recycled through a HouseViewHolder tag. buildView formats area and price by writing the
 * formatted strings back into the HouseListing fields before showing them. Unit text for area and
 * per-area price comes from CommonUtils.getCurrencyUnit, keyed on the listing's city.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.HouseListing;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.MediaHelper;

import java.util.ArrayList;

public class HouseListAdapter extends AbstractListAdapter<HouseListing> {
    /**
     * The same list the base class holds as items; buildView reads its rows from here.
     */
    ArrayList<HouseListing> houses;

    public HouseListAdapter(final Context context, final ArrayList<HouseListing> houses, final String pageType) {
        super(context, houses);
        this.houses = houses;
    }

    @Override
    protected View buildView(View convertView, final int position) {
        HouseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zb_activity_fylist_item, null);
            holder = new HouseViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_housename);
            holder.infoText = convertView.findViewById(R.id.tv_houseinfo);
            holder.priceText = convertView.findViewById(R.id.tv_price);
            holder.unitText = convertView.findViewById(R.id.tv_unit);
            holder.priceUnitText = convertView.findViewById(R.id.tv_priceunit);
            holder.selectIcon = convertView.findViewById(R.id.iv_select);
            holder.backgroundImage = convertView.findViewById(R.id.iv_bg);
            convertView.setTag(holder);
        } else {
            holder = (HouseViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row's views as they were last bound.
        HouseListing houseListing = houses.get(position);
        if (houseListing != null) {
            holder.selectIcon.setImageResource(!houseListing.isSelected ? R.drawable.zb_img_unselect : R.drawable.zb_pic_select);
            // Image loading and the 2dp rounded outline share one try block, so a failure in
            // either is printed and the row still binds its text.
            try {
                if (!CommonUtils.isEmpty(houseListing.titleimage)) {
                    MediaHelper.displayImage2(houseListing.titleimage, holder.backgroundImage, R.drawable.zb_img_defaultlist);
                } else {
                    holder.backgroundImage.setImageResource(R.drawable.zb_img_defaultlist);
                }
                MediaHelper.setRoundedOutline(holder.backgroundImage, CommonUtils.dpToPx(context, 2.0F));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!CommonUtils.isEmpty(houseListing.title)) {
                holder.nameText.setText(houseListing.title);
            } else {
                holder.nameText.setText("");
            }

            StringBuilder strBuilder = new StringBuilder();
            if (!CommonUtils.isEmpty(houseListing.buildarea)) {
                // Any unit text already in the area is removed first, so Double.parseDouble sees
                // only the number; the same unit is appended again below.
                if (houseListing.buildarea.contains(CommonUtils.getCurrencyUnit(houseListing.city, 0, "㎡"))) {
                    houseListing.buildarea = houseListing.buildarea.replace(CommonUtils.getCurrencyUnit(houseListing.city, 0, "㎡"), "");
                }
                try {
                    houseListing.buildarea = CommonUtils.formatPrice(Double.parseDouble(houseListing.buildarea));
                    // The two regexes remove trailing zeros and then a trailing dot, so "120.50"
                    // becomes "120.5" and "120.00" becomes "120". If parsing fails, the text is
                    // kept as it was and still gets the unit appended.
                    houseListing.buildarea = houseListing.buildarea.replaceAll("0+$", "");//去掉多余的0
                    houseListing.buildarea = houseListing.buildarea.replaceAll("[.]$", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strBuilder.append(houseListing.buildarea + CommonUtils.getCurrencyUnit(houseListing.city, 0, "㎡"));
            }
            // Only the exact string "0" skips the room and hall part; any other value, including
            // an empty one, is appended.
            if (!"0".equals(houseListing.room)) {//大于0才显示房屋结构
                strBuilder.append(" " + houseListing.room + "室" + houseListing.hall + "厅");
            }
            // Orientation and project name are always appended, each after a space.
            strBuilder.append(" " + houseListing.forward + " " + houseListing.projname);
            if (!CommonUtils.isEmpty(strBuilder.toString())) {
                holder.infoText.setText(strBuilder.toString());
            } else {
                holder.infoText.setText("");
            }

            if (!CommonUtils.isEmpty(houseListing.price)) {
                try {
                    // A price that is not a number keeps its text and is still passed through
                    // trimTrailingZeros.
                    houseListing.price = CommonUtils.formatPrice(Double.parseDouble(houseListing.price));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                houseListing.price = CommonUtils.trimTrailingZeros(houseListing.price);
                holder.unitText.setVisibility(View.VISIBLE);//价格单位
                holder.priceText.setText(houseListing.price);
                holder.unitText.setText(houseListing.pricetype);
                // The per-area price shows only when it is present and CommonUtils.isDouble
                // accepts it; otherwise a placeholder text is shown.
                if (!CommonUtils.isEmpty(houseListing.priceperarea) && CommonUtils.isDouble(houseListing.priceperarea)) {
                    holder.priceUnitText.setText(houseListing.priceperarea + CommonUtils.getCurrencyUnit(houseListing.city, 1, "元/㎡"));
                } else {
                    holder.priceUnitText.setText("暂无");
                }
            } else {
                // With no price, the unit view is hidden and fixed placeholder texts fill both the
                // price view and the per-area view.
                holder.unitText.setVisibility(View.GONE);//价格单位
                holder.priceText.setText("售价待定");
                holder.priceUnitText.setText("暂无");
            }

        }
        return convertView;
    }

    class HouseViewHolder {
        TextView nameText;
        TextView infoText;
        TextView priceText;
        TextView unitText;
        TextView priceUnitText;
        ImageView selectIcon;
        ImageView backgroundImage;
    }
}
