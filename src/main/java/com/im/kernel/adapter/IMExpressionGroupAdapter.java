/*
 * Shows the row of expression package tabs, taking the size, the entities and the selected index
 * from an ExpressionGroupAdapterListener instead of holding a list itself. Each tab loads the
 * package thumbnail from its local path when that file exists, otherwise from its URL, with a
 * default icon as placeholder. The tab whose position equals getCurrentChecked gets a rounded
 * background, and the others a transparent one. A tap calls onClicked and then redraws every tab,
 * so the listener must update its checked index inside onClicked.
 */
package com.im.kernel.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.zalnelia.app.R;

import java.io.File;

public class IMExpressionGroupAdapter extends RecyclerView.Adapter<IMExpressionGroupAdapter.ExpressionHolder> {
    private ExpressionGroupAdapterListener listener;

    public IMExpressionGroupAdapter(ExpressionGroupAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExpressionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_expression_group_item, parent, false);
        return new ExpressionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpressionHolder holder, final int position) {
        holder.onbind(position);
    }

    @Override
    public int getItemCount() {
        return listener.getListSize();
    }

    class ExpressionHolder extends RecyclerView.ViewHolder {
        public ExpressionHolder(View itemView){
            super(itemView);
        }

        public void onbind(final int position) {
            ImageView iv_expression_group;
            // The view is looked up on every bind because the holder keeps no reference to it.
            iv_expression_group = (ImageView) itemView.findViewById(R.id.iv_expression_group);
            ExpressionGroupEntity entity = listener.getExpressionGroup(position);
            // package type -100 always shows the default icon
            if (null != entity && entity.packagetype != -100) {
                // Uses the thumbnail path first when it is set and present on disk; otherwise it
                // uses the thumbnail URL.
                if (!IMStringUtils.isNullOrEmpty(entity.thumbnailpath)) {
                    File file = new File(entity.thumbnailpath);
                    if (file.exists()) {
                        Uri uri = ChatFileUtils.uriFromFile(file);
                        setImage(iv_expression_group, uri.toString(), R.drawable.im_icon_expression_default);
                    } else {
                        setImage(iv_expression_group, entity.thumbnail, R.drawable.im_icon_expression_default);
                    }
                }else {
                    setImage(iv_expression_group, entity.thumbnail, R.drawable.im_icon_expression_default);
                }
            } else {
                setImage(iv_expression_group, "", R.drawable.im_icon_expression_default);
            }
            // Both branches set the background, so a recycled tab never keeps a highlight from an
            // earlier position.
            if (listener.getCurrentChecked() == position)
                iv_expression_group.setBackgroundResource(R.drawable.im_expression_group_corner_bg);
            else
                iv_expression_group.setBackgroundColor(Color.parseColor("#00000000"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged runs after onClicked so the old and new highlighted
                    // tabs are both rebound with the listener's new checked index.
                    listener.onClicked(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void setImage(final ImageView iv, String url, int placehold) {
        Glide.with(iv.getContext()).asBitmap().load(url).placeholder(placehold).into(iv);
    }

    /**
     * Supplies all the data the adapter shows and receives tab taps.
     */
    public interface ExpressionGroupAdapterListener {
        void onClicked(int position);

        int getListSize();

        ExpressionGroupEntity getExpressionGroup(int position);

        int getCurrentChecked();
    }
}
