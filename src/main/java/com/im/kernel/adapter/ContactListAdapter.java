/*
 * Shows a contact list as a RecyclerView with one header row at adapter position 0, followed by
 * one row per entry of values, so every adapter position is one more than its list index.
 * onCreateViewHolder picks the holder from the view type that getItemViewType returns.
 * onBindViewHolder shifts the position down by one before calling bind, and getPositionForSection
 * shifts it back up. Rows are expected to arrive grouped by FirstLetter, because the letter
 * headings and divider lines compare each contact only with its neighbours.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.widget.AddressChatCustomerListHeader;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactBaseHolder> implements SectionIndexer {

    /**
     * Keeps the caller's list reference, so changes to that list appear once the caller notifies
     * the adapter.
     */
    public ContactListAdapter(List<Contacts> values) {
        this.values = values;
    }

    List<Contacts> values;

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @NonNull
    @Override
    public ContactBaseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType returns type 0 only for position 0, which gives the single header; every
        // other position gets an inflated contact row.
        if (viewType == 0) {
            AddressChatCustomerListHeader lv_headerview = new AddressChatCustomerListHeader(viewGroup.getContext());
            return new HeaderViewHolder(lv_headerview);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.zxchat_haoyou_child_item, viewGroup, false);
            return new ContactViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactBaseHolder holder, int position) {
        // Position 0 binds the header with index -1, which HeaderViewHolder ignores; position 3
        // binds the contact at list index 2.
        holder.bind(position - 1);
    }

    @Override
    public int getItemCount() {
        // The extra one counts the header, so an empty list still shows the header alone.
        return values.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is read as a character code. For letters A, A, B, passing 'B' finds list
        // index 2 and returns adapter position 3 after adding one for the header. A letter that no
        // contact has gives -1.
        char firstChar = (char) sectionIndex;
        List<Character> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            list.add(values.get(i).FirstLetter);
        }
        if (list.contains(firstChar)) {
            return list.indexOf(firstChar) + 1;
        } else {
            return -1;
        }
    }

    public class HeaderViewHolder extends ContactBaseHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {

        }
    }

    public class ContactViewHolder extends ContactBaseHolder {
        TextView tv_category_for_search;
        TextView tv_menu_child;
        TextView tv_department;
        ImageView iv_left_icon;
        View line;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_category_for_search = itemView.findViewById(R.id.tv_category_for_search);
            tv_menu_child = itemView.findViewById(R.id.tv_menu_child);
            tv_department = itemView.findViewById(R.id.tv_department);
            iv_left_icon = itemView.findViewById(R.id.iv_left_icon);
            line = itemView.findViewById(R.id.line);
        }

        public void bind(final int position) {
            Contacts contacts = values.get(position);
            // A letter heading is shown on the first contact and wherever the letter changes from
            // the previous row, and the star letter gets its own label text instead of the bare
            // character. Otherwise the heading is hidden, which also clears it on recycled rows.
            if (position == 0) {
                tv_category_for_search.setVisibility(View.VISIBLE);
                tv_category_for_search.setText(values.get(position).FirstLetter == '★' ? "★ 星标好友" : values.get(position).FirstLetter + "");
            } else if (values.get(position).FirstLetter != values.get(position - 1).FirstLetter) {
                tv_category_for_search.setVisibility(View.VISIBLE);
                tv_category_for_search.setText(values.get(position).FirstLetter == '★' ? "★ 星标好友" : values.get(position).FirstLetter + "");
            } else {
                tv_category_for_search.setVisibility(View.GONE);
            }

            // The divider appears only when the next contact shares this letter. For A, A, B the
            // first A shows it, the second A and the B hide it, and the last row always hides it.
            if (position != values.size() - 1) {
                if (values.get(position).FirstLetter == values.get(position + 1).FirstLetter) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            } else {
                line.setVisibility(View.GONE);
            }

            if (IMStringUtils.isNullOrEmpty(contacts.department)) {
                tv_department.setVisibility(View.GONE);
            } else {
                tv_department.setVisibility(View.VISIBLE);
                tv_department.setText(contacts.department);
            }
            tv_menu_child.setText(NickNameUtil.getNickName(contacts));
            ImageUtils.showAvatar(iv_left_icon.getContext(), contacts.avatar,
                    ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click looks the contact up again by the position captured at bind time,
                    // so it reads whatever entry sits at that index when tapped.
                    Contacts contacts1 = values.get(position);
                    ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(v.getContext(), contacts1.imusername);
                }
            });
        }
    }

    public abstract class ContactBaseHolder extends RecyclerView.ViewHolder {

        public ContactBaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }
}
