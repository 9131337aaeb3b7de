/*
 * Lets the user pick groups, friends or recent contacts and forwards a chat, a list of chats or a
 * shared house card to each pick. Three loaders read the three kinds of target on a pool (recents
 * after a server sync), and the UI thread then moves the results into the lists behind three
 * collapsible ListViews; typing in the keyword box filters those lists into a fourth list. Each
 * pick is kept in destination, keyed by houseid when present and by imusername otherwise, and is
 * mirrored in selectedList for the strip of chosen avatars. Confirming runs TransmitTask, which
 * sends to every destination, opens ChatActivity and finishes this screen.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsRecent;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleChat;
import com.im.core.entity.TemCustomerInfos;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.TransmitContactAdapter;
import com.im.kernel.adapter.TransmitSelectedAddAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements TextWatcher only to rerun the search as the keyword changes; beforeTextChanged and
 * afterTextChanged are left empty.
 */
public class ChatTransmitActivity extends BaseActivity implements TextWatcher {

    /**
     * Values for current, which records the section opened last so that the tv_ok handler knows
     * which section adapter to refresh.
     */
    public static final int CURRENT_GROUP = 1;
    public static final int CURRENT_CONTECT = 2;
    public static final int CURRENT_RECENT = 3;

    /**
     * The sending progress dialog. showProgressDialog makes a new one only when none is showing.
     */
    private Dialog mProcessDialog;
    private EditText et_keyword;
    private View rl_group_title, rl_contact_title, rl_recent_title;
    private View rl_cancel;
    private RecyclerView rv_selected;
    private View rl_selected;
    private TextView tv_ok;
    private TextView tv_group_arrow, tv_contact_arrow, tv_recent_arrow;
    private ScrollView sv_choose;
    private ListView ulv_group, ulv_contact, ulv_recent, lv_search;
    private TransmitSelectedAddAdapter selectedAddAdapter;

    private TransmitContactAdapter contactAdapter, groupsAdapter, tempoaryAdapter, searchAdapter;
    private ExecutorService executorService;
    /**
     * The message to forward when multiList is null. A house card replaces it with a chat built
     * from the card, and ChatActivity opens it after a send when returnChat is null.
     */
    IMChat chat;
    /**
     * When not null, every chat in it is sent to every destination and chat is not sent.
     */
    private ArrayList<IMChat> multiList;
    /**
     * The chat that ChatActivity opens after a successful send. For a house card, sendChat sets it
     * to the last chat it builds.
     */
    private IMChat returnChat;
    /**
     * Starts on the group section. recover is what opens the screen with all sections collapsed.
     */
    private int current = CURRENT_GROUP;
    private IMSharedHousecardEntity sharedHousecardEntity;
    /**
     * Chosen targets, keyed by houseid for groups and by imusername otherwise. A present key means
     * the target is chosen. All four adapters share this map, and TransmitTask sends to its
     * values.
     */
    Map<String, TransmitContact> destination = new HashMap<>();

    /**
     * Lists behind the four ListViews and the selected strip. groups, contacts and
     * tempoaryContacts are only appended to, once loading ends. search is rebuilt on every
     * keystroke.
     */
    private ArrayList<TransmitContact> contacts = new ArrayList<>(),
            tempoaryContacts = new ArrayList<>(),
            groups = new ArrayList<>(),
            search = new ArrayList<>(),
            selectedList = new ArrayList<>();
    /**
     * The loaders fill these on pool threads; the UI thread copies them into groups, contacts and
     * tempoaryContacts, so an adapter's list never changes while it draws.
     */
    private ArrayList<TransmitContact> loadedGroups = new ArrayList<>(),
            loadedContacts = new ArrayList<>(),
            loadedRecents = new ArrayList<>();

