/*
 * Shows a list of hot comments in a RecyclerView, with an optional footer row after them.
 * refreshDatas replaces the adapter's own list with the given items and asks the view to redraw.
 * getItemCount and getItemViewType then treat the footer as one extra last position of type 2,
 * which onCreateViewHolder maps to the footer view. Each comment row shows nickname, content, time
 * and two images, and calls PageRouter.openVideoPlayer with the comment's object_id when tapped.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.zalnelia.entity.HotComment;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * comment adapter
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Owned by the adapter: refreshDatas copies items into it, so later changes to the caller's
     * list are not seen here.
     */
    private List<HotComment> comments ;
    /**
     * When non-null, adds one row after the comments, and that row is shown by this exact view.
     */
    private View footerView;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
    }


    /**
     * positionStart and itemCount only feed notifyItemRangeChanged. The whole list is replaced
     * either way, and notifyDataSetChanged then rebinds every row. comments1 must not be null,
     * since its size is logged first.
     */
    public void refreshDatas(int positionStart,int itemCount,List<HotComment> comments1){
        LogUtils.logDebug("devuser","CommentAdapter refreshDatas  size "+comments1.size());
       comments.clear();
       comments.addAll(comments1);
       this.notifyItemRangeChanged(positionStart,itemCount);
       notifyDataSetChanged();
    }



    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 is returned only for the last position while a footer exists, so this branch
        // reuses the single footer view instead of inflating a comment row.
        if (footerView != null && viewType == 2) {
            return new CommentViewHolder(footerView);
        }
        //进行View和ViewHolder的绑定
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_comment_list_item, parent, false);
        return new CommentViewHolder(view);
    }

    public int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        // Example: 10 comments plus a footer gives 11, with the footer at position 10.
        int count = comments.size();
        if (footerView != null) {
            count += 1;
        }
        LogUtils.logDebug("devuser","getItemCount  "+count);
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        // The comment is looked up by the holder's layout position, not by the position argument.
        int holderPosition = getHolderPosition(holder);
        final HotComment comment = comments.get(holderPosition);
        LogUtils.logDebug("devuser","CommentAdapter onBindViewHolder "+comment.toString());
        // A null or empty field clears the text, so a recycled row does not keep the text it showed before.
        if (!StringUtils2.isNullOrEmpty(comment.nickname)) {
            holder.nameView.setText(comment.nickname);
        } else {
            holder.nameView.setText("");
        }
        if (!StringUtils2.isNullOrEmpty(comment.content)) {
            holder.zanDesView.setText(comment.content);
        } else {
            holder.zanDesView.setText("");
        }
        if (!StringUtils2.isNullOrEmpty(comment.add_time)) {
            holder.timeView.setText(comment.add_time);
        } else {
            holder.timeView.setText("");
        }

        // photo goes to the left circular image and imageurl to the right one; both pass
        // icon_user_default as the default drawable.
        ImageLoader3.loadImage(comment.photo,holder.leftIcon,R.drawable.icon_user_default);
        ImageLoader3.loadImage(comment.imageurl,holder.rightIcon,R.drawable.icon_user_default);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound comment is captured as final, so a tap uses the object_id of the
                // comment this row was last bound to. The third argument is always "0".
                PageRouter.openVideoPlayer(context, comment.object_id, "0");
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The base implementation ignores payloads and calls the two-argument onBindViewHolder, so
        // every partial update becomes a full bind.
        super.onBindViewHolder(holder,position,payloads);


    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 comments and a footer, position 5 is type 2 and positions 0 to 4 are
        // type 1.
        if (footerView != null && position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * ViewHolder
     */

    class CommentViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemLayout;
        CircularImage leftIcon;
        ImageView rightIcon;

        TextView nameView;

        TextView zanDesView;

        TextView timeView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // The footer view also goes through these lookups, so for it any of these fields may
            // be null.
            itemLayout = itemView.findViewById(R.id.ll_item_view);
            nameView = itemView.findViewById(R.id.tv_name);
            zanDesView = itemView.findViewById(R.id.tv_zan_des);
            timeView = itemView.findViewById(R.id.tv_time);
            rightIcon = itemView.findViewById(R.id.iv_right_icon);
            leftIcon = itemView.findViewById(R.id.iv_left_icon);
        }
    }
}
