/*
 * Shows forward targets as expandable sections on top of BaseExpandableRecyclerViewAdapter: each
 * TransmitGroupBean in the list is a header row and its TransmitContact entries are its child
 * rows. Group headers show the section name and swap an up or down arrow when the base class
 * reports an expand state change. Child rows reuse the contact row layout and the flat adapter's
 * binding rules: a group default avatar when the section is named "群聊", a remarkname, nickname,
 * username fallback for the name, and a selection marker read from the caller's destination map
 * when multi-user forwarding is enabled. No click handling is defined here.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.widget.BaseExpandableRecyclerViewAdapter;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Map;

public class TransmitExpendAdapter extends BaseExpandableRecyclerViewAdapter<TransmitGroupBean,TransmitContact,TransmitExpendAdapter.GroupVH,TransmitExpendAdapter.ChildVH> {

    /**
     * The caller's list, kept by reference; group count and group items are read from it on each
     * call.
     */
    private ArrayList<TransmitGroupBean> mList;
    /**
     * Read-only lookup of selected targets, keyed by houseid, or by imusername when houseid is
     * empty.
     */
    private Map<String, TransmitContact> destination;

    public TransmitExpendAdapter(ArrayList<TransmitGroupBean> list,Map<String, TransmitContact> destination){
        this.mList=list;
        this.destination=destination;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public TransmitGroupBean getGroupItem(int i) {
        return mList.get(i);
    }

    @Override
    public GroupVH onCreateGroupViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_select_transmit_item, viewGroup, false);
        return new GroupVH(view);
    }

    @Override
    public void onBindGroupViewHolder(GroupVH groupVH, TransmitGroupBean groupItem, boolean isExpand) {
        // bind sets only the title; the arrow drawable is changed only in onExpandStatusChanged.
        groupVH.bind(groupItem,isExpand);
    }

    @Override
    public ChildVH onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zxchat_groupmemberadd_item_layout, viewGroup, false);
        return new ChildVH(view);
    }

    @Override
    public void onBindChildViewHolder(ChildVH childVH, TransmitGroupBean groupItem, TransmitContact item) {
        childVH.onBind(groupItem,item);
    }

    public class GroupVH extends BaseGroupViewHolder {

        private TextView tv_title;      //标题
        private View tv_arrow;          //箭头
        private  View line;

        GroupVH(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_arrow = itemView.findViewById(R.id.tv_arrow);
            line = itemView.findViewById(R.id.line);
            // Headers always show the divider, so it is set once when the holder is created
            // instead of on each bind.
            line.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {
            // Up arrow while expanding, down arrow while collapsing.
            tv_arrow.setBackgroundResource((isExpanding) ? R.drawable.zxchat_arrow_up:R.drawable.zxchat_arrow_down);
        }

        public void bind(TransmitGroupBean bean,boolean isExpanding){
            tv_title.setText(bean.getName());
        }
    }

    public class ChildVH extends RecyclerView.ViewHolder{
        TextView tv_head;
        ImageView iv_added;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        View line;

        ChildVH(@NonNull View itemView) {
            super(itemView);
            tv_head = itemView.findViewById(R.id.tv_head);
            iv_added = itemView.findViewById(R.id.iv_added);
            tv_menu_child = itemView.findViewById(R.id.tv_menu_child);
            iv_left_icon = itemView.findViewById(R.id.iv_left_icon);
            line = itemView.findViewById(R.id.line);
        }

        public void onBind(TransmitGroupBean groupItem, TransmitContact imContact){

            //隐藏头部标题
            tv_head.setVisibility(View.GONE);

            // The default avatar depends on the section, not the contact: only a section whose
            // name equals "群聊" uses the group default. Calling equals on the literal gives false
            // rather than failing when the name is null.
            if ("群聊".equals(groupItem.getName())) {
                ImageUtils.showAvatar(
                        itemView.getContext(),
                        imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
                        iv_left_icon);
            } else {
                ImageUtils.showAvatar(
                        itemView.getContext(),
                        imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
                        iv_left_icon);
            }

            // Same display-name fallback as the flat adapter: remarkname, then nickname, then
            // imusername passed through IMStringUtils.deleteMH.
            String name = "";
            if (!IMStringUtils.isNullOrEmpty(imContact.remarkname)) {
                name = imContact.remarkname;
            } else if (!IMStringUtils.isNullOrEmpty(imContact.nickname)) {
                name = imContact.nickname;
            } else {
                name = IMStringUtils.deleteMH(imContact.imusername);
            }
            tv_menu_child.setText(name);
            //选中
            String key = IMStringUtils.isNullOrEmpty(imContact.houseid) ? imContact.imusername : imContact.houseid;
            // The marker is hidden when multi-user forwarding is off; otherwise it shows the
            // selected or unselected image depending on whether key is in destination.
            if (ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                iv_added.setVisibility(View.VISIBLE);
                if (destination.containsKey(key)) {
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
                } else {
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
                }
            }else{
                iv_added.setVisibility(View.GONE);
            }

            line.setVisibility(View.VISIBLE);
        }
    }
}
