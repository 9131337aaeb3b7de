/*
 * Feeds a followed-hosts list that mixes several cell kinds, chosen from each LiveItem's rectype:
 * normal host cells, a "see more" cell, a "more videos" cell and a video promo cell. A single
 * empty-state cell replaces them when the list is empty. getItemViewType maps rectype to negative
 * type codes. onCreateViewHolder inflates the matching layout and hands each holder the shared
 * items list and the sizes from calculateSizes. onBindViewHolder then calls bind, giving the empty
 * cell login-aware prompt text. Only the constructors that take fromPage compute sizes; the others
 * leave itemWidth and itemHeight at zero. setSourceTag and setItemClickListener affect only
 * holders created after the call.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.view.PageLoadingView;
import com.solvivo.app.live.utils.LiveAdapterrUtils;

import live.module.core.data.model.LiveItem;
import live.module.core.data.listener.ListItemListener;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiveAttentionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<LiveItem> items;
    private Context context;
    private int itemWidth;
    private int screenWidth;
    private int itemHeight;
    private String fromPage;
    private LiveAdapterrUtils.OnItemClickListener itemClickListener;
    private ListItemListener moreCallback;
    private HashMap<String, String> extraParams;
    /**
     * 0 selects the empty-state prompts about followed hosts. Any other value selects the prompts
     * about booked hosts.
     */
    int emptyType;
    private String sourceTag,pageTag;

    public LiveAttentionListAdapter(Context context){
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * By default the width is two columns: the screen width minus 10dp margins on each side and a
     * 10dp gap, halved. At 1080px and density 3 that is (1080 − 30 − 30 − 30) / 2 = 495. The two
     * house pages use 158/375 of the screen instead, computed in integer order, so 158 × 1080 /
     * 375 = 455. Cells are square because itemHeight copies itemWidth.
     */
    private void calculateSizes() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemWidthSpace = StringUtils2.dp2px(10.0f);
        itemWidth = (int) ((screenWidth - itemWidthSpace * 2 - StringUtils2.dp2px(10.0f)) / 2.0);
        if (null != fromPage) {
            if ("home_live_see_house".equals(fromPage) || "home_video_talk_house".equals(fromPage)) {
                itemWidth = 158 * screenWidth / 375;
            } else if ("home".equals(fromPage)) {
                itemWidth = (int) ((screenWidth - itemWidthSpace * 2 - StringUtils2.dp2px(10.0f)) / 2.0);
            }
        }
        itemHeight = itemWidth;
        LogUtils.logDebug("devlog", "liva picheight:" + itemHeight + " picwidth " + itemWidth);
    }

    public LiveAttentionListAdapter(Context context, List<LiveItem> items){
        this(context);
        this.items = items;
    }

    /**
     * Delegates to the three-argument constructor, which already computes sizes. The second
     * calculateSizes call reads only fromPage and the display, so it yields the same numbers.
     */
    public LiveAttentionListAdapter(Context context, List<LiveItem> items, String fromPage, ListItemListener listener){
        this(context, items, fromPage);
        this.moreCallback = listener;
        calculateSizes();
    }


    /**
     * Chains through the two-argument constructor, so items may end up null if null is passed.
     * getItemCount requires a non-null list.
     */
    public LiveAttentionListAdapter(Context context, List<LiveItem> items, String fromPage){
        this(context, items);
        this.fromPage = fromPage;
        LogUtils.logDebug("devlog", "liva from:" + fromPage);
        calculateSizes();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @NonNull
    @NotNull
    @Override
    public LiveAdapterrUtils.BaseViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // The empty cell is forced to the full screen width and the screen height minus 200dp, so
        // it fills most of the page.
        if (-1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ATTENTION_EMPTY, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.screenWidth, DisplayUtil.screenHeight - StringUtils2.dp2px(200.0f)));
            return new LiveAdapterrUtils.LiveAttentionEmptyHolder(view);
        } else if (-2 == viewType) {    //    查看更多
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.SEE_MORE_ITEM, parent, false);
            LiveAdapterrUtils.SeeMoreHolder seeMoreHolder = new LiveAdapterrUtils.SeeMoreHolder(view);
            // The see-more holder gets the callback and the whole items list once, at creation,
            // not on each bind.
            seeMoreHolder.setData(context, pageTag, fromPage, moreCallback, items);
            return seeMoreHolder;
        } else if (-3 == viewType) {    //  视频,更多视频
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.MORE_VIDEO_ITEM, parent, false);
            LiveAdapterrUtils.SeeMoreLiveVideoHolder videoHolder = new LiveAdapterrUtils.SeeMoreLiveVideoHolder(view);
            videoHolder.setData(context, fromPage, items);
            return videoHolder;
        } else if (-4 == viewType) {    //    视频，运营位广告
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.IMAGE_VIDEO_ITEM, parent, false);
            LiveAdapterrUtils.ItemImageVideoViewHolder videoViewHolder = new LiveAdapterrUtils.ItemImageVideoViewHolder(view);
            // The promo holder receives the same square cell size as the normal cells.
            videoViewHolder.setData(context, items, itemHeight, itemWidth);
            if (itemClickListener != null) {
                videoViewHolder.setListener(itemClickListener);
            }
            return videoViewHolder;
        } else {    // 数据展示的正常显示
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ATTENTION_ITEM, parent, false);
            LiveAdapterrUtils.AttentionHolder attentionHolder = new LiveAdapterrUtils.AttentionHolder(view);
            // Only "home" is passed on as the source; other pages leave the holder's default.
            if ("home".equals(fromPage)) {
                attentionHolder.setSource(fromPage);
            }
            attentionHolder.setData(context, items, itemHeight, itemWidth, sourceTag);
            return attentionHolder;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the RecyclerView creates and binds the
        // empty-state cell at position 0.
        if (items.size() == 0) {    //  没数据的话，显示空白页面
            return 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This matches the single row reported by getItemCount for an empty list, so position 0
        // becomes type −1.
        if (items.size() == 0) {
            return -1;
        } else {
            LiveItem item = items.get(position);
            // Null items and unmatched rectype values fall through to the base type, 0, and get a
            // normal host cell.
            if (item != null && "morelink".equals(item.rectype)) {  //  更多按钮，使用 “-2” 类型
                return -2;
            }else if (item != null && "spaceAD".equals(item.rectype)) { //    这是视频部分，的运营位广告，
                return -4;
            }else if (item != null &&  StringUtils2.isNotEmpty(item.rectype) && "morevideo".equals(item.rectype)) {    //  这是视频部分的，更多视频章节
                return -3;
            }
            return super.getItemViewType(position);
        }
    }

    public void setItemClickListener(LiveAdapterrUtils.OnItemClickListener clickListener){
        itemClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a LiveAdapterrUtils.BaseViewHolder, so each
        // one reaches bind.
        if (holder instanceof LiveAdapterrUtils.BaseViewHolder) {
            if (getItemViewType(position) == -1) {
                HashMap<String, String> emptyHash = new HashMap<>();
                if (emptyType == 0) {
                    // Login state is read at bind time, so a rebind after login or logout switches
                    // the prompt.
                    if (BaseApplication.getInstance().getLoginUser() != null) {
                        emptyHash.put("showText", "暂无关注的主播\n快来关注吧");
                    } else {
                        emptyHash.put("showText", "登录后查看关注哦~\n ");
                    }
                } else {
                    if (BaseApplication.getInstance().getLoginUser() != null) {
                        emptyHash.put("showText", "暂无预约的主播\n ");
                    } else {
                        emptyHash.put("showText", "登录后查看预约哦~\n ");
                    }
                }
                ((LiveAdapterrUtils.BaseViewHolder) holder).bind(position, emptyHash);
            } else {
                ((LiveAdapterrUtils.BaseViewHolder) holder).bind(position, extraParams);
            }
        }
    }

    // 空界面 holder
    public class AttentionEmptyHolder extends LiveAdapterrUtils.BaseViewHolder {

        TextView emptyText;
        ImageView emptyImage;
        Button actionButton;
        PageLoadingView loadingView;    // 加载的loading

        protected AttentionEmptyHolder() {
            super(null);
        }

        @Override
        public void bind(int position, HashMap<String, String> extras) {
            // Resets the view to a plain message with an image, hiding loading and the button. The
            // text is fixed and extras are not read.
            loadingView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);

            emptyText.setText("你还没有关注的主播\n快来关注感兴趣的主播吧");

            emptyImage.setVisibility(View.VISIBLE);
            ImageLoader3.loadImage("", emptyImage, R.drawable.EMPTY_IMAGE);
        }
    }

}
