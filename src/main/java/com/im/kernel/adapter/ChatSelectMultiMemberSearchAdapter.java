/*
 * Turns a map of search results, keyed by category title, into one RecyclerView list. The order
 * comes from keys: the fixed 通讯录 key first, then the title of each configured search external
 * type. getItemCount and getItem walk keys in that order. getItem writes the category key into the
 * returned contact's relationship field. onbind uses that field to place group headers and to
 * decide whether to add the department to the name.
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
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatSelectMultiMemberSearchAdapter extends RecyclerView.Adapter<ChatSelectMultiMemberSearchAdapter.ChatSelectMultiMemberSearchHolder> {

    private OnItemClickedListener listener;
    HashMap<String, ArrayList<Contacts>> results;
    private ArrayList<String> curMembers;
    /**
     * The order of this list sets the order of the groups. Map entries whose key is missing here
     * are never shown. A title listed twice would have its list counted and shown twice.
     */
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<Contacts> selectedContacts;

    public ChatSelectMultiMemberSearchAdapter(HashMap<String, ArrayList<Contacts>> results, ArrayList<String> curMembers, ArrayList<Contacts> selectedContacts, OnItemClickedListener listener, int selectContactsExternalTypeSize) {
        this.results = results;
        this.curMembers = curMembers;
        this.selectedContacts = selectedContacts;
        this.listener = listener;
        keys.add("通讯录");

            // Titles are read from the config once, at construction, so later config changes do
            // not reach this adapter.
            ArrayList<SearchContactsExternalType> searchContactsExternalTypes = ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes();
            for (int i = 0; i < searchContactsExternalTypes.size(); i++) {
                keys.add(searchContactsExternalTypes.get(i).title);
            }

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
        // Keys with no list add nothing. With 3 contact hits and 2 hits under one external title,
        // the count is 5.
        int count = 0;
        for (String key : keys) {
            ArrayList<Contacts> list = results.get(key);
            if (list != null) {
                count += list.size();
            }
        }
        return count;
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

            // getItem returns null only beyond the count, so positions RecyclerView passes here
            // find a contact.
            Contacts data = getItem( position);

            // relationship has just been set by getItem, so a header appears at the first row of
            // each category. The previous row is fetched the same way for the comparison.
            if (position == 0) {
                tv_head.setText(data.relationship);
                tv_head.setVisibility(View.VISIBLE);
            } else {
                Contacts data2 = getItem( position - 1);
                if (data.relationship.equals(data2.relationship)) {
                    tv_head.setVisibility(View.GONE);
                } else {
                    tv_head.setText(data.relationship);
                    tv_head.setVisibility(View.VISIBLE);
                }
            }

            line.setVisibility(View.VISIBLE);
            String name = NickNameUtil.getNickName(data);
            // The department is added only to rows from other categories when it is non-empty,
            // giving name-department. Rows under 通讯录 show the name alone.
            if("通讯录".equals(data.relationship) || IMStringUtils.isNullOrEmpty(data.department)){
                tv_menu_child.setText(name);

            }else{
                tv_menu_child.setText(name + "-" + data.department);
            }
            ImageUtils.showAvatar(iv_left_icon.getContext(), data.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
            iv_added.setVisibility(View.VISIBLE);
            if (contains(data)) {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
            } else {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
            }
            // Captures the flat position bound here. The listener must be non-null when a row is
            // tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(position);
                }
            });
        }

        private boolean contains(Contacts contacts){
            for(Contacts contacts1 : selectedContacts){
                if(contacts1.imusername.equals(contacts.imusername))
                    return true;
            }
            // curMembers must not be null here.
            return curMembers.contains(contacts.imusername);
        }
    }

    /**
     * Walks the lists in key order and subtracts earlier list sizes. With sizes 3 and 2, position
     * 4 skips the first list (count 3) and returns index 1 of the second.
     */
    public Contacts getItem(int position){
        int count = 0;
        for (String key : keys) {
            ArrayList<Contacts> list = results.get(key);
            if (list != null) {
                if (list.size() + count > position) {
                    Contacts contacts = list.get(position - count);
                    // Writes to the Contacts object stored in results itself, so the key stays on
                    // it after this call.
                    contacts.relationship = key;
                    return contacts;
                } else {
                    count = count + list.size();
                }
            }
        }
        return null;
    }


    public interface OnItemClickedListener{
        void onItemClicked(int position);
    }
}
