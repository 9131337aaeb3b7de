/*
 * Shows a list of Contacts grouped by letter, using pinyin_list as a per-row letter index that
 * must line up with the contact list. A row shows its letter header when it is the first row or
 * when its letter differs from the row above. Its divider line shows only when the next contact
 * has the same FirstLetter. Nicknames missing on a contact are filled in as rows are drawn, and
 * the SectionIndexer side maps a letter to the first row holding it.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class BlackCustomersListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<Contacts> blackContact;
    /**
     * Must have an entry for every contact position, in the same order as blackContact.
     */
    private List<Character> pinyin_list;

    public BlackCustomersListAdapter(Context context, List<Contacts> blackContact,
                                     List<Character> pinyin_list) {
        super();
        this.context = context;
        this.blackContact = blackContact;
        this.pinyin_list = pinyin_list;
    }

    @Override
    public int getCount() {
        return blackContact.size();
    }

    @Override
    public Object getItem(int position) {
        return blackContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zxchat_activity_black_item, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        Contacts contact = blackContact.get(position);
        if (IMStringUtils.isNullOrEmpty(contact.nickname)) {
            // Writes the nickname back onto the shared Contacts object, so it stays filled for
            // later uses.
            contact.nickname = NickNameUtil.getNickName(contact);
        }

        // Letters A, A, B give headers on rows 0 and 2 only.
        if (position == 0) {
            viewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
            viewHolder.tv_category_for_search.setText("" + String.valueOf(pinyin_list
                    .get(position)));
        } else {
            if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
                viewHolder.tv_category_for_search.setVisibility(View.GONE);
            } else {
                viewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
                viewHolder.tv_category_for_search.setText("" + String.valueOf(pinyin_list
                        .get(position)));
            }
        }
        // With FirstLetters A, A, B the line shows under row 0 only, because row 1 is followed by
        // B and row 2 is last.
        if (position == blackContact.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else if (blackContact.get(position).FirstLetter == blackContact
                .get(position + 1).FirstLetter) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.GONE);
        }

        viewHolder.black_nickname.setText(NickNameUtil.getNickName(contact));
        ImageUtils.showAvatar(context, contact.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), viewHolder.black_iv);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_category_for_search;
        TextView black_nickname;
        ImageView black_iv;
        View line;

        /**
         * Builds the holder only the first time a row view is seen and stores it in the tag, and
         * recycled views reuse it.
         */
        public static ViewHolder getHolder(View convertView) {
            if (convertView.getTag() != null) {
                return (ViewHolder) convertView.getTag();
            } else {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tv_category_for_search = (TextView) convertView
                        .findViewById(R.id.tv_category_for_search);
                viewHolder.black_iv = (ImageView) convertView.findViewById(R.id.black_iv);
                viewHolder.black_nickname = (TextView) convertView.findViewById(R.id.black_nickname);
                convertView.setTag(viewHolder);
                viewHolder.line = convertView.findViewById(R.id.line);
                return viewHolder;
            }
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The section index is taken as a character code, for example 66 for 'B', and the first
        // row with that letter is returned, or -1 if there is none.
        char alpha = (char) sectionIndex;
        if (pinyin_list.contains(alpha)) {
            return pinyin_list.indexOf(alpha);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always section 0, whatever the position.
        return 0;
    }

}
