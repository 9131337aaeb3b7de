/*
 * Shows group search results in a RecyclerView as a flat list with no letter headers. Each row
 * shows the nickname, the avatar and a check icon. The icon is marked when the group's imusername
 * is in selectedMembers or in curMembers. A tap passes the row's bound position to the listener.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatSelectMultiGroupMemberSearchAdapter extends RecyclerView.Adapter<ChatSelectMultiGroupMemberSearchAdapter.ChatSelectMultiMemberSearchHolder> {

    private OnItemClickedListener listener;
    /**
     * The caller's result list, held by reference. The item count and getItem read it directly.
     */
    ArrayList<ContactsGroup> results;
    private ArrayList<String> curMembers;
    private ArrayList<ContactsGroup> selectedMembers;

    public ChatSelectMultiGroupMemberSearchAdapter(ArrayList<ContactsGroup> results, ArrayList<String> curMembers, ArrayList<ContactsGroup> selectedMembers,  OnItemClickedListener listener) {
        this.results = results;
        this.curMembers = curMembers;
        this.selectedMembers = selectedMembers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChatSelectMultiMemberSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatSelectMultiMemberSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zxchat_multimemberselect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatSelectMultiMemberSearchHolder holder, int position) {
        holder.onbind(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class ChatSelectMultiMemberSearchHolder extends RecyclerView.ViewHolder {

        TextView tv_head;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        ImageView iv_added;
        View line;

        ChatSelectMultiMemberSearchHolder(@NonNull View itemView) {
            super(itemView);
            tv_head = itemView.findViewById(R.id.tv_head);
            tv_menu_child = itemView.findViewById(R.id.tv_menu_child);
            iv_left_icon = itemView.findViewById(R.id.iv_left_icon);
            iv_added = itemView.findViewById(R.id.iv_added);
            line = itemView.findViewById(R.id.line);
        }

        void onbind(final int position){
            ContactsGroup data = getItem(position);
            // Search results are not grouped by letter, so the header is always hidden and the
            // divider always shown.
            tv_head.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            String name = NickNameUtil.getNickName(data);
            tv_menu_child.setText(name);
            ImageUtils.showAvatar(iv_left_icon.getContext(), data.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
            iv_added.setVisibility(View.VISIBLE);
            if (contains(data)) {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
            } else {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
            }
            // Each bind sets a new listener that captures the bound position. The listener given
            // to the constructor must be non-null by the time a row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position);
                }
            });
        }

        private boolean contains(Contacts contacts){
            for(ContactsGroup contacts1 : selectedMembers){
                if(contacts1.imusername.equals(contacts.imusername))
                    return true;
            }
            // Unlike the list adapter, curMembers must not be null here.
            return curMembers.contains(contacts.imusername);
        }
    }

    /**
     * Returns the result at a RecyclerView position, and throws IndexOutOfBoundsException when the
     * position is outside results.
     */
    public ContactsGroup getItem(int position){
        return results.get(position);
    }


    public interface OnItemClickedListener{
        void onItemClicked(int position);
    }
}
