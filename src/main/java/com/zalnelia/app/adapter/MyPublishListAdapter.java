/*
 * Adapts VideoDetail entries to a two-column staggered grid with an optional header at position 0
 * and a footer at the last position, using PublishViewHolder for every row. The holder constructor
 * skips view lookups when given the header or footer view, and bindViewHolder returns early for
 * those view types, so only card rows touch the looked-up fields. Card binding gives each card the
 * same fixed size and toggles spacer views by position parity. It then fills the cover,
 * description, like count and status label, and sets a click that opens the player only for status
 * "3".
 */
package com.zalnelia.app.adapter;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.ZalneLiaVideoPlayerActivity;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合类型，包含多种type的类型
 * 1.header
 * 2.footer
 */

public class MyPublishListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter owns this copy and replaceItems fills it; the data index equals the layout
     * position minus one when a header exists.
     */
    private List<VideoDetail> items;
    /**
     * Every card gets the same itemWidth by itemHeight, whatever the cover's own dimensions.
     */
    private int itemWidth;
    private int itemHeight;
    private int screenWidth;

    /**
     * When non-null, this view is type 0 at position 0, and getDataPosition then subtracts one.
     */
    private View headerView;// 头部
    private View footerView;// 底部

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a PublishViewHolder, including the header and footer wrappers, so the
        // cast holds.
        bindViewHolder((PublishViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((PublishViewHolder)holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onItemRecycled((PublishViewHolder)holder);
    }

    public MyPublishListAdapter(Context context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        // Example: a 1080px screen with dpToPx(23.0F) returning 69 gives itemWidth 1011/2 = 505 by
        // integer division, and itemHeight 505/17*24 = 712.9, truncated to 712, a 17:24 card.
        itemWidth = (int) ((screenWidth - StringUtils2.dpToPx(23.0F)) / 2);
        double height = (double) itemWidth / (double) 17 * (double) 24;
        itemHeight = (int) height;
        items = new ArrayList<>();
    }

    //添加footer
    public void addFooterView(View view) {
        // Only the first footer is kept, and notifyItemInserted uses a count that already includes
        // it.
        if (footerView == null) {
            footerView = view;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public int getFooterCount(){
        return footerView == null ? 0 : 1;
    }

    public View getHeaderView() {
        return headerView;
    }

    //替换数组
    public void replaceItems(int positionStart, int itemCount, List<VideoDetail> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // The numbering differs from HomeZBListAdapter: 0 is the header, 1 a card and 2 the
        // footer.
        if (headerView != null && position == 0) {
            return 0;
        } else if (footerView != null && position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    public PublishViewHolder createViewHolderForType(ViewGroup parent, int type) {

        // Header and footer get PublishViewHolder too, and its constructor recognises them by
        // identity and skips the lookups.
        if (headerView != null && type == 0) {
            return new PublishViewHolder(headerView);
        } else if (footerView != null && type == 2) {
            return new PublishViewHolder(footerView);
        } else {
            // Inflating with parent and false keeps the XML root's layout params without attaching
            // the view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rcy_mypublish, parent, false);
            return new PublishViewHolder(view);
        }

    }

    public void bindViewHolder(PublishViewHolder holder, int position) {

        // Footer and header rows return without touching the holder's card fields, which are null
        // for them.
        if (getItemViewType(position) == 2) {
            return;//一定是 底部的footView
        } else if (getItemViewType(position) != 0) {//不是 头部的headerView
            //fragment 中创建的 数据 ，通过bindViewHolder来 拿
            final int dataPosition = getDataPosition(holder);

            // An index outside items throws IndexOutOfBoundsException, and a null element skips
            // the content binding below.
            final VideoDetail item = items.get(dataPosition);

            //两边的 layout 来封装
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            holder.publishLayout.setLayoutParams(layoutParams);

            AppUtils.setViewRoundCorners(holder.coverView, StringUtils2.dpToPx(4.0F));

            // Parity uses the adapter position, header included. Without a header, position 0
            // shows rightView and position 1 shows leftView; a header swaps which data items get
            // which spacer.
            if (position % 2 == 0) {
                holder.leftView.setVisibility(View.GONE);
                holder.rightView.setVisibility(View.VISIBLE);
            } else {
                holder.leftView.setVisibility(View.VISIBLE);
                holder.rightView.setVisibility(View.GONE);
            }

            // A null element skips both content filling and the click listener.
            if (item != null) {
                if (StringUtils2.isNotEmpty(item.videoImgurl)) {
                    ImageLoader3.loadImage(item.videoImgurl, holder.coverView, R.drawable.img_defaultbg);
                } else {
                    holder.coverView.setImageResource(R.drawable.img_defaultbg);
                }

                if (StringUtils2.isNotEmpty(item.content)) { //简介
                    holder.descText.setText(item.content);
                } else {
                    holder.descText.setText("");
                }

                // The watch icon and count are shown together only for a non-empty count other
                // than "0".
                if (StringUtils2.isNotEmpty(item.likeCount)) { //点赞个数不为 0
                    if (!"0".equals(item.likeCount)) {
                        holder.watchIcon.setVisibility(View.VISIBLE);
                        holder.browseCountText.setVisibility(View.VISIBLE);
                        holder.browseCountText.setText(item.likeCount);
                    } else {
                        holder.watchIcon.setVisibility(View.GONE);
                        holder.browseCountText.setVisibility(View.GONE);
                    }
                } else {
                    holder.watchIcon.setVisibility(View.GONE);
                    holder.browseCountText.setVisibility(View.GONE);
                }
                // Status "1", "7" and "9" set a label and "3" hides it. Any other non-empty value
                // hides the label as well.
                if (StringUtils2.isNotEmpty(item.vedioStatus)) {
                    // Made visible before the checks so a holder hidden for an earlier item shows
                    // again; the "3" branch and the unknown-value branch hide it once more.
                    holder.statusText.setVisibility(View.VISIBLE);
                    if ("1".equals(item.vedioStatus)) {//1 = 待审核
                        holder.statusText.setText("待审核");
                    } else if ("3".equals(item.vedioStatus)) {//3 = 不显示
                        holder.statusText.setVisibility(View.GONE);
                    } else if ("7".equals(item.vedioStatus)) {//7 = 上传失败
                        holder.statusText.setText("上传失败");
                    } else if ("9".equals(item.vedioStatus)) {//9 = 审核未通过
                        holder.statusText.setText("审核未通过");
                    } else {
                        holder.statusText.setVisibility(View.GONE);
                    }
                } else {//"" 的 hide
                    holder.statusText.setVisibility(View.GONE);
                }

                //可能是 "" ，默认是不能点击的
                holder.allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果是等待审核中，或者是 不发布状态，skip 不能进入
                        if (StringUtils2.isNotEmpty(items.get(dataPosition).vedioStatus) && "3".equals(items.get(dataPosition).vedioStatus)) {
                            // The list is read again at click time with the captured dataPosition,
                            // so the check sees items as they are when tapped. Only status "3"
                            // opens ZalneLiaVideoPlayerActivity with the id under "douiId"; every
                            // other status, empty included, shows a toast.
                            Intent intent = new Intent(context, ZalneLiaVideoPlayerActivity.class);
                            intent.putExtra("douiId", items.get(dataPosition).id);
                            context.startActivity(intent);
                        } else {
                            ToastUtil2.showToast(context, "视频审核中，暂时不能查看~");
                        }
                    }
                });

            }
        }
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // Example: with a header, layout position 3 maps to data index 2.
        int dataPosition = holder.getLayoutPosition();
        if (headerView != null) {
            dataPosition = dataPosition - 1;
        }
        return dataPosition;
    }

    @Override
    public int getItemCount() {
        // Example: 6 items with a header and a footer give 8, and the footer sits at position 7.
        int itemCount = items.size();
        if(headerView != null){
            itemCount ++;
        }

        if(footerView != null){
            itemCount ++;
        }
        return itemCount;
    }

    public void onItemAttached(PublishViewHolder holder) {//itemView view放入到holder中,进行初始化，出现在Holder中
        // Runs the base Adapter attach handling before adjusting the span.
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        //判断一个实例
        //获取到当前Holder的位置，然后进行 position == 什么,最后一个设置 为 isFullSpan
        if(layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)layoutParams;
            int position = holder.getLayoutPosition();

            // Header and footer span both columns, while cards stay in one.
            if(getItemViewType(position) == 2){
                lp.setFullSpan(true);//true
            }else if(getItemViewType(position) == 0){
                lp.setFullSpan(true);//true
            }
        }
    }

    public void onItemRecycled(PublishViewHolder holder){
        // Only the base Adapter handling runs; no per-holder cleanup is done here.
        super.onViewRecycled(holder);
    }


    /**
     * An inner class, so its constructor can compare against the adapter's headerView and
     * footerView.
     */
    class PublishViewHolder extends RecyclerView.ViewHolder {

        //在recyclerview 中，coverView代表封面
        ImageView coverView;
        TextView browseCountText;
        TextView descText;
        RelativeLayout publishLayout;
        LinearLayout allLayout;
        View leftView;
        View rightView;
        TextView statusText;//状态
        ImageView watchIcon;


        public PublishViewHolder(View itemView) {
            super(itemView);
            //如果要使用 Holder中的一些view,通过Holder找
            //通过View，向Holder要个控件，rcView，找到rlLayout控件（已经填写了数据）

            if (itemView == footerView) {//一样返回，不进行创建View操作,不进行 findViewById(R.id.### ） 这个操作，就可以避免找不到的现象
                // For header and footer holders every view field stays null.
                return;
            }

            if (itemView == headerView) {//一样返回，不进行创建View操作
                return;
            }

            // These lookups run only for rows inflated from item_rcy_mypublish.
            coverView = (ImageView) itemView.findViewById(R.id.iv_fengmian);
            browseCountText = (TextView) itemView.findViewById(R.id.tv_browse_number);
            descText = (TextView) itemView.findViewById(R.id.tv_dec);
            publishLayout = (RelativeLayout) itemView.findViewById(R.id.rl_publicsh);
            allLayout = (LinearLayout) itemView.findViewById(R.id.ll_all);
            leftView = itemView.findViewById(R.id.view_left);
            rightView = itemView.findViewById(R.id.view_right);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);//待审核等枚举
            watchIcon = (ImageView) itemView.findViewById(R.id.iv_watch);
        }
    }
}
