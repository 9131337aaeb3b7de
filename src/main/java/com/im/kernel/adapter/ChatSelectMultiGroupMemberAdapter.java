/*
 * Backs a ListView for picking groups from a list already sorted by first letter. Each row shows a
 * letter header where a new letter starts, a divider only before a row with the same letter, and a
 * check icon. The icon is marked when the group's imusername is in selectedMembers or in
 * curMembers. getPositionForSection lets a letter index jump to a row. All four lists are held by
 * reference, so each getView reads their current contents.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectMultiGroupMemberAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * getPositionForSection returns the index of a letter's first occurrence in this list as a row
     * position, so it is expected to line up with friends row by row.
     */
    private List<Character> en_list;
    private ArrayList<ContactsGroup> friends;
    /**
     * May be null; contains treats null as no current members.
     */
    private ArrayList<String> curMembers;
    private ArrayList<ContactsGroup> selectedMembers;

    /**
     * @param friends 包含联系人的有序列表
     */
    public ChatSelectMultiGroupMemberAdapter(ArrayList<ContactsGroup> friends, List<Character> en_list, ArrayList<String> curMembers, ArrayList<ContactsGroup> selectedMembers) {
        this.en_list = en_list;
        this.friends = friends;
        this.curMembers = curMembers;
        this.selectedMembers = selectedMembers;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New views are inflated once and their holder is kept in the tag. A recycled view reuses
        // that holder, and onBindData resets every visibility so no stale state carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zxchat_multimemberselect_item, parent, false);
            holder = new Holder();
            holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
            holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
            holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.onBindData(position);
        return convertView;
    }


    private class Holder {

        TextView tv_head;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        ImageView iv_added;
        View line;

        void onBindData(int position) {


            // A header appears on row 0 and wherever FirstLetter differs from the row above. For
            // letters A, A, B the headers show on rows 0 and 2.
            if (position == 0) {
                tv_head.setText(String.valueOf(friends.get(position).FirstLetter));
                tv_head.setVisibility(View.VISIBLE);
            } else {
                if (friends.get(position).FirstLetter == friends.get(position - 1).FirstLetter) {
                    tv_head.setVisibility(View.GONE);
                } else {
                    tv_head.setText(String.valueOf(friends.get(position).FirstLetter));
                    tv_head.setVisibility(View.VISIBLE);
                }
            }

            // The divider is hidden on the last row and before a letter change. For A, A, B only
            // row 0 shows it, so no line sits above a new header.
            if (position == friends.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                if (friends.get(position).FirstLetter == friends.get(position + 1).FirstLetter) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }

            ContactsGroup data = friends.get(position);
            String name = NickNameUtil.getNickName(data);
            tv_menu_child.setText(name);
            ImageUtils.showAvatar(iv_left_icon.getContext(), data.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
            iv_added.setVisibility(View.VISIBLE);
            // The selected icon also covers existing members, so current members always look
            // checked.
            if (contains(data)) {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
            } else {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
            }
        }

        /**
         * Entries are matched by imusername. The pending selection is checked first, then the
         * current-member names.
         */
        private boolean contains(Contacts contacts){
            for(ContactsGroup contacts1 : selectedMembers){
                if(contacts1.imusername.equals(contacts.imusername))
                    return true;
            }
            return curMembers != null && curMembers.contains(contacts.imusername);
        }
    }

    @Override
    public Object[] getSections() {
        // There are no section objects, so any section labels shown by the list come from this
        // empty array.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The section index is taken as a character code, so 66 looks up 'B'. The result is -1
        // when en_list lacks that letter.
        if (en_list.contains((char) sectionIndex)) {
            return en_list.indexOf((char) sectionIndex);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

}