    /**
     * Extras are read before the views are built so that chat is known. recover needs the views
     * that initView finds, and initData starts loading last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_transmit);
        setTitle("选择联系人");
        setRight1("");

        chat = (IMChat) getIntent().getSerializableExtra("chat");
        returnChat = (IMChat) getIntent().getSerializableExtra("returnChat");
        sharedHousecardEntity = (IMSharedHousecardEntity) getIntent().getSerializableExtra("sharedHousecardEntity");

        // A house card overrides any chat passed in with one it builds itself.
        if (sharedHousecardEntity != null) {
            chat = sharedHousecardEntity.createChat();
        }
        // Unchecked cast; when the extra is absent, multiList stays null and the single chat path
        // is used.
        multiList = (ArrayList<IMChat>) getIntent().getSerializableExtra("multiList");

        initView();
        recover();
        initData();
    }

    /**
     * Each section title toggles. Tapping an open section collapses everything through recover,
     * and tapping a closed one opens it alone.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_group_title) {
            if (ulv_group.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showGroup();
            }
        } else if (v.getId() == R.id.rl_contact_title) {
            if (ulv_contact.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showFriends();
            }
        } else if (v.getId() == R.id.et_keyword) {
            showSearch();
        } else if (v.getId() == R.id.rl_recent_title) {
            if (ulv_recent.getVisibility() == View.VISIBLE) {
                recover();
            } else {
                showRecent();
            }
        } else if (v.getId() == R.id.tv_ok) {
            // Leaves search mode and goes back to the sections. It clears the keyword, which
            // empties search through onTextChanged, and refreshes the current section's adapter so
            // picks made while searching show there.
            baseLayout.header_bar.setVisibility(View.VISIBLE);
            updateKeyboardState(true);
            tv_ok.setVisibility(View.GONE);
            sv_choose.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
            et_keyword.setText("");
            switch (current) {
                case CURRENT_GROUP:
                    groupsAdapter.notifyDataSetChanged();
                    break;
                case CURRENT_CONTECT:
                    contactAdapter.notifyDataSetChanged();
                    break;
                case CURRENT_RECENT:
                    tempoaryAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.rl_cancel) {
            // Clearing the text fires onTextChanged with an empty string, which hides this button
            // and empties the search list.
            et_keyword.setText("");
        }
    }

    /**
     * The right header button acts only once something is chosen. It opens the plain confirm
     * dialog, or the card preview when forwarding a house card.
     */
    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        if (destination.size() > 0) {
            if (sharedHousecardEntity == null) {
                showConfirmDialog();
            } else {
                showSharedHouseDialog(sharedHousecardEntity);
            }
        }
    }

    /**
     * Any non-empty text reruns the full search. Empty text also comes from the setText("") calls
     * in recover and elsewhere, and it clears the results. initView creates searchAdapter before
     * onCreate calls recover, so the adapter exists when this branch first runs.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!IMStringUtils.isNullOrEmpty(s.toString())) {
            rl_cancel.setVisibility(View.VISIBLE);
            doSearch(s.toString());
        } else {
            search.clear();
            searchAdapter.notifyDataSetChanged();
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Finds every view, wires the click and text listeners, and builds the five adapters. It must
     * run before recover or initData, since both use these fields.
     */
    private void initView() {
        et_keyword = findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);
        et_keyword.addTextChangedListener(this);
        rl_cancel = findViewById(R.id.rl_cancel);

        rl_group_title = findViewById(R.id.rl_group_title);
        rl_contact_title = findViewById(R.id.rl_contact_title);
        rl_recent_title = findViewById(R.id.rl_recent_title);
        rl_selected = findViewById(R.id.rl_selected);
        rv_selected = findViewById(R.id.rv_selected);
        tv_ok = findViewById(R.id.tv_ok);
        tv_group_arrow = findViewById(R.id.tv_group_arrow);
        tv_contact_arrow = findViewById(R.id.tv_contact_arrow);
        tv_recent_arrow = findViewById(R.id.tv_recent_arrow);

        sv_choose = findViewById(R.id.sv_choose);
        ulv_group = findViewById(R.id.ulv_group);
        ulv_contact = findViewById(R.id.ulv_contact);
        ulv_recent = findViewById(R.id.ulv_recent);
        lv_search = findViewById(R.id.lv_search);

        rl_group_title.setOnClickListener(this);
        rl_contact_title.setOnClickListener(this);
        rl_recent_title.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);

        tv_ok.setOnClickListener(this);

        // All four list adapters share destination, so a pick made in one list shows as chosen in
        // the others. Each adapter gets its own backing list and a distinct int.
        searchAdapter = new TransmitContactAdapter(this, 4, search, destination);
        contactAdapter = new TransmitContactAdapter(this, 2, contacts, destination);
        tempoaryAdapter = new TransmitContactAdapter(this, 3, tempoaryContacts, destination);
        groupsAdapter = new TransmitContactAdapter(this, 1, groups, destination);

        lv_search.setAdapter(searchAdapter);
        ulv_group.setAdapter(groupsAdapter);
        ulv_contact.setAdapter(contactAdapter);
        ulv_recent.setAdapter(tempoaryAdapter);

        // The search list uses OnSearchItemClick, which leaves search mode after toggling. The
        // three section lists use the plain toggle.
        lv_search.setOnItemClickListener(new OnSearchItemClick(search, searchAdapter));
        ulv_contact.setOnItemClickListener(new OnItemClick(contacts, contactAdapter));
        ulv_recent.setOnItemClickListener(new OnItemClick(tempoaryContacts, tempoaryAdapter));
        ulv_group.setOnItemClickListener(new OnItemClick(groups, groupsAdapter));

        // Tapping an avatar in the selected strip removes that pick. The key is worked out the
        // same way as in OnItemClick. For example, a group with houseid g1 is removed under g1,
        // even if its imusername is set.
        selectedAddAdapter = new TransmitSelectedAddAdapter(selectedList, new TransmitSelectedAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                String tousername;
                if (!IMStringUtils.isNullOrEmpty(selectedList.get(position).houseid)) {
                    tousername = selectedList.get(position).houseid;
                } else {
                    tousername = selectedList.get(position).imusername;
                }

                // Removes the object stored in destination, which is the same object that was
                // added to selectedList, so the two collections stay in step.
                selectedList.remove(destination.get(tousername));
                if (destination.containsKey(tousername)) {
                    destination.remove(tousername);
                }
                // All three section adapters are refreshed, because the removed target may sit in
                // any of them.
                contactAdapter.notifyDataSetChanged();
                tempoaryAdapter.notifyDataSetChanged();
                groupsAdapter.notifyDataSetChanged();
                selectedAddAdapter.notifyDataSetChanged();
                // The header label carries the count. With two targets left it reads 确定(2); with
                // none it is blank and the strip is hidden.
                if (destination.size() > 0) {
                    setRight1("确定(" + destination.size() + ")");
                    rl_selected.setVisibility(View.VISIBLE);
                } else {
                    setRight1("");
                    rl_selected.setVisibility(View.GONE);
                }
            }
        });
        rv_selected.setAdapter(selectedAddAdapter);

    }

    /**
     * Uses a local pool instead of the executorService field, which doSearch shuts down and
     * replaces. Each loader returns the adapter of the list it filled, so the UI step can notify
     * that adapter.
     */
    private void initData() {
        final ExecutorService executorService = Executors.newFixedThreadPool(3);
        final List<Callable<TransmitContactAdapter>> tasks = new ArrayList<>();
        tasks.add(getGroups());
        tasks.add(getFriends());
        tasks.add(getRecents());

        // The recents loader calls the server, so the wait runs on a thread of its own, not the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // invokeAll returns only after all three loaders finish. The lists are then
                    // copied and the adapters notified on the UI thread. get() rethrows a loader's
                    // exception, which the catch takes, and the remaining adapters in the loop are
                    // then not notified.
                    final List<Future<TransmitContactAdapter>> results = executorService.invokeAll(tasks);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lists are only appended to. This holds because initData runs
                            // once, from onCreate.
                            groups.addAll(loadedGroups);
                            contacts.addAll(loadedContacts);
                            tempoaryContacts.addAll(loadedRecents);
                            try {
                                for (Future<TransmitContactAdapter> result : results) {
                                    if (result.isDone()) {
                                        result.get().notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Lets the pool threads end. By now invokeAll has finished every task, or has
                // cancelled the unfinished ones if it was interrupted.
                executorService.shutdown();
            }
        }.start();
    }

    /**
     * recover first collapses every section and resets all arrows, so only this section ends open,
     * with its arrow pointing up. showFriends and showRecent follow the same pattern.
     */
    private void showGroup() {
        current = CURRENT_GROUP;
        recover();
        ulv_group.setVisibility(View.VISIBLE);
        tv_group_arrow.setBackgroundResource(R.drawable.zxchat_arrow_up);
    }

    private void showFriends() {
        current = CURRENT_CONTECT;
        recover();
        ulv_contact.setVisibility(View.VISIBLE);
        tv_contact_arrow.setBackgroundResource(R.drawable.zxchat_arrow_up);
    }

    private void showRecent() {
        current = CURRENT_RECENT;
        recover();
        ulv_recent.setVisibility(View.VISIBLE);
        tv_recent_arrow.setBackgroundResource(R.drawable.zxchat_arrow_up);
    }

    /**
     * Swaps the section scroll view for the search list when the keyword box is tapped. The
     * sections keep their open or closed state underneath.
     */
    private void showSearch() {
        sv_choose.setVisibility(View.GONE);
        lv_search.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to its base state: keyword cleared, keyboard hidden, search list hidden,
     * and all three sections collapsed with down arrows. Clearing the text also empties search
     * through onTextChanged.
     */
    private void recover() {
        et_keyword.setText("");

        // The keyboard call also gives the keyword box focus, so it holds focus even with the
        // keyboard hidden.
        updateKeyboardState(true);
        tv_ok.setVisibility(View.GONE);
        rl_cancel.setVisibility(View.GONE);
        lv_search.setVisibility(View.GONE);

        sv_choose.setVisibility(View.VISIBLE);
        ulv_contact.setVisibility(View.GONE);
        ulv_recent.setVisibility(View.GONE);
        ulv_group.setVisibility(View.GONE);
        tv_group_arrow.setBackgroundResource(R.drawable.zxchat_arrow_down);
        tv_contact_arrow.setBackgroundResource(R.drawable.zxchat_arrow_down);
        tv_recent_arrow.setBackgroundResource(R.drawable.zxchat_arrow_down);
    }

    /**
     * Does nothing while a dialog is showing, so repeated calls keep a single dialog. An empty msg
     * uses the plain dialog form. Once the activity is finishing, no new dialog is made and
     * mProcessDialog keeps its old value.
     */
    private void showProgressDialog(String msg) {
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(msg)) {
                if (!isFinishing()) mProcessDialog = IMUtils.showProcessDialog(mContext, msg);
            } else {
                if (!isFinishing()) mProcessDialog = IMUtils.showProcessDialog(mContext);
            }
            if (mProcessDialog != null) mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed. Both TransmitTask outcomes call
     * it before the toast.
     */
    private void cancelProgressDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    /**
     * Holds the activity only weakly, so a running send does not keep a closed screen alive. If
     * the activity is gone, doInBackground returns false and onPostExecute does nothing. A failed
     * send also returns false, and then the dialog is closed and the user is told.
     */
    private static class TransmitTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Read again in every callback, because the activity can be collected between them.
         */
        WeakReference<ChatTransmitActivity> reference;

        TransmitTask(ChatTransmitActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatTransmitActivity activity = reference.get();
            if (activity != null) {
                activity.showProgressDialog("正在发送");
            }

        }

        /**
         * With one chat, a single clone serves every destination, and an exception stops the
         * destinations still left. With multiList, each chat gets its own clone and its own try,
         * so the next chats are still sent after a failure, though the result becomes false. Two
         * chats and three targets make six sends.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            ChatTransmitActivity activity = reference.get();
            if (activity != null) {
                boolean sent = true;
                if (activity.multiList == null) {
                    try {
                        IMChat chatSend = activity.chat.clone();

                        for (String tousername : activity.destination.keySet()) {
                            sendChat(activity, chatSend, activity.destination.get(tousername));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sent = false;
                    }
                } else {
                    for (IMChat chat : activity.multiList) {
                        try {
                            IMChat chatSend = chat.clone();

                            for (String tousername : activity.destination.keySet()) {
                                sendChat(activity, chatSend, activity.destination.get(tousername));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sent = false;
                        }
                    }
                }
                return sent;
            } else {
                return false;
            }
        }

        /**
         * Readdresses chatSend in place for one target, so each destination overwrites the fields
         * set for the one before. With no houseid, the target is a one-to-one chat and the group
         * fields are blanked; with a houseid, groupid and grouptitle come from the contact. The
         * command matched to the chat builds the outgoing message and its user_key.
         */
        private void sendChat(Context context, IMChat chatSend, TransmitContact transmitContact) {
            Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(chatSend);
            IMChat chat;
            if (IMStringUtils.isNullOrEmpty(transmitContact.houseid)) {
                chatSend.sendto = transmitContact.imusername;
                chatSend.form = ChatInit.getImusername();
                chatSend.groupid = "";
                chatSend.grouptitle = "";

                chatSend.tousername = chatSend.sendto;
                // The same getChatTransmit call appears in both branches; only the second argument
                // differs, "0" here and "1" in the houseid branch.
                chat = commandEntityByCommand.getChatTransmit(chatSend, "0");
                chat.user_key = commandEntityByCommand.getUserkey(chat);
            } else {
                chatSend.sendto = transmitContact.houseid;
                chatSend.groupid = transmitContact.houseid;
                chatSend.grouptitle = transmitContact.nickname;
                chatSend.form = ChatInit.getImusername();
                chatSend.tousername = chatSend.sendto;

                chat = commandEntityByCommand.getChatTransmit(chatSend, "1");
                chat.user_key = commandEntityByCommand.getUserkey(chat);
            }

            // For a house card, returnChat ends as the chat built for the last destination, and
            // that is the one ChatActivity opens.
            ChatTransmitActivity activity = reference.get();
            if (activity != null && activity.sharedHousecardEntity != null) {
                activity.returnChat = chat;
            }
            // The message is written to the local database before it goes out on the socket. The
            // command decides whether it enters the chat list table and the message table.
            new MessageDbManager(context).insertToIM(chat,
                    commandEntityByCommand.isInsertChatListTable(chat),
                    commandEntityByCommand.isInsertMessage(chat));
            ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(new SimpleChat(chat).mapFromChat()));
            // Registers this task on the event bus under chatsend and the message key.
            ChatManager.getInstance().geteBus().register(this, "chatsend", chat.messagekey);

        }

        /**
         * Both chatsend methods have empty bodies, so nothing in this task changes when they are
         * called.
         */
        public void chatsendStart(String messagekey) {

        }

        public void chatsendEnd(String messagekey) {

        }

        /**
         * On success, opens ChatActivity with returnChat if set, else with chat. For a one-to-one
         * chat sent by the current user, form is swapped for tousername. For example, a chat from
         * me to bob gets form bob, so the opened chat has the other party in form.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ChatTransmitActivity activity = reference.get();
                if (activity != null) {
                    activity.cancelProgressDialog();
                    activity.toast("发送成功");
                    Intent intent = new Intent(activity, ChatActivity.class);
                    if (activity.returnChat == null) {
                        if (!Tools.isGroupChat(activity.chat) && ChatInit.getImusername().equals(activity.chat.form)) {
                            activity.chat.form = activity.chat.tousername;
                        }
                        intent.putExtra("chat", activity.chat);
                    } else {
                        if (!Tools.isGroupChat(activity.returnChat) && ChatInit.getImusername().equals(activity.returnChat.form)) {
                            activity.returnChat.form = activity.returnChat.tousername;
                        }
                        intent.putExtra("chat", activity.returnChat);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                // The screen stays open and destination is kept, so the user can confirm again.
                ChatTransmitActivity activity = reference.get();
                if (activity != null) {
                    activity.cancelProgressDialog();
                    activity.toast("发送失败");
                }
            }
        }
    }

    /**
     * The left button cancels. When multi-select is off, the one pick made by the tap is dropped
     * so the next tap starts fresh. The right button closes the dialog and starts the send.
     */
    private void showConfirmDialog() {
        ChatCustomDialog dialog = new ChatCustomDialog(mContext, "",
                "确定发送给所选联系人？", "取消", "确认");
        dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                if (!ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()) {
                    destination.clear();
                    selectedList.clear();
                    selectedAddAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                dialog.dismiss();
                new TransmitTask(ChatTransmitActivity.this).execute();
            }
        });
        dialog.show();
    }

    /**
     * Previews the card's logo, title, description and app name, and names one target: the first
     * key in the HashMap's iteration order, which is unspecified. The name falls back to the
     * imusername passed through deleteMH when the nickname is empty.
     */
    private void showSharedHouseDialog(IMSharedHousecardEntity entity) {
        View view = LayoutInflater.from(this).inflate(R.layout.im_shared_house_dialog_content, null);
        ImageUtils.displayImage(this, entity.logoUrl, (ImageView) view.findViewById(R.id.iv_houselogo), R.drawable.zxchat_chat_default_link_logo);
        ((TextView) view.findViewById(R.id.tv_housetitle)).setText(entity.houseTitle);
        ((TextView) view.findViewById(R.id.tv_housedes)).setText(entity.houseDescription);
        ((TextView) view.findViewById(R.id.tv_appname)).setText(entity.appName);
        Iterator<String> it = destination.keySet().iterator();
        String imusername;
        if (it.hasNext()) {
            imusername = it.next();
            TransmitContact contact = destination.get(imusername);
            String nickName = !IMStringUtils.isNullOrEmpty(contact.nickname) ? contact.nickname : IMStringUtils.deleteMH(contact.imusername);
            ((TextView) view.findViewById(R.id.tv_sendto)).setText("发送给：" + nickName);
        }

        // The positive button carries the 取消 label and clears every choice, including the header
        // count and strip. The negative button carries the 确定 label and starts the send.
        Dialog dialog = new SolvivoDialog.Builder(this)
                .setContentView(view)
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
//点击取消按钮
                                destination.clear();
                                selectedList.clear();
                                contactAdapter.notifyDataSetChanged();
                                tempoaryAdapter.notifyDataSetChanged();
                                groupsAdapter.notifyDataSetChanged();
                                selectedAddAdapter.notifyDataSetChanged();
                                setRight1("");
                                rl_selected.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确定按钮
                                dialog.dismiss();
                                new TransmitTask(ChatTransmitActivity.this).execute();
                            }
                        }
                )
                .create();
        // Touching outside does not close the dialog, so one of the two buttons must decide.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Toggles the tapped row in destination and selectedList, using the same key rule as the
     * selected strip. list is the list this ListView shows, so position indexes into it.
     */
    private class OnItemClick implements AdapterView.OnItemClickListener {

        ArrayList<TransmitContact> list;
        TransmitContactAdapter adapter;

        OnItemClick(ArrayList<TransmitContact> list, TransmitContactAdapter adapter) {
            this.list = list;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: tapping friend alice while she is not chosen adds her, and the count
            // becomes one. Tapping her again removes her.
            String tousername;
            if (!IMStringUtils.isNullOrEmpty(list.get(position).houseid)) {
                tousername = list.get(position).houseid;
            } else {
                tousername = list.get(position).imusername;
            }
            if (destination.containsKey(tousername)) {
                // Removes the stored object, not the tapped one, so selectedList stays in step
                // even when the tapped row is a different object with the same key.
                selectedList.remove(destination.get(tousername));
                destination.remove(tousername);
            } else {
                selectedList.add(list.get(position));
                destination.put(tousername, list.get(position));
            }
            // All section adapters are refreshed, since the same target can appear as chosen in
            // several lists.
            contactAdapter.notifyDataSetChanged();
            tempoaryAdapter.notifyDataSetChanged();
            groupsAdapter.notifyDataSetChanged();

            selectedAddAdapter.notifyDataSetChanged();
            //如果支持单选多选
            if (ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()) {
                if (destination.size() > 0) {
                    setRight1("确定(" + destination.size() + ")");
                    rl_selected.setVisibility(View.VISIBLE);
                } else {
                    setRight1("");
                    rl_selected.setVisibility(View.GONE);
                }
            } else {
                if (sharedHousecardEntity == null) {
                    showConfirmDialog();
                } else {
                    showSharedHouseDialog(sharedHousecardEntity);
                }
            }
        }
    }

    /**
     * The search list's handler. super must run first: clearing the keyword empties search, the
     * list that position points into.
     */
    private class OnSearchItemClick extends OnItemClick {

        OnSearchItemClick(ArrayList<TransmitContact> list, TransmitContactAdapter adapter) {
            super(list, adapter);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            updateKeyboardState(true);
            sv_choose.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
            et_keyword.setText("");
        }
    }

    private void toast(String msg) {
        IMUtils.showToast(mContext, msg);
    }

    /**
     * Always gives the keyword box focus first. true hides the keyboard; false moves the caret to
     * the end and shows the keyboard. Returns early when the input service is missing.
     */
    private void updateKeyboardState(boolean isFinished) {
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        if (isFinished) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }

    }

    /**
     * Shuts down the pool left by the previous search, then makes a fresh one and runs the three
     * filters. invokeAll waits for all three, so search holds the full result when this returns.
     * Results are appended groups first, then friends, then recents. A failing filter is logged
     * and the results after it are skipped.
     */
    private void doSearch(final String key) {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        executorService = Executors.newFixedThreadPool(3);
        List<Callable<List<TransmitContact>>> tasks = new ArrayList<>();
        tasks.add(searchGroups(key));
        tasks.add(searchFriends(key));
        tasks.add(searchRecent(key));

        // Cleared before filling, so each keystroke shows only the matches for the current key.
        // For example, the key li matching group li group and friend lily gives two rows, the
        // group first.
        search.clear();
        try {
            List<Future<List<TransmitContact>>> results = executorService.invokeAll(tasks);
            for (Future<List<TransmitContact>> result : results) {
                if (result.isDone()) {
                    List<TransmitContact> result1 = result.get();
                    if (result1.size() > 0) {
                        search.addAll(result1);
                        searchAdapter.notifyDataSetChanged();
                    }

                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executorService.shutdown();
    }

    /**
     * Groups match on nickname alone, which getGroups fills with the group name. contains is
     * case-sensitive.
     */
    private Callable<List<TransmitContact>> searchGroups(final String key) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> list = new ArrayList<>();
                for (TransmitContact contact : groups) {
                    if (contact.nickname.contains(key)) {
                        list.add(contact);
                    }
                }
                return list;

            }
        };
    }

    /**
     * A friend matches when the nickname, remarkname or imusername contains the key. The two names
     * are skipped when empty; imusername is always checked.
     */
    private Callable<List<TransmitContact>> searchFriends(final String key) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> list = new ArrayList<>();
                for (TransmitContact contact : contacts) {
                    if ((!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(key))
                            || (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(key))
                            || contact.imusername.contains(key)) {
                        list.add(contact);
                    }
                }
                return list;

            }
        };
    }

    /**
     * The same rule as searchFriends, applied to the recent list.
     */
    private Callable<List<TransmitContact>> searchRecent(final String key) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> list = new ArrayList<>();
                for (TransmitContact contact : tempoaryContacts) {
                    if ((!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(key))
                            || (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(key))
                            || contact.imusername.contains(key)) {
                        list.add(contact);
                    }
                }
                return list;

            }
        };
    }

    /**
     * Maps each stored group to a row keyed by houseid, so a pick from this list takes the group
     * branch of sendChat. imusername is not set here.
     */
    private Callable<TransmitContactAdapter> getGroups() {
        return new Callable<TransmitContactAdapter>() {
            @Override
            public TransmitContactAdapter call() throws Exception {
                ContactsDbManager dbControl = new ContactsDbManager(
                        ChatTransmitActivity.this);
                List<GroupInfo> groupsTem = dbControl.queryGroupsList();
                // Cleared before filling, so the load list holds only this query's rows.
                loadedGroups.clear();
                for (GroupInfo group : groupsTem) {
                    TransmitContact contact = new TransmitContact();
                    contact.houseid = group.groupid;
                    contact.nickname = group.groupname;
                    contact.logourl = group.pic;
                    contact.searchType = "群聊";
                    loadedGroups.add(contact);
                }
                return groupsAdapter;
            }
        };
    }

    /**
     * Rows keep the order given by sortGroupItem. houseid is not set, so picks from this list are
     * sent one to one.
     */
    private Callable<TransmitContactAdapter> getFriends() {
        return new Callable<TransmitContactAdapter>() {

            @Override
            public TransmitContactAdapter call() throws Exception {
                ContactsDbManager dbControl = new ContactsDbManager(
                        ChatTransmitActivity.this);
                List<Contacts> friansList = dbControl.queryListFriendInfos();
                IMUtils.sortGroupItem(friansList);
                loadedContacts.clear();
                for (Contacts friend : friansList) {
                    TransmitContact contact = new TransmitContact();
                    contact.imusername = friend.imusername;
                    contact.nickname = friend.nickname;
                    contact.remarkname = friend.remarkname;
                    contact.logourl = friend.avatar;
                    contact.searchType = "通讯录";
                    loadedContacts.add(contact);
                }
                return contactAdapter;
            }
        };
    }

    /**
     * Tries to sync recent contacts from the server first. A ret_code of 1 with data counts as
     * success: each entry is written to the database and its imusername collected for
     * SynchContactsInfoManager. Any exception is logged and the local list is still shown.
     */
    private Callable<TransmitContactAdapter> getRecents() {
        return new Callable<TransmitContactAdapter>() {
            @Override
            public TransmitContactAdapter call() {
                ContactsDbManager dbControl = new ContactsDbManager(ChatTransmitActivity.this);
                try {
                    //同步最近联系人列表
                    TemCustomerInfos temCustomer = ChatHttpApi.getTemCustomer();
                    if (temCustomer != null && temCustomer.ret_code == 1 && temCustomer.data != null) {
                        ArrayList<String> imusernames = new ArrayList<>();
                        for (TemCustomerInfos.dataBeam data : temCustomer.data) {
                            ContactsRecent recent = ContactsRecent.fromTemCustomer(data);
                            dbControl.synchRecentContacts(recent);
                            imusernames.add(recent.imusername);
                        }
                        SynchContactsInfoManager.getInstance().synch(imusernames);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the sync succeeded or failed, so a failed sync still shows the
                    // stored recents. The order is reversed: a query that returns A, B, C shows C,
                    // B, A.
                    List<ContactsRecent> recentList = dbControl.queryListRecentInfos();
                    Collections.reverse(recentList);
                    loadedRecents.clear();
                    for (ContactsRecent recent : recentList) {
                        TransmitContact contact = new TransmitContact();
                        contact.imusername = recent.imusername;
                        contact.nickname = recent.nickname;
                        contact.remarkname = recent.remarkname;
                        contact.logourl = recent.avatar;
                        contact.searchType = "最近联系人";
                        loadedRecents.add(contact);
                    }
                }
                return tempoaryAdapter;
            }
        };
    }

}
