/*
 * Binds search hits to rows that show either a live channel or a plain word. Hits whose rectype is
 * "zhibo" show the channel name and an animated indicator loaded by Glide. Other hits show their
 * word, colored by buildHighlightedText when a highlight keyword is set. updateData swaps the list
 * and both keywords together, and getData exposes the list the rows are read from.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.model.SearchResult2;

import java.util.List;

public class SearchHistoryAdapter extends BaseListAdapter2<SearchResult2.SearchHit> {

    private String keyword;
    /**
     * When non-empty, its first occurrence in each word is drawn in an accent color.
     */
    private String highlightKeyword;

    public SearchHistoryAdapter(Context context, List<SearchResult2.SearchHit> items, String keyword, String highlightKeyword) {
        super(context, items);
        this.keyword = keyword;
        this.highlightKeyword = highlightKeyword;
    }

    public void updateData(List<SearchResult2.SearchHit> items, String keyword, String highlightKeyword) {
        super.setItems(items);
        this.keyword = keyword;
        this.highlightKeyword = highlightKeyword;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        SearchHistoryViewHolder holder;
        // A null hit returns the view without rebinding, so a recycled row keeps its previous
        // content.
        SearchResult2.SearchHit searchHit = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.live_search_history_list_item, null);
            holder = new SearchHistoryViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_listitem);
            holder.triangleIconView = (ImageView) convertView.findViewById(R.id.iv_search_triangle);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_search_listitemcount);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_search_listitem_type);
            holder.liveLayout = (LinearLayout) convertView.findViewById(R.id.ll_live);
            holder.spotIconView = (ImageView) convertView.findViewById(R.id.iv_spot);
            convertView.setTag(holder);
        } else {

            holder = (SearchHistoryViewHolder) convertView.getTag();
        }
        if (searchHit != null) {
            // Both branches set the visibility of liveLayout, typeView and countView, since a
            // recycled row may come from the other kind. For plain hits the type and count views
            // are shown but always given empty text.
            if (StringUtils2.isNotEmpty(searchHit.rectype) && "zhibo".equals(searchHit.rectype)) { //直播
                if (StringUtils2.isNotEmpty(searchHit.channelname))
                    holder.nameView.setText(searchHit.channelname);
                else
                    holder.nameView.setText("");
                Glide.with(context).asGif().load(R.drawable.live_search_living).into(holder.spotIconView);
                holder.liveLayout.setVisibility(View.VISIBLE);
                holder.typeView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.liveLayout.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(searchHit.word)) {
                    if (StringUtils2.isNotEmpty(highlightKeyword))
                        holder.nameView.setText(buildHighlightedText(searchHit.word, highlightKeyword));
                    else
                        holder.nameView.setText(searchHit.word);
                    holder.typeView.setText("");
                } else {
                    holder.nameView.setText("");
                    holder.typeView.setText("");
                }
                holder.countView.setText("");
            }
        }
        return convertView;
    }

    /**
     * 构建被搜索关键字高亮的文字描述
     *
     * @param description 原始文字描述
     * @param keyword     输入的关键字
     */
    private SpannableStringBuilder buildHighlightedText(String description, String keyword) {
        if (StringUtils2.isEmpty(description)) {
            return new SpannableStringBuilder("");
        }
        // The whole text first gets a dark base color. Then the first case-sensitive match of
        // keyword gets an accent span layered over it. Example: description "weather radar" with
        // keyword "radar" gives indexOf 8, so the accent covers 8 to 13. An empty keyword, or one
        // not found, returns the text in the base color only.
        SpannableStringBuilder builder = new SpannableStringBuilder(description);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0E131A")), 0, description.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //        如遇到description存在多个keyword，只有第一个keyword会被高亮
        if (StringUtils2.isEmpty(keyword) || !description.contains(keyword)) {
            return builder;
        }
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F8A233")), description.indexOf(keyword), description.indexOf(keyword) + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<SearchResult2.SearchHit> getData() {
        return items;
    }

    class SearchHistoryViewHolder {
        TextView nameView;
        TextView typeView;
        ImageView triangleIconView;
        TextView countView;
        LinearLayout liveLayout;
        ImageView spotIconView;
    }


}
