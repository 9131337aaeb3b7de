/*
 * Lets the user pick contacts or group chats and forwards a message, a list of messages, or a
 * shared house card to each of them. On the first resume, loaders on a thread pool read groups,
 * friends, recents (after a server refresh) and any configured extra contact sources. Each loader
 * adds a section to gs and alldata under gs's lock, and UIHandler then copies gs into the list the
 * adapter draws. Typing in the keyword field swaps in search results filtered from alldata. Taps
 * toggle entries in destination and selectedList, and confirming runs TransmitTask, which sends,
 * then opens a chat or returns a result.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.api.external.SelectContactsExternalType;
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
import com.im.kernel.adapter.TransmitContactRVAdapter;
import com.im.kernel.adapter.TransmitExpendAdapter;
import com.im.kernel.adapter.TransmitGroupBean;
import com.im.kernel.adapter.TransmitSelectedAddAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.BaseExpandableRecyclerViewAdapter;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.IMTransmitToSomeoneDialog;
import com.im.kernel.widget.SelectTransmitItemView;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements TextWatcher so every edit of the keyword field drives the search list; et_keyword and
 * rl_cancel also use this activity as their click listener, handled in onClick.
 */
public class ChatTransmitActivityNew extends BaseActivity implements TextWatcher {
    /**
     * Message forwarded when multiList is null. It is replaced by the house card's chat when one
     * is passed in, and after a send its form field decides whether a chat screen opens.
     */
    IMChat chat;
    /**
     * Chat opened after a successful send. It comes from the intent, and TransmitTask overwrites
     * it with the built message when a house card is being shared.
     */
    private IMChat returnChat;
    /**
     * When non-null, every chat in it is forwarded to every destination, and chat itself is not
     * sent.
     */
    private ArrayList<IMChat> multiList;
    /**
     * Also used as the message code that the loaders' waiting thread sends to UIHandler.
     */
    public static final int CURRENT_DATA = 1;
    public static final int CURRENT_SEARCH = 2;
    private RecyclerView lv_search;
    /**
     * Says which list lv_search shows: CURRENT_DATA is the grouped sections and CURRENT_SEARCH is
     * the search results. It decides whether the right header button cancels the search or
     * confirms the send.
     */
    private int current = CURRENT_DATA;
    private EditText et_keyword;
    private View rl_cancel;
    /**
     * Selected targets, keyed by group id for group chats and by IM user name otherwise, so a
     * person picked from two sections counts once. Its size is the count on the confirm button,
     * and TransmitTask sends to each of its values.
     */
    Map<String, TransmitContact> destination = new HashMap<>();
    private TransmitExpendAdapter adapter;
    private TransmitContactRVAdapter searchAdapter;
    /**
     * Rows shown by searchAdapter; each search rebuilds it from scratch, in the order groups,
     * friends, recents, then extra sections.
     */
    private ArrayList<TransmitContact> search = new ArrayList<>();
    /**
     * Pool of the latest search. Each keystroke replaces it, and onDestroy shuts it down; the
     * loaders use a separate pool of their own.
     */
    private ExecutorService executorService;
    /**
     * Holds the same contacts as destination's values, in tap order, and backs the strip of
     * selected chips; every toggle updates both collections together.
     */
    private ArrayList<TransmitContact> selectedList = new ArrayList<>();
    /**
     * Single progress dialog; showProgressDialog reuses it while it is showing, and
     * cancelProgressDialog closes it.
     */
    private Dialog mProcessDialog;
    /**
     * Extra contact sources from the UI config. Each one gets its own loader and its own section,
     * titled by its title field.
     */
    private ArrayList<SelectContactsExternalType> selectContactsExternalTypes = new ArrayList<>();
    private ArrayList<SelectTransmitItemView> selectTransmitExternalItemViews = new ArrayList<>();
    private TransmitSelectedAddAdapter selectedAddAdapter;
    /**
     * Chip strip for selectedList. rl_selected is visible only while at least one target is
     * selected in multi-select mode.
     */
    private RecyclerView rv_selected;
    private View rl_selected;
    UIHandler uiHandler;
    /**
     * True until the first onResume, so contacts load once per activity instance rather than on
     * every return to the screen.
     */
    private boolean datainit = true;
    
