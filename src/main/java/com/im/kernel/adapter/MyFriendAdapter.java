/*
 * Adapter for the alphabetical friend list, with section headers and a fast-scroll lookup. Rows
 * are grouped by each contact's FirstLetter. A header appears above the first row of each letter
 * group, and '★' gets the starred-friends label. A divider appears only between rows of the same
 * group. The list must already be sorted by FirstLetter for headers and dividers to group
 * correctly.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.widget.MyTextView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class MyFriendAdapter extends BaseListAdapter<Contacts> implements SectionIndexer {

    Context context;
    /**
     * The same list reference that is passed to the superclass. Rows and their neighbours are read
     * from it by position.
     */
    List<Contacts> values;

    public MyFriendAdapter(Context context, List<Contacts> values) {
        super(context, values);

        this.context = context;
        this.values = values;

    }

    public class ContactViewHolder {
        ImageView iv_left_icon;
        TextView tv_department;
        TextView tv_category_for_search;
        TextView tv_menu_child;
        View line;
    }

    @Override
    protected View getItemView(View convertView, final int position) {

        Contacts mContact = values.get(position);
        ContactViewHolder holder = null;
        // A recycled view is reused only if its tag is a ContactViewHolder. Any other tag class
        // causes a fresh inflation.
        if (convertView == null || !ContactViewHolder.class.equals(convertView.getTag().getClass()))
        {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_haoyou_child_item, null);
            convertView.findViewById(R.id.ll_left_icon);
            holder.tv_category_for_search = (TextView) convertView.findViewById(R.id.tv_category_for_search);
            holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
            holder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
            holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
            holder.line = (View) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }


        // The first row always starts a group, so its header is always shown. Later rows compare
        // their letter with the previous row's. For example, letters A, A, B show headers on rows
        // 0 and 2.
        if (position == 0) {
            holder.tv_category_for_search.setVisibility(View.VISIBLE);
            holder.tv_category_for_search.setText(values.get(position).FirstLetter == '★' ? "★ 星标好友" : values.get(position).FirstLetter + "");
        } else {
            char Cur = values.get(position).FirstLetter;
            char Prev = values.get(position - 1).FirstLetter;
            if (Cur == Prev) {
                holder.tv_category_for_search.setVisibility(View.GONE);
            } else {
                holder.tv_category_for_search.setVisibility(View.VISIBLE);
                holder.tv_category_for_search.setText(values.get(position).FirstLetter == '★' ? "★ 星标好友" : values.get(position).FirstLetter + "");
            }

        }
        // The divider shows only when the next row has the same letter, so each group ends without
        // a line and the last row never has one. With A, A, B the line shows under row 0 only.
        if (position != values.size() - 1) {
            char Cur = values.get(position).FirstLetter;
            char Next = values.get(position + 1).FirstLetter;
            if (Cur == Next) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
        } else {
            holder.line.setVisibility(View.GONE);
        }


        // Visibility is set in both branches because the row may be recycled from a contact with a
        // different department state.
        if (IMStringUtils.isNullOrEmpty(mContact.department)) {
            holder.tv_department.setVisibility(View.GONE);
        } else {
            holder.tv_department.setVisibility(View.VISIBLE);
            holder.tv_department.setText(mContact.department);
        }
        holder.tv_menu_child.setText(NickNameUtil.getNickName(mContact));
        ImageUtils.showAvatar(context, mContact.avatar,
                ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.iv_left_icon);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is read as a character, so callers pass the letter's char code.
        char firstLetter = (char) sectionIndex;


        List list = new ArrayList();
        for (int i = 0; i < values.size(); i++) {
            list.add(values.get(i).FirstLetter);
        }
        // Finds the first row with that letter and returns its index plus one. A letter with no
        // rows gives -1. With letters A, A, B, the code for 'B' returns 2 + 1 = 3.
        if (list.contains(firstLetter)) {
            return list.indexOf(firstLetter) + 1;
        } else {
            return -1;
        }


    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public class ViewHolder {
        public ImageView iv_left_icon;
        public TextView tv_ttt;
        public TextView tv_category_for_search;
        public MyTextView tv_message;
        public TextView tv_new;
        public TextView tv_name;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_pic;
    }

}
