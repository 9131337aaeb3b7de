/*
 * Lists recent single and group chats as forwarding targets. getData reads the chat list from the
 * message database and turns it into contacts with pinned chats first; the caller then hands that
 * list to showData, which refills the list the adapter already holds. Row clicks and the
 * create-new-chat row are forwarded to the IMTransmitInterface, and as an Observer the view
 * refreshes a single row when a state-change notice names its user.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.IMChat;
import com.im.core.manager.database.MessageDbManager;
import com.im.kernel.adapter.TransmitContactRVAdapter;
import com.im.kernel.entity.TransmitContact;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * @功能描述 最近聊天View
 */
public class IMTransmitRecentView extends LinearLayout implements Observer {

    /**
     * The same list object is given to the adapter, so it must be changed in place rather than
     * reassigned.
     */
    private ArrayList<TransmitContact> tempoaryContacts = new ArrayList<>();
    private TransmitContactRVAdapter tempoaryAdapter;
    private IMTransmitInterface imTransmitInterface;
    private View rl_create;
    private RecyclerView rv_recent;

    public IMTransmitRecentView(Context context, IMTransmitInterface imTransmitInterface, Map<String, TransmitContact> selectContacts) {
        super(context);
        this.imTransmitInterface = imTransmitInterface;
        init(selectContacts);
    }

    private void init(Map<String, TransmitContact> selectContacts) {
        LayoutInflater.from(getContext()).inflate(R.layout.im_transmit_recent, this);
        rl_create = findViewById(R.id.rl_create);
        rv_recent = findViewById(R.id.rv_recent);
        // selectContacts is passed straight to the adapter, so the selection map is shared with
        // the caller that owns it.
        tempoaryAdapter = new TransmitContactRVAdapter(getContext(), 3, tempoaryContacts,
                selectContacts, new TransmitContactRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, int flag) {
                String imusername = tempoaryContacts.get(position).imusername;
                imTransmitInterface.onItemClicked(imusername, tempoaryContacts.get(position));
            }
        });
        rv_recent.setAdapter(tempoaryAdapter);
        rl_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                imTransmitInterface.creatNewChat();
            }
        });
    }

    public void showData(ArrayList<TransmitContact> contacts) {
        tempoaryContacts.clear();
        tempoaryContacts.addAll(contacts);
        tempoaryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list without touching the view; a null chat list yields an empty result, and
     * chat types other than single and group are skipped.
     */
    public ArrayList<TransmitContact> getData() {
        ArrayList<TransmitContact> result = new ArrayList<>();
        MessageDbManager dbManager = new MessageDbManager(getContext());
        ArrayList<IMChat> tempoaryData = dbManager.getChatList();
        if (tempoaryData != null) {
            ArrayList<TransmitContact> tempoaryList = new ArrayList<>();
            for (IMChat chat : tempoaryData) {
                if ("singlechat".equals(chat.chattype)
                        || "groupchat".equals(chat.chattype)) {
                    TransmitContact contact = new TransmitContact();
                    if ("singlechat".equals(chat.chattype)) {
                        contact.imusername = chat.form;
                        contact.nickname = chat.dbNickName;
                        contact.remarkname = chat.dbRemarkName;
                        contact.logourl = chat.dbAvatar;
                        contact.searchType = "最近聊天";
                        contact.isTop = chat.usersticky == 1;
                    } else if ("groupchat".equals(chat.chattype)) {
                        // Group entries get houseid from the group id and leave imusername
                        // unassigned; without groupInfo the stored title is used and the chat
                        // counts as unpinned.
                        contact.houseid = chat.groupid;
                        if (chat.groupInfo != null) {
                            contact.nickname = chat.groupInfo.groupname;
                            contact.logourl = chat.groupInfo.pic;
                            contact.isTop = chat.groupInfo.sticky == 1;
                        } else {
                            contact.nickname = chat.grouptitle;
                            contact.isTop = false;
                        }
                        contact.searchType = "最近聊天";
                    }
                    // 置顶的会话排在前面
                    if (contact.isTop) {
                        result.add(contact);
                    } else {
                        tempoaryList.add(contact);
                    }
                }
            }
            // Pinned contacts were added directly and the rest held back, so this appends the
            // unpinned ones after them, each group keeping database order: chats A (pinned), B, C
            // (pinned) come out as A, C, B.
            result.addAll(tempoaryList);
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object o) {
        // The notification argument is expected to be a HashMap of strings; only the "stateChange"
        // order is handled, and its "value" names the imusername whose row is redrawn.
        HashMap<String, String> hashMap = (HashMap<String, String>) o;
        String order = hashMap.get("order");
        if ("stateChange".equals(order)) {
            String key = hashMap.get("value");
            // Stops at the first match, so only one row refreshes; contacts without an imusername
            // are never matched.
            for (int i = 0; i < tempoaryContacts.size(); i++) {
                if (tempoaryContacts.get(i).imusername != null
                        && tempoaryContacts.get(i).imusername.equals(key)) {
                    tempoaryAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

}
