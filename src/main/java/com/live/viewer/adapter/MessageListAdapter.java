/*
 * Lists items that each show text, an optional clickable link appended after the text, a formatted
 * timestamp and an optional image grid. Each bind builds a fresh ImageGridAdapter from the
 * comma-separated imageurl. Tapping a grid cell opens ForumAlbumActivity with every URL and the
 * tapped index, and tapping the link goes through LinkSpan to PageRouter.openBrowser.
 */
package com.live.viewer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.activity.ForumAlbumActivity;
import com.live.viewer.model.BannerItem;
import com.live.viewer.widget.CustomGridView;
import com.live.viewer.widget.NoUnderlineUrlSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter2 {
    private ArrayList<BannerItem> bannerItems;
    private Context mContext;
    private String type;
    private String source;

    @Override
    protected View getItemView(View convertView, final int position) {
        ViewHolder holder;
        View view = null;
        final BannerItem item = bannerItems.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.live_detail_anchorlist_item, null);
            holder.messageView = (TextView) view.findViewById(R.id.tv_message);
            holder.timeView = (TextView) view.findViewById(R.id.tv_messagetime);
            holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.imageGrid = (CustomGridView) view.findViewById(R.id.gv_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // The listener is set on every bind so the captured item matches the current position, not
        // the item the recycled row first showed.
        holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String[] url = item.imageurl.split(",");
                Intent intent = new Intent(mContext, ForumAlbumActivity.class);
                intent.putExtra("Urls", url);
                intent.putExtra("position", i);
                mContext.startActivity(intent);

            }
        });

        // The text is hidden only when both content and link are empty. Otherwise setText replaces
        // the recycled text before the link is appended, so links do not pile up across rebinds.
        if (StringUtils2.isEmpty(item.content) && StringUtils2.isEmpty(item.linkurl)) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setText(item.content);
            if (!StringUtils2.isEmpty(item.linkurl) && item.linkurl.length() > 0) {
                SpannableString link = new SpannableString(item.linkurl);
                // The span covers the whole appended link. It is clickable because
                // LinkMovementMethod was set on the view at inflation.
                link.setSpan(new LinkSpan(item.linkurl, context), 0, item.linkurl.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.messageView.append(link);
            }
            holder.messageView.setVisibility(View.VISIBLE);
        }
        // createtime must be a numeric millisecond string, since formatTime parses it with
        // Long.valueOf, which throws on null or non-numeric text.
        holder.timeView.setText(formatTime(item.createtime));

        try {

        if (!StringUtils2.isEmpty(item.imageurl)) {
            // The URL string "a,b,c" gives three cells, and the same split is repeated in the
            // click listener, so grid indexes match the album's URL array.
            List asList = Arrays.asList(item.imageurl.split(","));
            ArrayList<String> list = new ArrayList<>();
            list.addAll(asList);
            ImageGridAdapter adapter = new ImageGridAdapter(mContext, list, source);
            holder.imageGrid.setAdapter(adapter);
            holder.imageGrid.setVisibility(View.VISIBLE);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
        } catch (Exception e) {


        }

        return view;
    }

    private class ViewHolder {
        TextView messageView;
        TextView timeView;
        CustomGridView imageGrid;
    }

    public MessageListAdapter(Context context, ArrayList<BannerItem> items, String type, String source) {
        super(context, items);
        mContext = context;
        this.bannerItems = items;
        this.type = type;
        this.source = source;
    }

    /**
     * Draws the link in the paint's link colour without an underline. A click opens this span's
     * URL through PageRouter with the fixed flags true and false.
     */
    @SuppressLint("ParcelCreator")
    public class LinkSpan extends NoUnderlineUrlSpan {

        public LinkSpan(String url, Context context) {
            super(url, context);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            PageRouter.openBrowser(MessageListAdapter.this.context, true, false, new String[]{getURL()});
        }
    }

    /**
     * Formats the millisecond value as year-month-day hour:minute:second in the default time zone,
     * with a new formatter on each call.
     */
    private String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(Long.valueOf(time));

        return sdf.format(date);
    }
}
