/*
 * Shows expression images in a list with a checkbox on each and lets the user pick up to PIC_NUM
 * of them. Each row's picture comes from its local file when one exists, otherwise from its URL,
 * and is loaded through Glide. Selection state lives in the caller's selectedList ("1" picked, "0"
 * not), which this adapter writes to directly. pics and PICS_NUM track the picked entities and
 * their count. Every checkbox tap reports the new count and list through
 * IExpressionSelectedMonitor. isComplete switches between checkbox mode and a mode where
 * checkboxes are hidden and position 0 shows an add icon.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.im.kernel.adapter.BaseListAdapter;
import com.im.camera.tools.CameraTools;
import com.im.core.entity.ExpressionEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMCustomExpressionAdapter extends BaseListAdapter<ExpressionEntity> {
    /**
     * Receives the count and the picked entities after every checkbox tap, including taps that the
     * limit rejects.
     */
    private IExpressionSelectedMonitor iExpressionSelectedMonitor;
    // 展示的所有图片的数据源
    private ArrayList<ExpressionEntity> images;
    // 用来装载选中的图片信息
    private ArrayList<ExpressionEntity> pics = new ArrayList<>();
    // 存放照片的状态,0为未选中，1为选中
    private List<String> selectedList;
    /**
     * Current number of picked items. Callers can seed it with setPICS_NUM to restore an earlier
     * selection, and each accepted tap moves it up or down by one.
     */
    private int PICS_NUM = 0;
    /**
     * Upper bound on picks. Once PICS_NUM reaches 10, tapping an unpicked item only shows a toast.
     */
    private int PIC_NUM = 10;
    private int PICS_NUM_FINAL;
    /**
     * True puts every position in checkbox mode; false hides the checkboxes and turns position 0
     * into the add tile.
     */
    private boolean isComplete;


    /**
     * selectedList must have at least as many entries as images, because getItemView and the tap
     * handler both index it by the same position.
     */
    public IMCustomExpressionAdapter(Context context, ArrayList<ExpressionEntity> images, ArrayList<String> selectedList, IExpressionSelectedMonitor iExpressionSelectedMonitor) {
        super(context, images);
        this.images = images;
        this.selectedList = selectedList;
        this.iExpressionSelectedMonitor = iExpressionSelectedMonitor;
    }

    public void setPICS_NUM(int PICS_NUM){
        this.PICS_NUM = PICS_NUM;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Empties the picked-entity list and redraws, but only when images is non-null; selectedList
     * and PICS_NUM are left as they are.
     */
    public void update(ArrayList<ExpressionEntity> mList) {
        if (null != images) {
            pics.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    protected View getItemView(View view, final int position) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.im_expression_pic_item, null);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
            holder.rl_image = (FrameLayout) view.findViewById(R.id.rl_image);
            // Sizes are computed only when a view is inflated, and recycled views keep them. On a
            // 1080 px wide screen where dip2px(mContext, 99) returns 297, the image side is (1080
            // - 297) / 4 = 195 px.
            FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) holder.iv_image.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            itemwidth = (screenWidth - IMUtils.dip2px(mContext, 99)) / 4;
            para.width = itemwidth;
            para.height = itemwidth;
            holder.iv_image.setLayoutParams(para);
            view.setTag(holder);
            // The surrounding frame takes a quarter of the width less 3 dp, e.g. (1080 - 9) / 4 =
            // 267 px when dip2px gives 9, so the image sits inside a larger cell.
            RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) holder.rl_image.getLayoutParams();
            para2.width = (screenWidth - IMUtils.dip2px(mContext, 3)) / 4;
            para2.height = (screenWidth - IMUtils.dip2px(mContext, 3)) / 4;
            holder.rl_image.setLayoutParams(para2);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ExpressionEntity info = images.get(position);
        // Prefer the local file, passed as a URI string, when imagepath is set and the file
        // exists; otherwise use imageurl.
        String path = info.imageurl;
        if(!IMStringUtils.isNullOrEmpty(info.imagepath)){
            File file = new File(info.imagepath);
            if (file.exists()) {
                path = ChatFileUtils.uriFromFile(file).toString();
            }
        }

        if (isComplete) {
            holder.iv_select.setVisibility(View.VISIBLE);
            setImage(holder.iv_image, path, R.drawable.zxchat_newicon_loadpic);
            // Index 0 of the skin's checkbox resources is the checked picture and index 1 the
            // unchecked one, both here and in the tap handler.
            if (selectedList.get(position).equals("1")) {
                holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
            } else {
                holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
            }
        } else {
            holder.iv_select.setVisibility(View.GONE);
            if (position == 0) {
                // Cancels any Glide load still aimed at this recycled view, so it cannot overwrite
                // the add icon after the icon is set.
                Glide.with(holder.iv_image.getContext()).clear(holder.iv_image);
                holder.iv_image.setImageResource(R.drawable.im_add_pic);
                holder.iv_image.setVisibility(View.VISIBLE);
                holder.tv_duration.setVisibility(View.GONE);
            } else {
                setImage(holder.iv_image, path, R.drawable.zxchat_newicon_loadpic);
                if (selectedList.get(position).equals("1")) {
                    holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
                } else {
                    holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
                }
            }
        }

        final ViewHolder finalHolder = holder;
        holder.tv_duration.setVisibility(View.GONE);

        // The listener captures this position. Each rebind replaces it, so a recycled view always
        // toggles the row it currently shows.
        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressionEntity image = images.get(position);
                // Unpicking always succeeds. Picking succeeds only while PICS_NUM is below
                // PIC_NUM: with 10 already picked, an eleventh tap shows the toast and changes
                // nothing.
                if (selectedList.get(position).equals("1")) {
                    selectedList.set(position, "0");
                    pics.remove(image);
                    finalHolder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
                    PICS_NUM--;

                } else if (PICS_NUM < PIC_NUM) {
                    selectedList.set(position, "1");
                    finalHolder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
                    PICS_NUM++;
                    pics.add(image);
                } else {
                    CameraTools.toast(mContext, "每次最多操作" + PIC_NUM + "个表情");
                }
                // Runs on every tap, so the monitor also sees the unchanged state after a rejected
                // pick.
                iExpressionSelectedMonitor.refreshBottomView(PICS_NUM, pics);
            }
        });

        return view;
    }
    int itemwidth;
    int screenWidth;

    /**
     * Loads the URL as a bitmap and shows placehold until it arrives.
     */
    private void setImage(final ImageView image, String url, int placehold) {
        Glide.with(image.getContext()).asBitmap().load(url).placeholder(placehold).into(image);
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView tv_duration;
        ImageView iv_select;
        FrameLayout rl_image;
    }

    /**
     * Implemented by the host screen to refresh its bottom view from the pick count and list.
     */
    public interface IExpressionSelectedMonitor {

        void refreshBottomView(int picsNum, ArrayList<ExpressionEntity> pics);

    }
}
