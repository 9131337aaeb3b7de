/*
 * Shows global search results in a RecyclerView with four row kinds, chosen by each result's
 * getViewType: 0 a section title, 1 a result entry, 2 a record title and 3 a "more" row. Each
 * holder looks up its views once, and bind then reads the SearchGlobalResult at its position from
 * the shared results list. Tapping an entry opens a chat or a deeper search page, depending on
 * getSearchType. Tapping a more row opens SearchGlobalActivity with the same search type and the
 * keyword. Search types the adapter does not handle itself go to the first matching
 * SearchContactsExternalType from the UI configs. Tapping a contact also records its name in a
 * per-user search history kept in shared preferences.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.manager.search.entities.CombinedChat;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.manager.search.result.SearchGroupForGroActResult;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.SearchGlobalActivity;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchGlobalAdapter extends RecyclerView.Adapter<SearchGlobalAdapter.SearchGlobalHolder> implements ChatConstants {
    /**
     * Kept by reference. Item count, view types and every bind read from it, so a caller that
     * changes it has to notify the adapter.
     */
    private ArrayList<SearchGlobalResult> results;

    public SearchGlobalAdapter(ArrayList<SearchGlobalResult> results) {
        this.results = results;
    }

    @Override
    public SearchGlobalHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // The view type returned by getItemViewType picks the holder class, and each holder
        // inflates its own layout.
        switch (i) {
            case 0:
                return new TitleHolder(layoutInflater);
            case 1:
                return new ContentHolder(layoutInflater);
            case 2:
                return new RecordTitleHolder(layoutInflater);
            case 3:
                return new MoreHolder(layoutInflater);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each result decides its own row kind, so titles, entries, record titles and more rows
        // can be mixed in any order within the list.
        return results.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(SearchGlobalHolder searchGlobalHolder, int position) {
        searchGlobalHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Common base for the four row holders, so onBindViewHolder can bind any of them with the
     * position alone.
     */
    abstract class SearchGlobalHolder extends RecyclerView.ViewHolder {

        SearchGlobalHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(final int position);

    }

    class TitleHolder extends SearchGlobalHolder {
        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find views in the inflated layout.
         */
        View line = itemView.findViewById(R.id.line);
        TextView tv_title = itemView.findViewById(R.id.tv_title);

        TitleHolder(LayoutInflater layoutInflater) {
            super(layoutInflater.inflate(R.layout.im_item_search_global_title, null));
        }

        @Override
        void bind(int position) {
            // The divider is hidden only on the very first row of the list; every later title row
            // shows it.
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            tv_title.setText(results.get(position).name());
        }
    }

    class ContentHolder extends SearchGlobalHolder {
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_time = itemView.findViewById(R.id.tv_time);
        TextView tv_content = itemView.findViewById(R.id.tv_content);
        ImageView iv_avatar = itemView.findViewById(R.id.iv_avatar);
        View line = itemView.findViewById(R.id.line);

        ContentHolder(LayoutInflater layoutInflater) {
            super(layoutInflater.inflate(R.layout.im_item_search_global_content, null));
        }

        @Override
        void bind(final int position) {
            int avatar;
            // Chooses the placeholder avatar. Type 2 uses the group default. Type 3 uses the group
            // default only when the combined chat is a group. All other types use the person
            // default. showAvatar receives this resource together with the result's avatar URL.
            switch (results.get(position).getSearchType()) {
                case 2:
                    avatar = ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId();
                    break;
                case 3:
                    avatar = ((CombinedChat) results.get(position).getData()).isGroup ? ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId() : ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId();
                    break;
                default:
                    avatar = ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId();
            }

            ImageUtils.showAvatar(iv_avatar.getContext(), results.get(position).avatarUrl(), avatar,
                    iv_avatar);
            tv_name.setText(results.get(position).name());
            // Only null hides the content line. An empty string leaves it visible with no text.
            if (results.get(position).content() == null) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(results.get(position).content());
                tv_content.setVisibility(View.VISIBLE);
            }

            // A null or empty time hides the time view.
            if (IMStringUtils.isNullOrEmpty(results.get(position).time())) {
                tv_time.setVisibility(View.GONE);
            } else {
                tv_time.setText(results.get(position).time());
                tv_time.setVisibility(View.VISIBLE);
            }

            // 下一个是更多时隐藏分割线
            if (results.size() - 1 > position && results.get(position + 1).getViewType() == 3) {
                // Reaching here means position is below the last index, so position + 1 is in
                // range. The last row skips the lookup and keeps its divider.
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // The listener captures the position given at bind time and fetches the result again
            // from the list when clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = results.get(position).getSearchType();
                    Context context = itemView.getContext();
                    switch (type) {
                        // 全局联系人
                        case 1:
                            // A contact click updates the search history before the chat is
                            // opened.
                            SearchGlobalResult resultContacts = results.get(position);
                            //点击结果之后添加记录
                            SharedPreferencesUtils sp = new SharedPreferencesUtils(context);
                            //取出记录,去重
                            String record = sp.PreferenceGetString(ChatInit.getImusername().replaceAll(":", "_") + "_searchrecord");
                            // The history key is the logged-in user name with ':' replaced by '_',
                            // plus a fixed suffix. The stored name is the nickname, or the
                            // processed imusername when the nickname is null or empty.
                            String name;
                            if (IMStringUtils.isNullOrEmpty(((Contacts) resultContacts.getData()).nickname)) {
                                name = IMStringUtils.deleteMH(((Contacts) resultContacts.getData()).imusername);
                            } else {
                                name = ((Contacts) resultContacts.getData()).nickname;
                            }
                            // Rebuilds the history as a comma-separated list with the new name
                            // first and any earlier copy of it left out. substring(1) then drops
                            // the leading comma. Example: stored "b,a,c" and name "a" build
                            // ",a,b,c", which is saved as "a,b,c".
                            StringBuilder ss = new StringBuilder(",");
                            ss.append(name);
                            // With no stored history the split is skipped, and the saved value is
                            // just the name.
                            if (!record.equals("")) {
                                String[] records = record.split(",");
                                for (int i = 0; i < records.length; i++) {
                                    if (IMStringUtils.isNullOrEmpty(records[i]) || !records[i].equals(name)) {
                                        ss.append(",");
                                        ss.append(records[i]);
                                    }
                                }
                            }
                            sp.PreferenceSetString(ChatInit.getImusername().replaceAll(":", "_")
                                    + "_searchrecord", ss.substring(1));
                            // The chat is opened with the contact's imusername under the extra key
                            // "form".
                            Intent i = new Intent(context, ChatActivity.class);
                            i.putExtra("form", ((Contacts) resultContacts.getData()).imusername);
                            context.startActivity(i);
                            break;
                        // 全局群组
                        case 2:
                            SearchGlobalResult resultGroup = results.get(position);
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("group_id", ((GroupInfo) resultGroup.getData()).groupid);
                            // Only results of type SearchGroupForGroActResult add the groupList
                            // origin marker. Other group results open the chat with only the group
                            // id.
                            if(resultGroup instanceof SearchGroupForGroActResult){
                                intent.putExtra("fromwhere", "groupList");
                            }
                            IMUtils.startActivityWithAnim(context, intent);
                            break;
                        // 相关聊天内容
                        case 3:
                            SearchGlobalResult resultCombinedChat = results.get(position);
                            // 当只有1条，跳转到相应的聊天界面。否则则跳转到二级页面.
                            CombinedChat combinedChat = (CombinedChat) resultCombinedChat.getData();
                            // A combined result that covers exactly one chat opens that chat
                            // directly. Any other count opens a second search page with search
                            // type 4, the CombinedChat itself and the keyword.
                            if (combinedChat.count == 1) {
                                Intent intentCombinedChat = new Intent(context, ChatActivity.class);
                                intentCombinedChat.putExtra("fromwhere", "searchGlobal");
                                intentCombinedChat.putExtra("chat", combinedChat.chat);
                                IMUtils.startActivityWithAnim(context, intentCombinedChat);
                            } else {
                                Intent intentGlobal = new Intent(context, SearchGlobalActivity.class);
                                intentGlobal.putExtra("searchType", 4);
                                intentGlobal.putExtra("combinedChat", (Serializable) resultCombinedChat.getData());
                                // 关键字
                                intentGlobal.putExtra("keyword", resultCombinedChat.getKeyword());
                                IMUtils.startActivityWithAnim(context, intentGlobal);
                            }
                            break;
                        // 相关的聊天内容
                        case 4:
                            SearchGlobalResult resultChat = results.get(position);
                            Intent intentChat = new Intent(context, ChatActivity.class);
                            intentChat.putExtra("fromwhere", "searchGlobal");
                            // The result's data is passed as the chat extra, so it has to be
                            // Serializable for this cast to succeed.
                            intentChat.putExtra("chat", (Serializable) resultChat.getData());
                            IMUtils.startActivityWithAnim(context, intentChat);
                            break;
                        // 外部跳转
                        default:
                            // Any other search type is matched against the configured external
                            // types. The first one whose searchType equals it opens the result,
                            // with the data cast to Contacts. If none matches, the click does
                            // nothing.
                            List<SearchContactsExternalType> types = ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes();
                            for (SearchContactsExternalType externalType : types) {
                                if (externalType.searchType == type) {
                                    externalType.startResultActivity(context, (Contacts) results.get(position).getData());
                                    break;
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    class RecordTitleHolder extends SearchGlobalHolder {
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        ImageView iv_avatar = itemView.findViewById(R.id.iv_avatar);

        RecordTitleHolder(LayoutInflater layoutInflater) {
            super(layoutInflater.inflate(R.layout.im_item_search_global_record_name, null));
        }

        @Override
        void bind(int position) {
            // Record titles always use the person placeholder avatar, whatever the search type.
            ImageUtils.showAvatar(iv_avatar.getContext(), results.get(position).avatarUrl(), ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
                    iv_avatar);
            tv_name.setText(results.get(position).name());
        }
    }

    class MoreHolder extends SearchGlobalHolder {
        TextView tv_title = itemView.findViewById(R.id.tv_title);

        MoreHolder(LayoutInflater layoutInflater) {
            super(layoutInflater.inflate(R.layout.im_item_search_global_more, null));
        }

        @Override
        void bind(final int position) {
            tv_title.setText(results.get(position).name());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int searchType = results.get(position).getSearchType();
                    // Types 1, 2 and 3 reopen SearchGlobalActivity with that same searchType and
                    // the keyword, so the new page can list the whole category.
                    switch (searchType) {
                        // 本地联系人
                        case 1:
                            Intent intentContacts = new Intent(itemView.getContext(), SearchGlobalActivity.class);
                            intentContacts.putExtra("searchType", 1);
                            intentContacts.putExtra("keyword", results.get(position).getKeyword());
                            IMUtils.startActivityWithAnim(itemView.getContext(), intentContacts);
                            break;
                        // 聊天群组
                        case 2:
                            Intent intentGroup = new Intent(itemView.getContext(), SearchGlobalActivity.class);
                            intentGroup.putExtra("searchType", 2);
                            intentGroup.putExtra("keyword", results.get(position).getKeyword());
                            IMUtils.startActivityWithAnim(itemView.getContext(), intentGroup);
                            break;
                        // 相关聊天内容
                        case 3:
                            Intent intentCombinedChat = new Intent(itemView.getContext(), SearchGlobalActivity.class);
                            intentCombinedChat.putExtra("searchType", 3);
                            intentCombinedChat.putExtra("keyword", results.get(position).getKeyword());
                            IMUtils.startActivityWithAnim(itemView.getContext(), intentCombinedChat);
                            break;
                        // 外部搜索类型
                        default:
                            // Other types go to the first configured external type with the same
                            // searchType, which starts its own more-results search with the
                            // keyword. If none matches, nothing happens.
                            List<SearchContactsExternalType> types = ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes();
                            for (SearchContactsExternalType externalType : types) {
                                if (externalType.searchType == searchType) {
                                    externalType.startMoreSearch(itemView.getContext(), results.get(position).getKeyword());
                                    break;
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

}
