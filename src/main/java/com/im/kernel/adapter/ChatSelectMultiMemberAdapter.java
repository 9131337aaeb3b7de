/*
 * Backs a ListView for choosing contacts. Extra entries come first, followed by a letter-sorted
 * contact list, and adapter positions are split between them. Positions below the number of extras
 * map to extra types. Later positions are shifted down by that number to index friends. Extra rows
 * show a title and icon with no check mark. Contact rows get letter headers, dividers and a check
 * icon. getPositionForSection adds the same shift, so letter jumps land on contact rows.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.api.external.SelectContactsExternalType;
import com.im.core.entity.Contacts;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectMultiMemberAdapter extends BaseAdapter implements SectionIndexer {

    private List<Character> en_list;
    private ArrayList<Contacts> friends;
    private ArrayList<String> curMembers;
    private ArrayList<Contacts> selectedContacts;
    /**
     * These entries take the first positions, and their count is the shift between adapter
     * positions and friends indices.
     */
    private ArrayList<SelectContactsExternalType> selectContactsExternalTypes;

    /**
     * @param friends 包含联系人的有序列表
     */
    public ChatSelectMultiMemberAdapter(ArrayList<Contacts> friends, List<Character> en_list,ArrayList<SelectContactsExternalType> selectContactsExternalTypes, ArrayList<String> curMembers, ArrayList<Contacts> selectedContacts, int header_size) {
        this.en_list = en_list;
        this.friends = friends;
        this.selectContactsExternalTypes = selectContactsExternalTypes;
        this.curMembers = curMembers;
        this.selectedContacts = selectedContacts;
    }

    @Override
    public int getCount() {
        // With 2 extras and 10 contacts there are 12 rows.
        return friends.size() + selectContactsExternalTypes.size();
    }



    @Override
    public Object getItem(int position) {
        // Returns either a SelectContactsExternalType or a Contacts. With 2 extras, position 1
        // gives extras[1] and position 5 gives friends[3].
        if (selectContactsExternalTypes.size() > position) {
            return selectContactsExternalTypes.get(position);
        } else {
            return friends.get(position - selectContactsExternalTypes.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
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
        // Uses the same split as getItem, so onBindData gets an index into friends, not an adapter
        // position.
        if (selectContactsExternalTypes.size() > position) {
            holder.onBindExtra(position);
        } else {
            holder.onBindData(position - selectContactsExternalTypes.size());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (en_list.contains((char) sectionIndex)) {
            // Shifts the en_list index past the extras. With 2 extras and 'C' at index 4, the row
            // is 6.
            return en_list.indexOf((char) sectionIndex) + selectContactsExternalTypes.size();
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    private class Holder {

        TextView tv_head;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        ImageView iv_added;
        View line;

        /**
         * Extra rows never carry a letter header. Their icon comes from the entry's iconResId,
         * passed in the default-image slot with no avatar URL.
         */
        void onBindExtra(int position) {
            tv_head.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            tv_menu_child.setText(selectContactsExternalTypes.get(position).title);
            ImageUtils.showAvatar(iv_left_icon.getContext(), "", selectContactsExternalTypes.get(position).iconResId, iv_left_icon);
            // The check icon is hidden because extra entries take part in no selection.
            iv_added.setVisibility(View.GONE);
        }

        void onBindData(int position) {


            // The position here already excludes the extras, so row 0 is the first contact. It
            // always gets a header, even though extras sit above it.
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

            // Compares with the next contact only. For letters A, A, B the divider shows on
            // contact 0 only.
            if (position == friends.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                if (friends.get(position).FirstLetter == friends.get(position + 1).FirstLetter) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }

            Contacts data = friends.get(position);
            String name = NickNameUtil.getNickName(data);
            tv_menu_child.setText(name);
            ImageUtils.showAvatar(iv_left_icon.getContext(), data.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
            iv_added.setVisibility(View.VISIBLE);
            if (contains(data)) {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
            } else {
                iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
            }
        }


        /**
         * Entries are matched by imusername against the pending selection, then against
         * curMembers, which may be null.
         */
        private boolean contains(Contacts contacts){
            for(Contacts contacts1 : selectedContacts){
                if(contacts1.imusername.equals(contacts.imusername))
                    return true;
            }
            return curMembers != null && curMembers.contains(contacts.imusername);
        }
    }
}
