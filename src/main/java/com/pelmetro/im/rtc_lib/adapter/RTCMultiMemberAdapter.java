/*
 * Shows call members in a RecyclerView grid, each as a square avatar tile of itemWidth by
 * itemWidth with the member's name and an optional cover. The list, column count and width are
 * passed to the constructor. The setters only store new values, so a rebind must be triggered
 * before they take effect. Each bind computes a RelativeLayout rule that keeps a short last row
 * centred.
 */
package com.pelmetro.im.rtc_lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.utils.RTCStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.utils.RoundedCornersTransformation;

import java.util.ArrayList;

public class RTCMultiMemberAdapter extends RecyclerView.Adapter<RTCMultiMemberAdapter.Holder> {

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params declared on the item's root in XML are not
        // applied.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rtc_multi_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.onBind(position);
    }

    int itemWidth;
    ArrayList<RTCMultiMember> list;
    int columCount;
    boolean isShowCover;
    public RTCMultiMemberAdapter(ArrayList<RTCMultiMember> list, int columCount, int itemWidth, boolean isShowCover) {
        IMUtilsLog.e("rtc","new  RTCMultiMemberAdapter===columCount======"+columCount+"=========itemWidth==="+itemWidth);
        this.list = list;
        this.columCount = columCount;
        this.itemWidth = itemWidth;
        this.isShowCover = isShowCover;
    }

    public void setColumCount(int columCount) {
        this.columCount = columCount;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null.
        return list.size();
    }
    class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
        public void onBind(int position) {
            ImageView ivAvatar = itemView.findViewById(R.id.iv_avatar);
            ImageView ivCover = itemView.findViewById(R.id.iv_cover);
            // The avatar and the cover get the same square size and the same alignment rule, so
            // the cover sits exactly over the avatar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            int rule = getRule(position,getItemCount());
            IMUtilsLog.e("rtc","onBind===position======"+position+
                    "=========itemWidth==="+itemWidth+"=========rule==="+rule);
            params.addRule(rule);
            ivAvatar.setLayoutParams(params);
            ivCover.setLayoutParams(params);
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(list.get(position).avatar)
                    .placeholder(RTC.getInstance().getRtcConfig().getDefaultAvatarResId())
                    .override(400, 400)
                    .transform(new RoundedCornersTransformation(itemView.getContext(), 0, 0, true))
                    .into(ivAvatar);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(RTCStringUtils.getMemberName(list.get(position)));

            // The cover shows only when covers are enabled and the member's state is not 1. Every
            // other bind hides it explicitly, which matters because holders are reused.
            if(isShowCover&&list.get(position).state!=1){
                ivCover.setVisibility(View.VISIBLE);
            }else{
                ivCover.setVisibility(View.GONE);
            }
        }

        /**
         * 获取布局规则(如果最后一排不够数量，那么最后的一个或者两个位置需要居中显示)
         */
        private int getRule(int position, int itemCount){
            // Tiles in a partly filled last row are aligned left or right within their cells so
            // that they meet in the middle beside the divider. For example, 5 items in 3 columns
            // give mod 2, so position 4 aligns left and position 3 aligns right. columCount must
            // be non-zero.
            int mod =  itemCount%columCount;
            // When the count divides evenly, mod is 0, no position reaches the count, and every
            // tile stays centred.
            if(position>=(getItemCount()-mod)){//表示是最后一排
                if(columCount==3&&mod==2){//1、如果一排3个，最后一排只有2个，那么正常需要位于屏幕的最中间，因为加中间的分割线会所以需要采用下面的方式处理一下
                    if(1==((getItemCount()-position))){//表示是最后一个，靠左对齐
                        return RelativeLayout.ALIGN_PARENT_LEFT;
                    }else if(2==(getItemCount()-position)){//表示是最后一排倒数第二个，靠右对齐
                        return RelativeLayout.ALIGN_PARENT_RIGHT;
                    }
                }else if(columCount==4&&(mod==3)){//2、如果一排4个，最后一排只有3个，那么正常需要位于屏幕的最中间，因为加中间的分割线会所以需要采用下面的方式处理一下
                    if(1==((getItemCount()-position))){//表示是最后一个，靠左对齐
                        return RelativeLayout.ALIGN_PARENT_LEFT;
                    }else if(3==(getItemCount()-position)){//表示是最后一排倒数第三个，靠右对齐
                        return RelativeLayout.ALIGN_PARENT_RIGHT;
                    }
                }else if(columCount==4&&(mod==2)){//3、如果一排4个，最后一排只有2个，那么正常需要位于屏幕的最中间，因为加中间的分割线会所以需要采用下面的方式处理一下
                    if(1==((getItemCount()-position))){//表示是最后一个，靠左对齐
                        return RelativeLayout.ALIGN_PARENT_LEFT;
                    }else if(2==(getItemCount()-position)){//表示是最后一排倒数第二个，靠右对齐
                        return RelativeLayout.ALIGN_PARENT_RIGHT;
                    }
                }
            }
            // Full rows, a lone last item and any column or remainder pair not listed above all
            // end up centred.
            return RelativeLayout.CENTER_HORIZONTAL;
        }
    }
}
