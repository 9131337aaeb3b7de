/*
 * Shows tags as radio-button rows whose look follows each tag's ischeck flag. Checked tags get the
 * selected state, a rounded background in the secondary colour and text in the main colour; other
 * tags get a light background and dark text. Row views are recycled through a TagViewHolder tag,
 * and the background is rebuilt on every bind.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.TagGroupResponse.TagGroup.Tag;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

public class TagListAdapter extends BaseAdapter {

    Context context;
    List<Tag> tags;

    public TagListAdapter(Context context, List<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zb_category_tag_item, null);
            // The 40dp height is applied only when the row is first created; recycled rows keep
            // it.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 40.0F));
            holder = new TagViewHolder();
            holder.tagButton = convertView.findViewById(R.id.rb_tag);
            holder.tagButton.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        // A new GradientDrawable with 3dp rounded corners is built on each bind, and its colour is
        // set below.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(CommonUtils.dpToPx(context, 3.0F));
        // Both branches set the selected state, background colour and text colour, so a recycled
        // row never keeps the previous tag's styling.
        if (tags.get(position).ischeck) {
            holder.tagButton.setSelected(true);
            drawable.setColor(context.getResources().getColor(R.color.zb_secondary_color));
            holder.tagButton.setTextColor(context.getResources().getColor(R.color.zb_main_color));
        } else {
            holder.tagButton.setSelected(false);
            drawable.setColor(context.getResources().getColor(R.color.zb_color_F7F7F7));
            holder.tagButton.setTextColor(context.getResources().getColor(R.color.zb_color_222222));
        }
        holder.tagButton.setBackground(drawable);
        // An empty name clears the text, so a reused row does not show its old label.
        if (!CommonUtils.isEmpty(tags.get(position).name)) {
            holder.tagButton.setText(tags.get(position).name);
        } else {
            holder.tagButton.setText("");
        }
        return convertView;
    }

    public class TagViewHolder {
        RadioButton tagButton;
    }
}
