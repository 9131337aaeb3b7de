/*
 * Adapts a list of HomeVideoItem to a two-column staggered grid that mixes two card layouts, with
 * an optional header at position 0 and a footer at the last position. getItemViewType picks the
 * layout from header, footer or the item's rectype: "zhibo" gives the ZB card and anything else
 * the ZalneLia card. RecyclerView's create, bind and attach callbacks delegate to
 * createViewHolderForType, bindViewHolder and onItemAttached. Binding turns the adapter position
 * into a data index by dropping the header slot, then calls the holder's bind. That bind sizes the
 * image area from itemWidth and the item's own dimensions, loads images, toggles badges and sets a
 * click that opens another activity.
 */
package com.zalnelia.app.adapter;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.ZalneLiaVideoListActivity;
import com.zalnelia.app.model.HomeVideoItem;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.base.view.AutoSplitTextView;
import com.pelmetro.livevideo.view.CustomRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeZBListAdapter extends RecyclerView.Adapter {

    /**
     * Used to start activities from the card click listeners.
     */
    private Context context;
    /**
     * This list belongs to the adapter, and callers' lists are copied in with addAll; index 0 here
     * is the first data card, not adapter position 0.
     */
    private List<HomeVideoItem> items;

    /**
     * Set once in the constructor; each card's bind uses itemWidth as the base for its image
     * height.
     */
    private int itemWidth, itemHeight;
    private int screenWidth;

    /**
     * When non-null, this view occupies adapter position 0 as view type 2 and shifts every data
     * index down by one. It also switches HomeZBItemDecoration to its header insets.
     */
    private View headerView;// 头部
    /**
     * Set only through addFooterView; occupies the last adapter position as view type 3.
     */
    private View footerView;// 底部

    /**
     * Card view types are 0 and 1, while header and footer use the literals 2 and 3, so these
     * constants must stay distinct from those.
     */
    private final int typeZb = 0;//直播
    private final int typeZalneLia = 1;//斗房
    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createViewHolderForType, which only
        // returns BaseViewHolder subclasses.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((BaseViewHolder) holder);
    }

    //构造方法
    public HomeZBListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();

        // Example: a 1080px screen with dpToPx(45.0F) returning 135 gives itemWidth (1080-135)/2.0
        // = 472.5, truncated to 472, and itemHeight 472/16*9 = 265.5, truncated to 265.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        itemWidth = (int) ((screenWidth - StringUtils2.dpToPx(45.0F)) / 2.0);
        itemHeight = (int) ((double) itemWidth / (double) 16 * (double) 9);
    }

    //添加底部
    public void addFooterView(View view) {
        // Only the first footer is accepted and later calls do nothing. The notify runs after the
        // field is set, so getItemCount already includes the footer and getItemCount()-1 is its
        // new position.
        if (footerView == null) {
            footerView = view;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public int getFooterCount(){
        // HomeZBItemDecoration reads this to decide whether the last position is the footer.
        return footerView == null ? 0 : 1;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Clears and refills items from newItems, then reports only an insertion of itemCount items at
     * positionStart; the range is taken from the caller as given and is not checked against
     * newItems.
     */
    public void insertItemsRange(int positionStart, int itemCount, List<HomeVideoItem> newItems) {
        items.clear();
        items.addAll(newItems);
        HomeZBListAdapter.this.notifyItemRangeInserted(positionStart,itemCount);
    }

    //替换数组
    public void replaceItemsRange(int positionStart, int itemCount, List<HomeVideoItem> newItems) {
        items.clear();
        items.addAll(newItems);
        HomeZBListAdapter.this.notifyItemRangeChanged(positionStart,itemCount);
    }

    //type判断
    @Override
    public int getItemViewType(int position) {
        // Header and footer are checked before the data lookup, so those positions never reach
        // getItem.
        if (headerView != null && position == 0) {
            return 2;
        } else if (footerView != null && position == getItemCount() - 1) {
            return 3;
        } else {
            // Calling equals on the literal keeps a null rectype from throwing; a null rectype or
            // any value other than "zhibo" yields typeZalneLia.
            if ("zhibo".equals(getItem(position).rectype)) {
                return typeZb;
            } else {
                return typeZalneLia;//返回 1
            }
        }
    }

    /**
     * Returns null for a null list or a position at or past the end; a negative position goes
     * straight to List.get.
     */
    private HomeVideoItem getItem(int position) {
        if (items == null) {
            return null;
        }

        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    //创建具体的viewHolder
    @NonNull
    public BaseViewHolder createViewHolderForType(@NonNull ViewGroup parent, int type) {
        // The header is wrapped in FooterViewHolder too, because that holder's bind does nothing.
        // If type 2 or 3 arrives while the matching view is null, the checks fall through and a
        // ZalneLia card is inflated.
        if (headerView != null && type == 2) {
            return new FooterViewHolder(headerView);
        } else if (footerView != null && type == 3) {
            return new FooterViewHolder(footerView);
        } else {
            if (type == typeZb) {//type为 0
                // Inflating with a null root means the XML root's layout_* attributes are not
                // applied, and RecyclerView gives the view default layout params when it adds it.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_zb_list_zb_item, null);
                return new ZbViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_zb_list_zalnelia_item, null);
                return new ZalneLiaViewHolder(view);
            }
        }
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Header and footer rows are skipped, so only data rows reach holder.bind.
        if (getItemViewType(position) == 3) {//type = 3 返回，不在这个 findoViewById 了
            return;//一定是 底部的footView
        } else if (getItemViewType(position) != 2) {//也不是顶部的headerView而且
            // The index comes from the holder's layout position, not from the position argument.
            int dataPosition = getDataPosition(holder);
            holder.bind(dataPosition);
        }
    }

    //位置
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // Example: with a header, layout position 5 maps to data index 4; without one it stays 5.
        int dataPosition = holder.getLayoutPosition();
        if (headerView != null) {
            dataPosition = dataPosition - 1;
        }
        return dataPosition;
    }

    //返回长度
    @Override
    public int getItemCount() {
        // Example: 10 items with a footer and no header give 11, with the footer at position 10.
        int itemCount = items.size();
        if (headerView != null) {
            itemCount++;
        }
        if (footerView != null) {
            itemCount++;
        }
        return itemCount;
    }

    public void onItemAttached(BaseViewHolder holder) {//itemView view放入到holder中,进行初始化，出现在Holder中
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();//获取 staggered
        // Full span exists only for staggered grid params, so under any other layout manager
        // nothing changes here.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {//不为空，是实例
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            int position = holder.getLayoutPosition();
            // Header and footer span both columns, while cards keep a single column.
            if (getItemViewType(position) == 3) {//type为3时,或者2的时候
                lp.setFullSpan(true);//true
            } else if (getItemViewType(position) == 2) {
                lp.setFullSpan(true);//true
            }
        }
    }

    //内部类
    class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Header and footer views arrive already filled, so there is nothing to bind.
         */
        @Override
        public void bind(int position) {
            //底部的bind，不需要做任何绑定
            //item的根部，footer的根部
        }
    }

    /**
     * Card for items whose rectype is not "zhibo"; only its picture is clickable.
     */
    class ZalneLiaViewHolder extends BaseViewHolder {

        public RelativeLayout topLayout;
        public ImageView picView;
        public LinearLayout collectLayout;
        public TextView collectText;
        public CustomRoundImageView headImage;
        public AutoSplitTextView descText;

        public ZalneLiaViewHolder(@NonNull View itemView) {
            super(itemView);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            collectLayout = (LinearLayout) itemView.findViewById(R.id.ll_collect_layout);
            collectText = (TextView) itemView.findViewById(R.id.tv_collect);
            headImage = (CustomRoundImageView) itemView.findViewById(R.id.iv_head);
            descText = (AutoSplitTextView) itemView.findViewById(R.id.tv_desc);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void bind(int position) {

            // position here is the data index from getDataPosition, and an index outside items
            // throws IndexOutOfBoundsException.
            HomeVideoItem item = items.get(position);

            // Integer arithmetic keeps the image at the item's ysize:xsize ratio; for example,
            // itemWidth 472 with ysize 16 and xsize 9 gives 7552/9 = 839.
            int height = itemWidth * item.ysize / item.xsize;
            // New params are created on each bind because a recycled holder may have been sized
            // for an item with another ratio.
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            topLayout.setLayoutParams(topParams);
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            picView.setLayoutParams(picParams);
            AppUtils.setViewRoundCorners(picView, StringUtils2.dpToPx(2.0F));

            // The placeholder is set explicitly so a recycled view does not keep the previous
            // item's picture.
            if (!StringUtils2.isNullOrEmpty(item.videoImgurl)) {//图片链接不为空
                ImageLoader3.loadImage(item.videoImgurl, picView, R.drawable.img_defaultbg);
            } else {
                picView.setImageResource(R.drawable.img_defaultbg);//必须得显示
            }

            ImageLoader3.loadImage(item.headPortraitUrl, headImage, R.drawable.icon_user_default);

            LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descText.getLayoutParams();
            // The 20 bottom margin is added only when there is text, so a card without a
            // description takes no extra space.
            if (!StringUtils2.isNullOrEmpty(item.content)) {
                descText.setText(item.content);
                descParams.bottomMargin = StringUtils2.dpToPx(20.0F);//20dp
            } else {
                descText.setText("");
                descParams.bottomMargin = 0;
            }
            descText.setLayoutParams(descParams);

            // Every path sets the visibility, so a recycled holder never keeps the previous item's
            // like badge; an empty count or "0" hides it.
            if (!StringUtils2.isNullOrEmpty(item.likeCount)) {
                if (!item.likeCount.equals("0")) {
                    collectLayout.setVisibility(View.VISIBLE);
                    collectText.setText(item.likeCount);
                } else {
                    collectLayout.setVisibility(View.GONE);
                }
            } else {
                collectLayout.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it always opens ZalneLiaVideoListActivity
            // with the id of the item currently shown.
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ZalneLiaVideoListActivity.class);
                    intent.putExtra("douId", item.id);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Card for items whose rectype is "zhibo"; the whole card is clickable.
     */
    class ZbViewHolder extends BaseViewHolder {

        public RelativeLayout topLayout;
        public ImageView picView;
        public LinearLayout statusLayout;
        public LinearLayout tagLayout;
        public TextView spotText;
        public TextView stateTagText;
        public LinearLayout hotLayout;
        public TextView hotText;
        public CustomRoundImageView iconView;
        public AutoSplitTextView contentText;

        public ZbViewHolder(@NonNull View itemView) {
            super(itemView);

            topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_status);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_tv_tag);
            spotText = (TextView) itemView.findViewById(R.id.tv_spot);
            stateTagText = (TextView) itemView.findViewById(R.id.tv_state_tag);
            hotLayout = (LinearLayout) itemView.findViewById(R.id.ll_hot_layout);
            hotText = (TextView) itemView.findViewById(R.id.tv_hot);
            iconView = (CustomRoundImageView) itemView.findViewById(R.id.iv_icon);
            contentText = (AutoSplitTextView) itemView.findViewById(R.id.tv_content);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void bind(int position) {

            final HomeVideoItem item = items.get(position);

            //先设置 size，再bind
            int height = itemWidth * item.videoHigh / item.videoWidth;
            // The height computed just above scales itemWidth by videoHigh/videoWidth; for
            // itemWidth 472 and a 1280x720 video it is 472*720/1280 = 265.
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            topLayout.setLayoutParams(topParams);
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            picView.setLayoutParams(picParams);
            AppUtils.setViewRoundCorners(picView, StringUtils2.dpToPx(2.0F));

            if (!StringUtils2.isNullOrEmpty(item.imgpath)) {//图片链接不为空
                ImageLoader3.loadImage(item.imgpath, picView, R.drawable.img_defaultbg);
            } else {
                picView.setImageResource(R.drawable.img_defaultbg);//必须得显示
            }

            ImageLoader3.loadImage(item.userimg, iconView, R.drawable.icon_user_default);

            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentText.getLayoutParams();
            if (!StringUtils2.isNullOrEmpty(item.title)) {
                contentText.setText(item.title);
                contentParams.bottomMargin = StringUtils2.dpToPx(20.0F);//20dp
            } else {
                contentText.setText("");
                contentParams.bottomMargin = 0;
            }
            contentText.setLayoutParams(contentParams);

            // An empty or "0" click count hides the hot badge, and "0" also clears its text.
            if (!StringUtils2.isNullOrEmpty(item.click)) {
                if ("0".equals(item.click)) {
                    hotText.setText("");
                    hotLayout.setVisibility(View.GONE);
                } else {
                    hotText.setText(item.click);
                    hotLayout.setVisibility(View.VISIBLE);
                }

            } else {
                hotLayout.setVisibility(View.GONE);
            }

            // Each recognised liveState shows the status block with its own background. The first
            // literal uses home_zb_status_vod_tag and hides spotText, while the second uses
            // home_zb_status_live_tag and shows it. The label text is liveState itself, and any
            // other value hides the whole block.
            if ("直播回放".equals(item.liveState)) {
                statusLayout.setVisibility(View.VISIBLE);
                stateTagText.setVisibility(View.VISIBLE);
                tagLayout.setBackgroundResource(R.drawable.home_zb_status_vod_tag);
                spotText.setVisibility(View.GONE);
                stateTagText.setText(item.liveState);
            } else if ("直播中".equals(item.liveState)) {
                statusLayout.setVisibility(View.VISIBLE);
                stateTagText.setVisibility(View.VISIBLE);
                tagLayout.setBackgroundResource(R.drawable.home_zb_status_live_tag);
                spotText.setVisibility(View.VISIBLE);
                stateTagText.setText(item.liveState);
            } else {
                statusLayout.setVisibility(View.GONE);
            }


            // Opens DFBrowserActivity on the item's url with useWapTitle set to true; the listener
            // is reset on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DFBrowserActivity.class);
                    intent.putExtra("wapurl", item.url);
                    intent.putExtra("useWapTitle", true);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * An inner, non-static class, so subclasses can read the adapter's items, itemWidth and
     * context.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Receives the data index, already shifted past the header, not the adapter position.
         */
        public abstract void bind(int position);

    }

}
