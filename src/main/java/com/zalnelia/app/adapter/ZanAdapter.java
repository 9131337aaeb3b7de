/*
 * RecyclerView adapter listing LikeEntity rows; each row shows the liker's avatar, name and time
 * plus the liked cover, and opens the video player on tap. An optional extra view set through
 * addHeaderView is appended after all rows as view type 2. The item count, the view-type check,
 * holder creation and binding all treat the last position as that view when it exists. Callers
 * replace the whole list through addComments or refreshComments, which differ only in the change
 * notification they send.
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
import com.zalnelia.app.activity.zalnelia.entity.LikeEntity;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ZanAdapter  extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty in the constructor and is only replaced wholesale, never appended to.
     */
    private List<LikeEntity> comments;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created here is a CommentViewHolder, so the cast holds for both view types.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // The payload overload reaches RecyclerView.Adapter's default, which ignores payloads and
        // calls the two-argument onBindViewHolder, so partial updates still rebind the full row.
        bindCommentViewHolderWithPayloads((CommentViewHolder) holder, position, payloads);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    /**
     * Replaces the list with datas, then reports only the caller's range as inserted; datas must
     * not be null because its size is logged first.
     */
    public void addComments(int positionStart, int itemCount, List<LikeEntity> datas) {
        LogUtils.logDebug("devuser", "ZanAdapter addDatas  size " + datas.size());
        this.comments.clear();  //清空所有数据
        comments.addAll(datas);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void refreshComments(int positionStart, int itemCount, List<LikeEntity> datas) {
        LogUtils.logDebug("devuser", "ZanAdapter refreshDatas  size " + datas.size());
        this.comments.clear();
        this.comments.addAll(datas);
        // The range change is followed by a full data-set change, so every visible row rebinds.
        notifyItemRangeChanged(positionStart, itemCount);
        notifyDataSetChanged();
    }

    public ZanAdapter(Context context) {
        this.context = context;
        this.comments = new ArrayList<>();
    }

    /**
     * Despite its name, this view is placed after the last like, not before the first.
     */
    private View headerView;

    public void addHeaderView(View view) {
        // Only the first view is kept and later calls are ignored. After assignment getItemCount
        // already includes it, so with 5 likes it is inserted at index 5.
        if (headerView == null) {
            headerView = view;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 likes and the extra view, the count is 6 and only position 5 is type 2.
        if (headerView != null && position == getItemCount() - 1) {
            return 2;//底部View
        } else {
            return 1;
        }
    }

    @NonNull
    public CommentViewHolder createCommentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 reuses the single headerView instance instead of inflating a row layout.
        if (headerView != null && viewType == 2) {
            return new CommentViewHolder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_comment_list_item, parent, false);
        return new ZanAdapter.CommentViewHolder(view);
    }

    public int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        int count = comments.size();
        if (headerView != null) {
            count = count + 1;  //底部View
        }

        LogUtils.logDebug("devuser", "getItemCount  " + count);
        return count;
    }


    public void bindCommentViewHolder(@NonNull CommentViewHolder holder, int position) {
        // The extra view's holder has no child views looked up, so binding must stop here.
        if (getItemViewType(position) == 2) {
            return;
        }

        // Binds by the position argument, not by layout position.
        final LikeEntity like = comments.get(position);
        LogUtils.logDebug("devuser", "onBindViewHolder " + like.toString());

        if (!StringUtils2.isEmpty(like.nickname)) {
            holder.nameView.setText(like.nickname);
        } else {
            holder.nameView.setText("");
        }
        if (!StringUtils2.isEmpty(like.doufangimgurl)) {
            holder.descView.setText("赞了你的抖房");
        } else {
            holder.descView.setText("");
        }
        if (!StringUtils2.isEmpty(like.timeinfo)) {
            holder.timeView.setText(like.timeinfo);
        } else {
            holder.timeView.setText("");
        }
        // Both images fall back to the default user icon, the cover included.
        ImageLoader3.loadImage(like.photo, holder.leftIconView, R.drawable.icon_user_default);
        ImageLoader3.loadImage(like.doufangimgurl, holder.rightIconView, R.drawable.icon_user_default);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps open the player for the liked video, passing "0" as the page type.
                PageRouter.openVideoPlayer(context, like.doufangid, "0");
            }
        });
    }

    public void bindCommentViewHolderWithPayloads(@NonNull CommentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;  //点击 布局
        CircularImage leftIconView;      //头像
        TextView nameView;         //名字
        TextView descView;         //描述
        TextView timeView;         //时间
        ImageView rightIconView;    //右侧封面

        public CommentViewHolder(View itemView) {
            super(itemView);
            // The appended view's holder skips the lookups and leaves its fields null; as an inner
            // class it can compare against the adapter's headerView.
            if (itemView == headerView) {
                return;
            }
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_view);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_zan_des);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            rightIconView = (ImageView) itemView.findViewById(R.id.iv_right_icon);
            leftIconView = (CircularImage) itemView.findViewById(R.id.iv_left_icon);
        }
    }
}