    /**
     * Sections in the order the loaders finish. The list also serves as the lock that guards
     * writes to it and to alldata, and the copy into shownGroups.
     */
    private ArrayList<TransmitGroupBean> gs = new ArrayList<>();
    /**
     * The adapter's copy of gs, taken on the UI thread, so the list never draws while a loader
     * adds to gs.
     */
    private ArrayList<TransmitGroupBean> shownGroups = new ArrayList<>();
    /**
     * Section header to contacts. A loader writes its key only when it found at least one contact,
     * so a missing key means an empty section. The loaders run at once on pool threads, so each
     * writes here and to gs while holding gs's lock; a search may read it while they still run.
     */
    Map<String, ArrayList<TransmitContact>> alldata = new ConcurrentHashMap<>();
    /**
     * When set, the screen shares a house card: its chat becomes chat, a selection opens a preview
     * dialog instead of the plain confirm, and the sent message becomes returnChat.
     */
    private IMSharedHousecardEntity sharedHousecardEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(R.layout.zxchat_activity_transmit_new);
        setTitle("选择联系人");
        setRight1("");
        // Every one of these intent extras may be absent; a house card, when present, overrides
        // chat.
        chat = (IMChat) getIntent().getSerializableExtra("chat");
        returnChat = (IMChat) getIntent().getSerializableExtra("returnChat");
        sharedHousecardEntity = (IMSharedHousecardEntity) getIntent().getSerializableExtra("sharedHousecardEntity");
        if (sharedHousecardEntity != null) {
            this.chat = sharedHousecardEntity.createChat();
        }
        // Created on the UI thread, so the handler is bound to the main looper and its messages
        // run there.
        uiHandler = new UIHandler(this);
        multiList = (ArrayList<IMChat>) getIntent().getSerializableExtra("multiList");
        initView();
        // recover clears the keyword text, which fires onTextChanged with empty text, so search
        // starts empty with the cancel cross hidden.
        recover();
    }

    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);
        et_keyword.addTextChangedListener(this);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_selected = findViewById(R.id.rl_selected);
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        lv_search = (RecyclerView) findViewById(R.id.lv_search);
        rl_cancel.setOnClickListener(this);

        // The expandable adapter is given shownGroups rather than gs, together with destination.
        adapter = new TransmitExpendAdapter(shownGroups, destination);
        adapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<TransmitGroupBean, TransmitContact>() {
            @Override
            public void onGroupClicked(TransmitGroupBean group) {

            }

            @Override
            public void onChildClicked(TransmitGroupBean group, TransmitContact child) {
                // Key rule used by every toggle: group rows carry houseid and person rows carry
                // imusername. For example, a group with houseid "g1" keys as "g1", and a friend
                // with an empty houseid and imusername "u7" keys as "u7".
                String key;
                if (IMStringUtils.isNullOrEmpty(child.houseid)) {
                    key = child.imusername;
                } else {
                    key = child.houseid;
                }
                // Tapping a selected row removes it from both collections. Removing
                // destination.get(key) drops the stored instance, even when the tapped row is a
                // different object from another section.
                if (destination.containsKey(key)) {
                    selectedList.remove(destination.get(key));
                    destination.remove(key);
                } else {
                    destination.put(key, child);
                    selectedList.add(child);
                }
                adapter.notifyDataSetChanged();
                selectedAddAdapter.notifyDataSetChanged();
                // In multi-select mode a tap only updates the header count and the chip strip;
                // otherwise it opens a confirm dialog at once for this single choice.
                if(ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                    if (destination.size() > 0) {
                        setRight1("确定(" + destination.size() + ")");
                        rl_selected.setVisibility(View.VISIBLE);
                    } else {
                        setRight1("");
                        rl_selected.setVisibility(View.GONE);
                    }
                }else{
                    if (sharedHousecardEntity == null) {
                        showSingleDistinationDialog();
                    } else {
                        showSharedHouseDialog(sharedHousecardEntity);
                    }
                }
            }

            @Override
            public boolean onInterceptGroupExpandEvent(TransmitGroupBean group, boolean isExpand) {
                return false;
            }

            @Override
            public boolean onGroupLongClicked(TransmitGroupBean group) {
                return false;
            }
        });
        lv_search.setAdapter(adapter);

        selectContactsExternalTypes = ChatManager.getInstance().getImuiConfigs().getSelectContactsExternalTypes();
        // Shares search and destination with the grouped side. Its click handler leaves search
        // mode after each toggle.
        searchAdapter = new TransmitContactRVAdapter(this, 4, search, destination, new OnSearchItemClick(search));

        selectedAddAdapter = new TransmitSelectedAddAdapter(selectedList, new TransmitSelectedAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The chip's index comes from selectedList, so the key is rebuilt from that row
                // with the same houseid-or-imusername rule.
                String key;
                if (IMStringUtils.isNullOrEmpty(selectedList.get(position).houseid)) {
                    key = selectedList.get(position).imusername;
                } else {
                    key = selectedList.get(position).houseid;
                }
                // Removes the chip before notifying its removal at that position, then refreshes
                // the grouped list and the search list as well.
                selectedList.remove(destination.get(key));
                if (destination.containsKey(key)) {
                    destination.remove(key);
                }
                selectedAddAdapter.notifyItemRemoved(position);
                adapter.notifyDataSetChanged();
                searchAdapter.notifyDataSetChanged();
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

    @Override
    protected void onResume() {
        super.onResume();
        if (datainit) {
            datainit = false;
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts and stops only the search pool; initData's own pool is local to that method
        // and shuts itself down in its finally block.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Touching the keyword field enters search mode. The cancel cross only empties the text,
        // which clears the results through onTextChanged but stays in search mode.
        if (view.getId() == R.id.et_keyword) {
            showSearch();
        } else if (view.getId() == R.id.rl_cancel) {
            et_keyword.setText("");
        }
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);

        // In search mode the right button reads 取消 and returns to the grouped list, restoring the
        // count label. Otherwise it acts as the confirm button.
        if (current == CURRENT_SEARCH) {
            updateKeyboardState(true);
            this.current = CURRENT_DATA;
            search.clear();
            searchAdapter.notifyDataSetChanged();
            lv_search.setAdapter(adapter);
            et_keyword.setText("");

            if (destination.size() > 0) {
                setRight1("确定(" + destination.size() + ")");
                rl_selected.setVisibility(View.VISIBLE);
            } else {
                setRight1("");
                rl_selected.setVisibility(View.GONE);
            }
        } else {
            // With nothing selected the button does nothing. A house card always gets the preview
            // dialog; otherwise one target gets the single-target dialog, and two or more get the
            // plain confirm.
            if (destination.size() > 0) {
                if(sharedHousecardEntity == null){
                    if(destination.size() == 1){
                        showSingleDistinationDialog();
                    }else {
                        showConfirmDialog();
                    }
                }else {
                    showSharedHouseDialog(sharedHousecardEntity);
                }
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs a full search on every edit that leaves non-empty text; an empty field clears the
        // results and hides the cancel cross.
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
    public void afterTextChanged(Editable s) {

    }

    private void initData() {
        // One thread per loader, so all loaders run at once. For example, two extra sources give a
        // pool of 5 threads for 3 + 2 loaders.
        final ExecutorService service = Executors.newFixedThreadPool(3 + selectContactsExternalTypes.size());
        final List callables = new ArrayList<>();
        // This order sets only the order of the futures; sections enter gs in whatever order the
        // loaders finish.
        callables.add(getGroups());
        callables.add(getRecents());
        callables.add(getFriends());
        for (int i = 0; i < selectContactsExternalTypes.size(); i++) {
            callables.add(getExtras(i));
        }
        // The recents loader calls the server, so the wait runs on a thread of its own, not the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // invokeAll returns only after every loader has finished or thrown, so each
                    // future is done. The loop therefore posts one refresh per loader, and each
                    // refresh recopies all of gs.
                    List<Future> futures = service.invokeAll(callables);
                    for (Future future : futures) {
                        if (future.isDone()) {
                            uiHandler.sendEmptyMessage(CURRENT_DATA);
                        }
                    }
                } catch (Exception e) {
                    // If the wait itself fails, no refresh message is posted at all.
                    e.printStackTrace();
                } finally {
                    if (service != null && !service.isShutdown()) {
                        service.shutdown();
                    }
                }
            }
        }.start();
    }

    /**
     * Holds the activity weakly so that a pending message does not keep a closed screen alive, and
     * ignores messages once the activity is finishing.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatTransmitActivityNew> reference;

        UIHandler(ChatTransmitActivityNew activityNew) {
            super();
            reference = new WeakReference<>(activityNew);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatTransmitActivityNew activityNew = reference.get();
            if (activityNew != null && !activityNew.isFinishing()) {
                // Copying under gs's lock stops a loader from adding a section mid-copy. Notifying
                // only after the copy, on the UI thread, keeps the adapter's list unchanged while
                // it is drawn.
                synchronized (activityNew.gs) {
                    activityNew.shownGroups.clear();
                    activityNew.shownGroups.addAll(activityNew.gs);
                }
                activityNew.adapter.notifyDataSetChanged();
            }
        }
    }

    private void showSearch() {
        // Only switches the adapter and relabels the right button as cancel; search keeps whatever
        // rows it already holds.
        this.current = CURRENT_SEARCH;
        setRight1("取消");
        lv_search.setAdapter(searchAdapter);
    }

    private void recover() {
        this.current = CURRENT_DATA;
        et_keyword.setText("");
        updateKeyboardState(true);
        rl_cancel.setVisibility(View.GONE);
    }

    private void showProgressDialog(String content) {
        // Does nothing while a dialog is already showing. Empty content gets the default progress
        // text, and while the activity is finishing no new dialog is made, so the null check can
        // return early.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(content)) {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext, content);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext);
                }
            }
            if (mProcessDialog == null) return;
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    /**
     * Sends on a background thread and holds the activity weakly. The progress dialog opens before
     * the work, and onPostExecute closes it and picks the next screen.
     */
    private static class TransmitTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<ChatTransmitActivityNew> reference;

        TransmitTask(ChatTransmitActivityNew activityNew) {
            reference = new WeakReference<>(activityNew);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatTransmitActivityNew activityNew = reference.get();
            if (activityNew != null) {
                activityNew.showProgressDialog("正在发送");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ChatTransmitActivityNew activityNew = reference.get();
            if (activityNew == null) return false;
            boolean sent = true;
            // Single message: one clone is made and reused for every destination, and sendChat
            // overwrites its addressing fields each time. Any exception stops the remaining
            // destinations and marks the send as failed.
            if (activityNew.multiList == null) {
                try {
                    IMChat imChat = activityNew.chat.clone();
                    for (String key : activityNew.destination.keySet()) {
                        TransmitContact contact = activityNew.destination.get(key);
                        sendChat(activityNew, imChat, contact);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sent = false;
                }
            } else {
                // Message list: each message is cloned separately. A failure skips the rest of
                // that message's destinations, but the next message is still sent to all of them.
                for (IMChat chat1 : activityNew.multiList) {
                    try {
                        IMChat imChat = chat1.clone();
                        for (String key : activityNew.destination.keySet()) {
                            TransmitContact contact = activityNew.destination.get(key);
                            sendChat(activityNew, imChat, contact);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sent = false;
                    }
                }
            }
            // The result is false when the activity is gone or a send failed.
            return sent;
        }

        /**
         * Rewrites the clone's sender, receiver and group fields for one target, asks the
         * message's Command for the forwarded copy and its user key, stores that copy, pushes it
         * over the socket, and registers this task for its send events.
         */
        private void sendChat(Context context, IMChat chat, TransmitContact contact) {
            Command command = CommandControl.getCommandEntityByCommand(chat);
            IMChat newChat;
            // An empty houseid means a person: the group fields are blanked and "0" is passed. A
            // group target fills groupid and grouptitle and passes "1".
            if (IMStringUtils.isNullOrEmpty(contact.houseid)) {
                chat.sendto = contact.imusername;
                chat.form = ChatInit.getImusername();
                chat.groupid = "";
                chat.grouptitle = "";
                chat.tousername = chat.sendto;
                newChat = command.getChatTransmit(chat, "0");
                newChat.user_key = command.getUserkey(newChat);
            } else {
                // 群聊发送群聊
                chat.sendto = contact.houseid;
                chat.groupid = contact.houseid;
                chat.grouptitle = contact.nickname;
                chat.form = ChatInit.getImusername();
                chat.tousername = chat.sendto;
                newChat = command.getChatTransmit(chat, "1");
                newChat.user_key = command.getUserkey(newChat);
            }
            newChat.chatreadstate = "0";

            ChatTransmitActivityNew activityNew = reference.get();
            // Only while a house card is shared; with several targets, returnChat ends up as
            // whichever message was built last in destination's iteration order.
            if (activityNew != null && activityNew.sharedHousecardEntity != null) {
                //转发链接时传递chat帮助，以进入聊天界面
                activityNew.returnChat = newChat;
            }
            // The Command decides whether this message goes into the chat list table and the
            // message table.
            new MessageDbManager(context).insertToIM(newChat, command.isInsertChatListTable(newChat), command.isInsertMessage(newChat));
            ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(new SimpleChat(newChat).mapFromChat()));
            //注册发送消息的回调(chatsendStart / chatsendEnd)
            ChatManager.getInstance().geteBus().register(this, "chatsend", newChat.messagekey);
        }

        public void chatsendEnd(final String messagekey) {
        }

        public void chatsendStart(final String messagekey) {
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the dialog closes, and the screen always finishes after choosing where to
            // go: returnChat if it is set, otherwise chat when its form is non-empty, otherwise a
            // RESULT_OK result carrying transmitSucceed.
            if (aBoolean) {
                ChatTransmitActivityNew activityNew = reference.get();
                if (activityNew == null) {
                    return;
                }
                activityNew.cancelProgressDialog();
                activityNew.toast("发送成功");

                if (activityNew.returnChat != null) {
                    Intent intent = new Intent(activityNew, ChatActivity.class);
                    // For a one-to-one chat sent by the current user, form is swapped to
                    // tousername so the chat screen opens on the other person. For example, form
                    // "me" with tousername "u7" becomes form "u7".
                    if (!Tools.isGroupChat(activityNew.returnChat) && ChatInit.getImusername().equals(activityNew.returnChat.form)) {
                        activityNew.returnChat.form = activityNew.returnChat.tousername;
                    }
                    intent.putExtra("chat", activityNew.returnChat);
                    activityNew.startActivity(intent);
                } else if (!IMStringUtils.isNullOrEmpty(activityNew.chat.form)) {
                    Intent intent = new Intent(activityNew, ChatActivity.class);
                    if (!Tools.isGroupChat(activityNew.chat) && ChatInit.getImusername().equals(activityNew.chat.form)) {
                        activityNew.chat.form = activityNew.chat.tousername;
                    }
                    intent.putExtra("chat", activityNew.chat);
                    activityNew.startActivity(intent);
                } else {
                    Intent data = new Intent();
                    //添加参数来标示转发成功
                    data.putExtra("transmitSucceed", true);
                    activityNew.setResult(RESULT_OK, data);
                }
                activityNew.finish();
            } else {
                // On failure the screen stays open with the same selection, so the user can
                // confirm again.
                ChatTransmitActivityNew activityNew = reference.get();
                if (activityNew != null) {
                    activityNew.cancelProgressDialog();
                    activityNew.toast("发送失败");
                }
            }
        }
    }

    private void cancelProgressDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    private void showSingleDistinationDialog() {
        // Uses the first non-null value in destination's iteration order; with a single selection,
        // that is the only one.
        TransmitContact singleContact = null;
        for (Map.Entry<String, TransmitContact> entry : destination.entrySet()) {
            singleContact = entry.getValue();
            if (singleContact != null) {
                break;
            }
        }
        // The positive callback clears the selection in single-select mode only; the negative
        // callback is the one that starts the send.
        Dialog transmitToSomeoneDialog = new IMTransmitToSomeoneDialog(chat, singleContact, new IMTransmitToSomeoneDialog.OnClickedListener() {
            @Override
            public void onPositiveClicked() {
                if(!ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                    destination.clear();
                    selectedList.clear();
                    selectedAddAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNegativeClicked() {
                new TransmitTask(ChatTransmitActivityNew.this).execute();
            }
        }).createDialog(ChatTransmitActivityNew.this);
        transmitToSomeoneDialog.setCanceledOnTouchOutside(false);
        transmitToSomeoneDialog.show();
    }

    private void showConfirmDialog(){
        // The left button clears the selection only in single-select mode; the right button sends
        // to everything in destination.
        ChatCustomDialog toast = new ChatCustomDialog(mContext, "", "确定发送给所选联系人？","取消","确认");
        toast.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                if(!ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                    destination.clear();
                    selectedList.clear();
                    selectedAddAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                dialog.dismiss();
                new TransmitTask(ChatTransmitActivityNew.this).execute();
            }
        });
        toast.show();
    }

    private void showSharedHouseDialog(IMSharedHousecardEntity entity) {
        //显示共享房源对话框，
        View contentView = LayoutInflater.from(this).inflate(R.layout.im_shared_house_dialog_content, null);
        //设置房源文字和图片
        ImageUtils.displayImage(this, entity.logoUrl, (ImageView) contentView.findViewById(R.id.iv_houselogo), R.drawable.zxchat_chat_default_link_logo);
        ((TextView) contentView.findViewById(R.id.tv_housetitle)).setText(entity.houseTitle);
        ((TextView) contentView.findViewById(R.id.tv_housedes)).setText(entity.houseDescription);
        ((TextView) contentView.findViewById(R.id.tv_appname)).setText(entity.appName);
        //设置发送给谁
        Iterator<String> iterator = destination.keySet().iterator();
        // The preview names only the first key's contact, by nickname, or by the user name passed
        // through IMStringUtils.deleteMH when the nickname is empty. With no selection, the
        // send-to text keeps its layout default.
        String imusername = "";
        TransmitContact contact;
        String finalname = "";
        if (iterator.hasNext()) {
            imusername = iterator.next();
            contact = destination.get(imusername);
            finalname = IMStringUtils.isNullOrEmpty(contact.nickname) ? IMStringUtils.deleteMH(contact.imusername) : contact.nickname;
            ((TextView) contentView.findViewById(R.id.tv_sendto)).setText("发送给：" + finalname);
        }
        // The button labelled 取消 is set as positive and clears every selection in any mode; the
        // one labelled 确定 is negative and starts the send.
        Dialog dialog = new SolvivoDialog.Builder(this)
                .setContentView(contentView)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destination.clear();
                        selectedList.clear();
                        selectedAddAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        setRight1("");
                        rl_selected.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new TransmitTask(ChatTransmitActivityNew.this).execute();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void toast(String content) {
        IMUtils.showToast(mContext, content);
    }

    //隐藏或打开键盘
    private void updateKeyboardState(boolean is) {
        // Focuses the field in both cases; true hides the keyboard, and false shows it with the
        // caret after the last character.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (is) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }

    private void doSearch(String condition) {
        // Shutting down the previous pool before creating the next keeps a single search pool
        // alive at a time.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        // Three threads for the three built-in sections; matchers for extra sections queue behind
        // them.
        executorService = Executors.newFixedThreadPool(3);
        List callables = new ArrayList<>();
        callables.add(searchGroups(condition));
        callables.add(searchFriends(condition));
        callables.add(searchRecent(condition));
        //其余的外部分组
        Set<String> keySet = alldata.keySet();
        for (String key : keySet) {
            if (!"群聊".equals(key) && !"通讯录".equals(key) && !"最近联系人".equals(key)) {
                callables.add(searchExtras(condition, key));
            }
        }
        List<TransmitContact> found;
        search.clear();
        try {
            // Called from onTextChanged on the UI thread; invokeAll blocks that thread until every
            // matcher finishes, and results are then appended in submission order.
            List<Future> futures = executorService.invokeAll(callables);
            for (Future future : futures) {
                if (future.isDone()) {
                    // A matcher that threw makes get throw ExecutionException, which ends the loop
                    // and leaves the later sections out of the results.
                    found = (List<TransmitContact>) future.get();
                    // Empty results are skipped. A person listed in both friends and recents
                    // appears twice.
                    if (found.size() > 0) {
                        search.addAll(found);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches on the group name only, using case-sensitive contains. For example, "Li" matches
     * "Lily" but "li" does not.
     */
    private Callable<List<TransmitContact>> searchGroups(final String condition) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                if (!alldata.containsKey("群聊")) {
                    return result;
                }
                ArrayList<TransmitContact> contacts = alldata.get("群聊");
                for (TransmitContact contact : contacts) {
                    if (contact.nickname.contains(condition)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    /**
     * A friend matches when the text occurs in a non-empty nickname, a non-empty remark name, or
     * the user name; every check is case-sensitive.
     */
    private Callable<List<TransmitContact>> searchFriends(final String condition) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                if (!alldata.containsKey("通讯录")) {
                    return result;
                }
                ArrayList<TransmitContact> contacts = alldata.get("通讯录");
                for (TransmitContact contact : contacts) {
                    if ((!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(condition))
                            || (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(condition))
                            || contact.imusername.contains(condition)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Same three-field matching as searchFriends, applied to the section stored under header.
     */
    private Callable<List<TransmitContact>> searchExtras(final String condition, final String header) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                if (!alldata.containsKey(header)) {
                    return result;
                }
                ArrayList<TransmitContact> contacts = alldata.get(header);
                for (TransmitContact contact : contacts) {
                    if ((!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(condition))
                            || (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(condition))
                            || contact.imusername.contains(condition)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Same three-field matching, applied to the 最近联系人 section.
     */
    private Callable<List<TransmitContact>> searchRecent(final String condition) {
        return new Callable<List<TransmitContact>>() {
            @Override
            public List<TransmitContact> call() throws Exception {
                List<TransmitContact> result = new ArrayList<>();
                if (!alldata.containsKey("最近联系人")) {
                    return result;
                }
                ArrayList<TransmitContact> contacts = alldata.get("最近联系人");
                for (TransmitContact contact : contacts) {
                    if ((!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(condition))
                            || (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(condition))
                            || contact.imusername.contains(condition)) {
                        result.add(contact);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Maps stored groups to rows that have a houseid and no imusername. The section is published
     * only if it is non-empty, under gs's lock so alldata and gs change together.
     */
    private Callable<ArrayList<TransmitContact>> getGroups() {
        return new Callable<ArrayList<TransmitContact>>() {
            @Override
            public ArrayList<TransmitContact> call() throws Exception {
                ContactsDbManager dbManager = new ContactsDbManager(ChatTransmitActivityNew.this);
                //放群组数据
                List<GroupInfo> groupsList = dbManager.queryGroupsList();
                ArrayList<TransmitContact> transmitContacts1 = new ArrayList<>();
                for (GroupInfo info : groupsList) {
                    TransmitContact contact = new TransmitContact();
                    contact.houseid = info.groupid;
                    contact.nickname = info.groupname;
                    contact.logourl = info.pic;
                    contact.searchType = "群聊";
                    transmitContacts1.add(contact);
                }
                if (transmitContacts1.size() > 0) {
                    synchronized (gs) {
                        alldata.put("群聊", transmitContacts1);
                        gs.add(new TransmitGroupBean(transmitContacts1, "群聊"));
                    }
                }
                return transmitContacts1;
            }
        };
    }

    /**
     * Maps stored friends to person rows. houseid stays unset, so the key rule falls back to
     * imusername.
     */
    private Callable<ArrayList<TransmitContact>> getFriends() {
        return new Callable<ArrayList<TransmitContact>>() {
            @Override
            public ArrayList<TransmitContact> call() throws Exception {
                ContactsDbManager dbManager = new ContactsDbManager(ChatTransmitActivityNew.this);
                //放通讯录数据
                List<Contacts> friends = dbManager.queryListFriendInfos();
                ArrayList<TransmitContact> transmitContacts2 = new ArrayList<>();
                for (Contacts info : friends) {
                    TransmitContact contact = new TransmitContact();
                    contact.imusername = info.imusername;
                    contact.nickname = info.nickname;
                    contact.remarkname = info.remarkname;
                    contact.logourl = info.avatar;
                    contact.searchType = "通讯录";
                    transmitContacts2.add(contact);
                }
                if (transmitContacts2.size() > 0) {
                    synchronized (gs) {
                        alldata.put("通讯录", transmitContacts2);
                        gs.add(new TransmitGroupBean(transmitContacts2, "通讯录"));
                    }

                }
                return transmitContacts2;
            }
        };
    }

    /**
     * Reads all contacts from the i-th external source, sorted by IMUtils.sortGroupItem, and uses
     * that source's title both as the section header and as each row's searchType.
     */
    private Callable<ArrayList<TransmitContact>> getExtras(final int i) {
        return new Callable<ArrayList<TransmitContact>>() {
            @Override
            public ArrayList<TransmitContact> call() throws Exception {
                List<Contacts> contactInfosList = selectContactsExternalTypes.get(i).getAll();
                IMUtils.sortGroupItem(contactInfosList);
                ArrayList<TransmitContact> contacts = new ArrayList<>();
                for (Contacts info : contactInfosList) {
                    TransmitContact contact = new TransmitContact();
                    contact.imusername = info.imusername;
                    contact.nickname = info.nickname;
                    contact.remarkname = info.remarkname;
                    contact.logourl = info.avatar;
                    contact.searchType = selectContactsExternalTypes.get(i).title;
                    contacts.add(contact);
                }
                if (contacts.size() > 0) {
                    synchronized (gs) {
                        alldata.put(selectContactsExternalTypes.get(i).title, contacts);
                        gs.add(new TransmitGroupBean(contacts, selectContactsExternalTypes.get(i).title));
                    }
                }
                return contacts;
            }
        };
    }

    private Callable<ArrayList<TransmitContact>> getRecents() {
        return new Callable<ArrayList<TransmitContact>>() {
            @Override
            public ArrayList<TransmitContact> call() {
                ArrayList<TransmitContact> recents1 = new ArrayList<>();
                ContactsDbManager dbManager = new ContactsDbManager(ChatTransmitActivityNew.this);
                try {
                    TemCustomerInfos data = ChatHttpApi.getTemCustomer();
                    // Only a reply with ret_code 1 and non-null data is applied. Each entry is
                    // synced into the database, then all their user names go to
                    // SynchContactsInfoManager in one call.
                    if (data != null && data.ret_code == 1 && data.data != null) {
                        ArrayList<String> names = new ArrayList<>();
                        ContactsRecent recent1;
                        for (TemCustomerInfos.dataBeam bean : data.data) {
                            recent1 = ContactsRecent.fromTemCustomer(bean);
                            dbManager.synchRecentContacts(recent1);
                            names.add(recent1.imusername);
                        }
                        SynchContactsInfoManager.getInstance().synch(names);
                    }
                } catch (Exception e) {
                    // A server failure is only logged. The finally block still reads the stored
                    // recents, so the section can show without network.
                    e.printStackTrace();
                } finally {
                    //放最近联系人数据
                    List<ContactsRecent> contactsRecentList = dbManager.queryListRecentInfos();
                    TransmitContact contact;
                    for (ContactsRecent info : contactsRecentList) {
                        contact = new TransmitContact();
                        contact.imusername = info.imusername;
                        contact.nickname = info.nickname;
                        contact.remarkname = info.remarkname;
                        contact.logourl = info.avatar;
                        contact.searchType = "最近联系人";
                        recents1.add(contact);
                    }
                }
                if (recents1.size() > 0) {
                    synchronized (gs) {
                        alldata.put("最近联系人", recents1);
                        gs.add(new TransmitGroupBean(recents1, "最近联系人"));
                    }
                }
                return recents1;
            }
        };
    }

    /**
     * Toggles the tapped row of list using the same key rule as the grouped list, then applies the
     * same multi-select or single-target handling as onChildClicked.
     */
    private class OnItemClick implements TransmitContactRVAdapter.OnItemClickListener{
        ArrayList<TransmitContact> list;
        OnItemClick(ArrayList<TransmitContact> list){
            this.list =list;
        }
        @Override
        public void onItemClicked(int position,int type) {
            String key;
            if (IMStringUtils.isNullOrEmpty(list.get(position).houseid)) {
                key = list.get(position).imusername;
            } else {
                key = list.get(position).houseid;
            }
            if (destination.containsKey(key)) {
                selectedList.remove(destination.get(key));
                destination.remove(key);
            } else {
                selectedList.add(list.get(position));
                destination.put(key, list.get(position));
            }
            selectedAddAdapter.notifyDataSetChanged();
            if(ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                if (destination.size() > 0) {
                    setRight1("确定(" + destination.size() + ")");
                    rl_selected.setVisibility(View.VISIBLE);
                } else {
                    setRight1("");
                    rl_selected.setVisibility(View.GONE);
                }
            }else{
                if (sharedHousecardEntity == null) {
                    showSingleDistinationDialog();
                } else {
                    showSharedHouseDialog(sharedHousecardEntity);
                }
            }
        }
    }

    /**
     * After the toggle, leaves search mode the same way the right button's cancel does, so each
     * pick from the search results returns to the grouped list.
     */
    private class OnSearchItemClick extends OnItemClick{
        OnSearchItemClick(ArrayList<TransmitContact> list){
            super(list);
        }
        @Override
        public void onItemClicked(int position,int type) {
            super.onItemClicked(position,type);
            updateKeyboardState(true);
            ChatTransmitActivityNew.this.current = CURRENT_DATA;
            search.clear();
            searchAdapter.notifyDataSetChanged();
            lv_search.setAdapter(adapter);
            // Clearing the text last fires onTextChanged with empty text, which clears search
            // again and hides the cancel cross.
            et_keyword.setText("");
        }
    }
}
