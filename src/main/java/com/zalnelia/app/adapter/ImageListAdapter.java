/*
 * Shows a list of images at a fixed width and a height that keeps each image's aspect ratio. Each
 * image gets rounded corners and is loaded from its Src. A tap passes its ClickUrl to
 * PageRouter.openBrowser.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.VideoImage;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<VideoImage> items;
    private int imageWidth;
    private int defaultHeight;

    public ImageListAdapter(Context context, List<VideoImage> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Each image takes half of the screen width minus 48dp. Example: a 1080px screen at 3
        // pixels per dp gives (1080 - 144) / 2 = 468, and a defaultHeight of 234.
        this.imageWidth = (DisplayUtil.screenWidth - StringUtils2.dip2px(48)) / 2;
        this.defaultHeight = imageWidth / 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items == null || items.size() < 0) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_image_two_list_item, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            AppUtils.setViewRoundCorners(convertView, StringUtils2.dpToPx(context, 3));
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        final VideoImage image = items.get(position);
        // The cast requires the image view's parent in home_image_two_list_item to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        // The height keeps the source aspect ratio using integer math: Width 400 and Height 300 at
        // imageWidth 468 give 468 * 300 / 400 = 351. A zero Width skips the division.
        if (image.Width != 0) {
            params.height = imageWidth * image.Height / image.Width;
        } else {
            params.height = 0;
        }

        // A zero or negative height, from a zero Width or Height, falls back to half the image
        // width.
        if (params.height <= 0) {
            params.height = defaultHeight;
        }
        holder.imageView.setLayoutParams(params);

        ImageLoader3.loadImage(image.Src, holder.imageView, R.drawable.img_defaultbg);
        // The listener is replaced on every bind, so a recycled view opens the URL of the image it
        // now shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.openBrowser(context, true, false, image.ClickUrl);
            }
        });
        return convertView;
    }

    class ImageViewHolder {
        ImageView imageView;
    }
}
