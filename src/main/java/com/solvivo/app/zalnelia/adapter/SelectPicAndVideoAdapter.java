/*
 * Shows a grid of local images and videos to pick from, with an optional footer row after the last
 * item that spans the whole row. Image cells toggle a check mark from their check area, capped at
 * maxNum against LocalMediaLoader's shared checkedList, and report each change through
 * OnImageSelectListener. A video cell tap only acts when no video is loaded and no image is
 * checked; it tests the duration against the range from setViedoTimeZone and passes the path to
 * commit. refresh must supply the list before addFooter or removeFooter, which read datas
 * directly, and bound video holders are kept so refreshVideoList can change all their masks at
 * once.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.LocalMediaLoader;
import com.solvivo.app.zalnelia.utils.StringUtils;
import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.solvivo.app.zalnelia.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicAndVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    private List<DFImageItem> datas;//图片数据集合
    private int imageWidth;//图片宽度
    public OnImageSelectListener mSelectListener;//回调接口
    /**
     * Upper limit on checked images, compared for equality with the size of the shared checkedList
     * when an unchecked image is tapped.
     */
    private int maxNum;
    /**
     * Both video bounds are compared with the item duration divided by 1000, and stay 0 until
     * setViedoTimeZone is called.
     */
    private int minVideoTime;
    private int maxVideoTime;
    /**
     * Works as a flag: when non-null, getItemCount adds one footer row; onCreateViewHolder
     * inflates its own footer layout rather than using this view.
     */
    private View footView;
    private RecyclerView recyclerView;
    private static final int NORMAL_TYPE = 0x01;//普通类型
    private static final int VIDEO_TYPE = 0x02;//视频类型
    private static final int FOOTER_TYPE = 0x03;//尾部类型
    /**
     * Gets a holder added on every video bind, so a recycled holder can appear more than once.
     */
    private ArrayList<PickerViewHolder> videoHolderList = new ArrayList<>();
    /**
     * Set only in the constructor; when true, every video is masked and video taps do nothing.
     */
    private boolean isVideoLoaded;

    public SelectPicAndVideoAdapter(int ImageWidth, int maxNum, Context mContext, boolean isVideoLoaded, RecyclerView recyclerView) {
        this.imageWidth = ImageWidth;
        this.recyclerView = recyclerView;
        this.mContext = mContext;
        this.maxNum = maxNum;
        this.isVideoLoaded = isVideoLoaded;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Images and videos share one item layout and differ only in how onBindViewHolder fills
        // it.
        if (viewType == FOOTER_TYPE) {
            return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.df_select_picandvideo_footer, parent, false));
        }else {
            return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.df_item_picker, parent, false));
        }
    }

    /**
     * Looks up the cell's child views once, so binding does not repeat findViewById.
     */
    public class PickerViewHolder extends RecyclerView.ViewHolder {
        private PickerViewHolder(View view) {
            super(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
            ll_duration = (LinearLayout) view.findViewById(R.id.ll_duration);
            tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
            view_mask = view.findViewById(R.id.view_mask);
        }

        public ImageView iv_image;
        public ImageView iv_checked;
        private LinearLayout ll_duration;
        private TextView tv_duration;
        private RelativeLayout rl_check;
        private View view_mask;
    }

    /**
     * 网格布局时让尾部View占满一行
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Without this lookup the footer would take one grid cell; with 4 columns it gets span
            // 4 and every other cell gets 1.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == FOOTER_TYPE) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 添加尾部View
     * @param auto 是否自动平滑滑动到指定位置
     */
    public void addFooter(boolean auto) {
        if (null == footView) {
            footView = LayoutInflater.from(mContext).inflate(R.layout.df_select_picandvideo_footer, null);
            // Sets footView first so getItemCount already includes the footer; its position is one
            // past the last item, e.g. 12 for 12 items.
            notifyItemInserted(datas.size());
            if(auto){
                // Scrolls down 70dp, converted to pixels, to bring the new footer into view.
                recyclerView.smoothScrollBy(0, StringUtils.dip2px(mContext, 70));
            }
        }
    }

    /**
     *移除尾部View
     */
    public void removeFooter() {
        if (null != footView) {
            footView = null;
            // Clears footView before notifying so the count already excludes the footer at index
            // datas.size().
            notifyItemRemoved(datas.size());
            // Scrolls back up 70dp only when the list is not already at its bottom.
            if(!isSlideToBottom(recyclerView)){
                recyclerView.smoothScrollBy(0, StringUtils.dip2px(mContext, -70));
            }

        }
    }

    /**
     * 判断RecyclerView底部
     * @param recyclerView
     * @return
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // Counts as the bottom when the visible extent plus offset comes within one imageWidth of
        // the total range; with range 2000, imageWidth 200, extent 800 and offset 1000, 1800 >=
        // 1800 gives true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange() - imageWidth) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == FOOTER_TYPE) {
            return; //如果是footView就直接跳过绑定数据
        }
        final DFImageItem imageItem = datas.get(position);
        final PickerViewHolder pickerViewHolder = (PickerViewHolder) holder;
        // Records this path's current adapter position in the shared posMap, overwriting the
        // previous entry for the same path.
        LocalMediaLoader.getInstance().posMap.put(imageItem.path, pickerViewHolder.getAdapterPosition());
        // Makes every cell a square of imageWidth; the mask gets the same params object so it
        // covers the image exactly.
        ViewGroup.LayoutParams params = pickerViewHolder.iv_image.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        pickerViewHolder.iv_image.setLayoutParams(params);
        pickerViewHolder.view_mask.setLayoutParams(params);
        // A loaded item shows the loaded mark whatever its isChecked value.
        if(imageItem.isLoaded){ //如果该变量为true则代表已经成功发布该图片，把它显示成遮罩
            pickerViewHolder.view_mask.setVisibility(View.VISIBLE);
            pickerViewHolder.iv_checked.setImageResource(R.drawable.df_pic_is_load);
        } else {
            pickerViewHolder.view_mask.setVisibility(View.GONE);
            if(imageItem.isChecked){
                pickerViewHolder.iv_checked.setImageResource(R.drawable.df_pic_select);
            } else {
                pickerViewHolder.iv_checked.setImageResource(R.drawable.df_select_no);
            }
        }
        //区分图片和视频
        if (getItemViewType(position) == NORMAL_TYPE) {
            // Holders are recycled between images and videos, so visibility of the check mark and
            // duration bar is reset in both branches.
            pickerViewHolder.iv_checked.setVisibility(View.VISIBLE);
            pickerViewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectListener.onItemClick(imageItem, pickerViewHolder.getAdapterPosition());
                }
            });

            LoaderImageExpandUtil.displayImage(mContext, ("file://" + imageItem.path), pickerViewHolder.iv_image, R.drawable.df_loading_bg);
            pickerViewHolder.ll_duration.setVisibility(View.GONE);
            pickerViewHolder.rl_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is checked at tap time, so a file deleted after the list was loaded
                    // is refused.
                    File countFile = new File(imageItem.path);
                    if(!countFile.exists()){ //图片文件已不存在则不添加
                        Utils.toast(mContext, "\u56fe\u7247\u5df2\u635f\u574f\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u56fe\u7247");
                        return;
                    }
                    if(imageItem.isLoaded) //已被发送的图片不可再点击
                        return;
                    if (imageItem.isChecked) { //如果已经被选中
                        imageItem.isChecked = false;
                        pickerViewHolder.iv_checked.setImageResource(R.drawable.df_select_no);
                    } else {
                        // The cap applies only to checking; unchecking is always allowed, and the
                        // adapter never changes checkedList itself.
                        if(LocalMediaLoader.getInstance().checkedList.size() == maxNum){ //已达到最大可选数量
                            Utils.toast(mContext, "\u5df2\u7ecf\u9009\u4e2d"+ maxNum +"\u5f20\u56fe\u7247\u4e86");
                            return;
                        }
                        imageItem.isChecked = true;
                        pickerViewHolder.iv_checked.setImageResource(R.drawable.df_pic_select);
                    }
                    //回调选中或取消选中
                    mSelectListener.onImageSelect(imageItem, imageItem.isChecked, pickerViewHolder.getAdapterPosition(), false);
                }
            });
        } else if (getItemViewType(position) == VIDEO_TYPE) { //视频类型
            // Kept so refreshVideoList can reach this cell later.
            videoHolderList.add(pickerViewHolder);
            //已发布过视频、该视频已发布或已选中图片时，视频显示遮罩
            if (isVideoLoaded || imageItem.isLoaded || LocalMediaLoader.getInstance().checkedList.size() > 0){
                imageItem.isMaskShow = true;
            } else {
                imageItem.isMaskShow = false;
            }
            if(imageItem.isMaskShow){
                pickerViewHolder.view_mask.setVisibility(View.VISIBLE);
            } else {
                pickerViewHolder.view_mask.setVisibility(View.GONE);
            }
            pickerViewHolder.iv_checked.setVisibility(View.GONE);
            LoaderImageExpandUtil.displayImage(mContext, "file://" + imageItem.path, pickerViewHolder.iv_image, R.drawable.df_loading_bg);//加载图片的第一帧
            pickerViewHolder.ll_duration.setVisibility(View.VISIBLE);
            // Integer division truncates, so a duration of 65999 shows as 65 seconds.
            int duration = Integer.parseInt(imageItem.duration + "");
            int time = duration / 1000;
            pickerViewHolder.tv_duration.setText(TimeUtils.formateTimeNew(time)); //格式化视频时间

            pickerViewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same test as the mask, minus isLoaded, so a masked video normally
                    // ignores taps.
                    if (!isVideoLoaded && LocalMediaLoader.getInstance().checkedList.size() <= 0) {
                        // With minVideoTime 3, a 2999 duration gives 2 and is refused.
                        if(imageItem.duration / 1000 < minVideoTime){
                            Utils.toast(mContext, "\u89c6\u9891\u65f6\u957f\u5c0f\u4e8e" + (minVideoTime) + "\u79d2\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                            return;
                        }
                        if(imageItem.duration / 1000 > maxVideoTime){
                            Utils.toast(mContext, "\u89c6\u9891\u65f6\u957f\u5927\u4e8e" + (maxVideoTime / 60) + "\u5206\u949f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                        } else {
                            mSelectListener.commit(imageItem.path);//去发送
                        }
                        imageItem.isChecked = true;
                        imageItem.isMaskShow = true;
                    }
                }
            });
        }
    }

    /**
     * Sets one visibility on every collected video holder without rebinding; isMaskShow on the
     * items is left unchanged.
     */
    public void refreshVideoList(int visibility){
        for(PickerViewHolder holder : videoHolderList){
            holder.view_mask.setVisibility(visibility);
        }
    }

    /**
     * Keeps the caller's list reference and redraws everything.
     */
    public void refresh(List<DFImageItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows even when a footer was added.
        return datas != null ? footView == null ? datas.size() : datas.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This position exists only while the footer is counted in getItemCount.
        if (position == datas.size()) {
            return FOOTER_TYPE;
        } else if (datas.get(position).isVideo) {
            return VIDEO_TYPE;
        }
        return NORMAL_TYPE;
    }

    //刷新回调  图片click回调 被选中回调
    public interface OnImageSelectListener {
        void onImageSelect(DFImageItem item, boolean isSelect, int currSelectPosition, boolean isClick);

        void onItemClick(DFImageItem item, int currSelectPosition);

        void commit(String path);
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.mSelectListener = listener;
    }

    /**
     * Bounds are compared with duration / 1000, and the maximum is shown to the user divided by
     * 60.
     */
    public void setViedoTimeZone(int minVideoTime, int maxVideoTime){
        this.minVideoTime=minVideoTime;
        this.maxVideoTime=maxVideoTime;
    }

}
