/*
 * Lets the user pick contacts, either to invite them into an existing group or to start a new
 * group with the current user already selected. Local friends load on a background thread and
 * reach the UI through UIHandler. Typed keywords run SearchTask against the contact database and
 * the configured external search types, and further pages come only from the one paging type. The
 * contact list, the search list and the bottom strip all share listFriendChecked and curMembers by
 * reference, so every selection change edits that list in place and then notifies all three
 * adapters. The field current tracks which pane is shown, and the confirm button either sends a
 * group invite or checks for an existing group with the same members before opening group setup.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.api.IM;
import com.im.api.external.SelectContactsExternalType;
import com.im.core.api.controller.IMGroupController;
import com.im.core.common.ChatInit;
import com.im.core.entity.CheckSameGroupResult;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMCreateGroupResult;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.ChatSelectMultiMemberAdapter;
import com.im.kernel.adapter.ChatSelectMultiMemberSearchAdapter;
import com.im.kernel.adapter.GroupMemberAddAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.CheckSameGroupDialog;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.im.kernel.widget.SolvivoDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatGroupMemberAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GroupInfo groupinfo;
    private View iv_no_data;
    private View rl_data;
    private EditText et_keyword;
    private XRecyclerView xrv_search;
    private View rl_searchdata;
    private View rl_cancel;
    private Dialog dialog;
    private Dialog checkSameGroupDialog;
    private ListView lv_members;
    private List<Contacts> listMyFriend;
    private MM_FriendList_SideBar_V2 sideBar;
    /**
     * Index letters for the friends, one per friend in list order, refilled by the handler from
     * IMUtils.sortGroupItem and read by the contact list adapter.
     */
    private List<Character> pinyin_list = new ArrayList<Character>();
    private ChatSelectMultiMemberSearchAdapter chatSelectMultiMemberSearchAdapter;
    private ChatSelectMultiMemberAdapter chatSelectMultiMemberAdapter;
    private List<String> list_names;// 聊天室已经存在的成员
    /**
     * This same list instance is handed to the three adapters, so it must be changed in place and
     * never reassigned; in create mode its first entry is the current user.
     */
    private ArrayList<Contacts> listFriendChecked = new ArrayList<Contacts>();// 选择的好友列表
    /**
     * Every type here is queried on page 0 of each keyword search, each contributing its own
     * titled section.
     */
    private ArrayList<SearchContactsExternalType> searchContactsExternalTypes;
    /**
     * Entries shown as the leading rows of the contact list; tapping one loads that entry's whole
     * contact set into results.
     */
    private ArrayList<SelectContactsExternalType> selectContactsExternalTypes;
    /**
     * A user passed in the intent who is preselected and locked against deselection; empty when
     * the intent carries none.
     */
    private String username = "";
    /**
     * Group id of the group being extended; it stays null in create mode, and that routes the
     * confirm button to checkSameGroup.
     */
    private String serverid;
    private UIHandler handler;
    /**
     * Search results keyed by section title and shared with the search adapter; a page-0 search
     * replaces them, and later pages append to the paging type's section.
     */
    private HashMap<String, ArrayList<Contacts>> results = new HashMap<>();
    /**
     * All local friends backing the contact list adapter, replaced whenever handler message 1
     * arrives.
     */
    private ArrayList<Contacts> friends = new ArrayList<Contacts>();
    /**
     * Pane state: 0 shows the contact list, 1 the keyword search pane, and 2 one external
     * selection entry's contacts in the search pane.
     */
    private int current = 0;
    private Dialog mProcessDialog;
    /**
     * page is the next page to request from pagingType, reset to 0 on each new keyword or pane
     * change and advanced only by SearchTask; for limit, the add checks treat 0 as no cap on the
     * selection size.
     */
    private int page, limit;
    /**
     * The first search type that supports paging; it is the only type asked for pages after 0.
     */
    SearchContactsExternalType pagingType = null;
    private RecyclerView hlv_selectData;
    private GroupMemberAddAdapter selectAdapter;
    private TextView tv_header_right;
    /**
     * Usernames already in the group, taken from the local database in invite mode; taps on these
     * contacts neither select nor warn.
     */
    private ArrayList<String> curMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getAllContacts, because it creates the handler the loader
        // thread posts to and the adapter that message 1 refreshes.
        initView();
        getAllContacts();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Showing dialogs are dismissed so their windows are not left attached to a destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (checkSameGroupDialog != null && checkSameGroupDialog.isShowing()) {
            checkSameGroupDialog.dismiss();
        }
    }

    /**
     * Shows at most one progress dialog at a time, with the given text when tips is non-empty and
     * the default text otherwise; no new dialog is created while the activity is finishing.
     */
    private void showDialog(String tips) {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            return;
        }
        if (!IMStringUtils.isNullOrEmpty(tips)) {
            if (!isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext, tips);
            }
        } else {
            if (!isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext);
            }
        }
        // Null here means no dialog was ever created, so there is nothing to attach the dismiss
        // listener to.
        if (mProcessDialog == null) {
            return;
        }
        mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mProcessDialog.cancel();

            }
        });
    }

    /**
     * Closes the progress dialog opened by showDialog, if it is still showing.
     */
    private void cancelDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    /**
     * Handles taps in the contact list: an external entry switches to pane 2 and loads its
     * contacts, and any other row toggles that contact in the selection, after which the strip and
     * the header count are refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the number of external entries are treated as those entries and the rest
        // as contacts; for example, with 2 entries, positions 0 and 1 open an entry and position 2
        // is the first friend.
        if (selectContactsExternalTypes.size() > position) {
            // Load-more is turned off because getExtra fetches the entry's list whole, and results
            // are cleared first so the previous search does not show while the fetch runs.
            xrv_search.setLoadingMoreEnabled(false);
            current = 2;
            page = 0;
            results.clear();
            xrv_search.setVisibility(View.GONE);
            chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            rl_data.setVisibility(View.GONE);
            rl_searchdata.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            getExtra(position);
        } else {
            Contacts contacts = (Contacts) chatSelectMultiMemberAdapter.getItem(position);
            // Matching is by imusername rather than object identity, so a contact loaded
            // separately still matches the one already selected.
            int currentChoice = -1;
            for (int i = 0; i < listFriendChecked.size(); i++) {
                if (listFriendChecked.get(i).imusername.equals(contacts.imusername)) {
                    currentChoice = i;
                    break;
                }
            }
            if (currentChoice > -1) {
                // The passed-in user and the current user stay selected; taps on them do nothing.
                if (!listFriendChecked.get(currentChoice).imusername.equals(username) && !listFriendChecked.get(currentChoice).imusername.equals(ChatInit.getImusername())) {
                    listFriendChecked.remove(currentChoice);
                    // The strip adapter wraps listFriendChecked directly, so the removal index in
                    // the list is also the strip position.
                    selectAdapter.notifyItemRemoved(currentChoice);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                }
            } else {
                if (!curMembers.contains(contacts.imusername)) {
                    // With limit 0 every add passes; with a limit of 5 and five already selected,
                    // the toast reports that the member cap has been reached instead.
                    if (limit == 0 || limit > listFriendChecked.size()) {
                        listFriendChecked.add(contacts);
                        selectAdapter.notifyItemInserted(listFriendChecked.size() - 1);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    } else {
                        IMUtils.showToast(this, "人数已达上限");
                    }
                }
            }
        }

        // The bottom strip shows only while anything is selected.
        if (listFriendChecked.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        // In create mode the count must exceed the preselected self entry: self plus one friend
        // gives 2 > 1 and shows "确定(2)". In invite mode a single pick is enough.
        if (listFriendChecked.size() > (groupinfo != null ? 0 : 1)) {
            tv_header_right.setText("确定(" + listFriendChecked.size() + ")");
        } else {
            tv_header_right.setText("");
        }
    }

    /**
     * Sends the whole selection to the group with a progress dialog up; on success it toasts and
     * finishes, first showing any server tips in a dialog, and any failure shows a message and
     * then finishes.
     */
    private void inviteGroup(String serverid) {
        showDialog("正在加载");
        IMGroupController.groupInvite(serverid, listFriendChecked, new IMResultCallBack<IMCreateGroupResult>() {
            @Override
            public void onSucceed(IMCreateGroupResult result) {
                cancelDialog();
                if (result.isSucceed) {
                    IMUtils.showToast(ChatGroupMemberAddActivity.this, "添加成功");
                    if (!IMStringUtils.isNullOrEmpty(result.tips)) {
                        showDialogAndFinish(result.tips, null);
                    } else {
                        finish();
                    }
                } else {
                    showDialogAndFinish("邀请失败", null);
                }
            }

            @Override
            public void onFailed(String tips) {
                cancelDialog();
                showDialogAndFinish(tips, null);
            }
        });
    }

    /**
     * The database read runs off the main thread, and the list goes to the handler as message 1,
     * where sorting and the adapter update happen on the main thread.
     */
    private void getAllContacts() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Contacts> localContacts = ChatManager.getInstance().getContactsDbManager().queryListFriendInfos();
                Message msg = handler.obtainMessage(1);
                msg.obj = localContacts;
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Fetches every contact of the chosen external entry on a worker thread and stores them as the
     * only section of results under the entry's title; message 2 then refreshes the search list
     * and shows it only if results are non-empty.
     */
    private void getExtra(int position) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Contacts> arrayList = selectContactsExternalTypes.get(position).getAll();
                results.clear();
                results.put(selectContactsExternalTypes.get(position).title, arrayList);
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Row views for MyFriendListAdapter; tagIC records the contact bound to the row so
     * updatePositionView can find the view showing a given contact.
     */
    public class ChildViewHolder {
        TextView tv_head;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        ImageView iv_added;
        View line;
        Contacts tagIC;
    }

    /**
     * Sets the right header text through setRight1, showing the count whenever anything is
     * selected.
     */
    private void changeHeaderText() {
        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            setRight1("确定(" + listFriendChecked.size() + ")");
        } else {
            setRight1("");
        }
    }

    /**
     * Reads the intent, seeds the selection, loads the configured external types and then builds
     * the views and adapters, which take these lists by reference.
     */
    private void initView() {
        setView(R.layout.zxchat_groupmemberadd_layout);
        setLeft("");
        setRight1("");
        setTitle("选择联系人");
        handler = new UIHandler(this);

        Intent intent = getIntent();
        if (intent != null) {
            groupinfo = (GroupInfo) intent.getSerializableExtra("groupinfo");
            username = intent.getStringExtra("username");
        }
        ContactsDbManager manager = new ContactsDbManager(mContext);
        // Invite mode: the existing members are the key set of the local member map for this group
        // id.
        if (groupinfo != null) {
            this.serverid = groupinfo.groupid;
            HashMap<String, ContactsGroup> groupMembers = manager.queryMapGroupMemberInfos(serverid);
            curMembers.addAll(groupMembers.keySet());
        } else {
            // Create mode: the current user, built from ChatInit, is seeded so that it counts
            // toward the confirm threshold and appears in the strip.
            Contacts contacts = new Contacts();
            contacts.imusername = ChatInit.getImusername();
            contacts.nickname = ChatInit.getNickname();
            contacts.avatar = ChatInit.getLogoUrl();
            listFriendChecked.add(contacts);
        }
        // The passed-in user is looked up in the local database and preselected in both modes.
        if (!IMStringUtils.isNullOrEmpty(username)) {
            Contacts contacts = manager.queryUserInfo(username);
            listFriendChecked.add(contacts);
        }

        if (listFriendChecked.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        selectContactsExternalTypes = ChatManager.getInstance().getImuiConfigs().getSelectContactsExternalTypes();
        searchContactsExternalTypes = ChatManager.getInstance().getImuiConfigs().getSearchContactsExternalTypes();
        // If no type supports paging, pagingType stays null and a search never goes past page 0.
        for (SearchContactsExternalType externalType : searchContactsExternalTypes) {
            if (externalType.supportPaging) {
                pagingType = externalType;
                break;
            }
        }
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        // Same confirm threshold as onItemClick: above 1 in create mode, above 0 in invite mode.
        if (listFriendChecked.size() > (groupinfo == null ? 1 : 0)) {
            tv_header_right.setText("确定(" + listFriendChecked.size() + ")");
        } else {
            tv_header_right.setText("");
        }

        iv_no_data = findViewById(R.id.iv_no_data);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_data = findViewById(R.id.rl_data);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);
        lv_members = (ListView) findViewById(R.id.elv_groupmembers);

        hlv_selectData = (RecyclerView) findViewById(R.id.hlv_bottom);
        // A strip tap removes that contact unless it is locked, then refreshes both lists, the
        // strip visibility and the header count the same way onItemClick does.
        selectAdapter = new GroupMemberAddAdapter(listFriendChecked, new GroupMemberAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if (listFriendChecked.get(position).imusername.equals(username) || listFriendChecked.get(position).imusername.equals(ChatInit.getImusername())) {

                } else {
                    listFriendChecked.remove(position);
                    selectAdapter.notifyItemRemoved(position);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    if (listFriendChecked.size() > 0) {
                        findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rl_select).setVisibility(View.GONE);
                    }
                    if (listFriendChecked.size() > (groupinfo == null ? 1 : 0)) {
                        tv_header_right.setText("确定(" + listFriendChecked.size() + ")");
                    } else {
                        tv_header_right.setText("");
                    }
                }
            }
        });
        hlv_selectData.setAdapter(selectAdapter);

        TextView mTv_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);// 字母栏
        // Sidebar index of A to Z plus "#", with the middle text view showing the letter currently
        // touched.
        sideBar.setRightCharacter(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(mTv_mid_letter);// textView代表你用于显示当前sideBar中间的word
        rl_searchdata = findViewById(R.id.rl_searchdata);
        rl_searchdata.setOnClickListener(this);
        xrv_search = (XRecyclerView) findViewById(R.id.xrv_search);
        rl_cancel.setOnClickListener(this);
        et_keyword.addTextChangedListener(keywordWatcher);

        // The adapter receives friends, pinyin_list, the external entries, curMembers and the
        // selection by reference, so it only needs notifyDataSetChanged after they change.
        chatSelectMultiMemberAdapter = new ChatSelectMultiMemberAdapter(friends, pinyin_list, selectContactsExternalTypes, curMembers, listFriendChecked, 2);
        lv_members.setAdapter(chatSelectMultiMemberAdapter);
        lv_members.setOnItemClickListener(this);

        xrv_search.addOnScrollListener(onScrollListener);
        // The load-more trigger threshold for the search list is set to 2.
        xrv_search.setLimitNumberToCallLoadMore(2);
        chatSelectMultiMemberSearchAdapter = new ChatSelectMultiMemberSearchAdapter(results, curMembers, listFriendChecked, new ChatSelectMultiMemberSearchAdapter.OnItemClickedListener() {

            @Override
            public void onItemClicked(int position) {
                // Toggles the tapped search result with the same matching, locking and limit rules
                // as onItemClick.
                Contacts contacts = chatSelectMultiMemberSearchAdapter.getItem(position);
                int currentChoice = -1;
                for (int i = 0; i < listFriendChecked.size(); i++) {
                    if (listFriendChecked.get(i).imusername.equals(contacts.imusername)) {
                        currentChoice = i;
                        break;
                    }
                }
                if (currentChoice > -1) {
                    if (listFriendChecked.get(currentChoice).imusername.equals(username) || listFriendChecked.get(currentChoice).imusername.equals(ChatInit.getImusername())) {
                    } else {
                        listFriendChecked.remove(currentChoice);
                        selectAdapter.notifyItemRemoved(currentChoice);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!curMembers.contains(contacts.imusername)) {
                        if (limit == 0 || limit > listFriendChecked.size()) {
                            listFriendChecked.add(contacts);
                            selectAdapter.notifyItemInserted(listFriendChecked.size() - 1);
                            chatSelectMultiMemberAdapter.notifyDataSetChanged();
                            chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                        } else {
                            IMUtils.showToast(ChatGroupMemberAddActivity.this, "人数已达上限");
                        }
                    }
                }
                // In keyword mode a tap also ends the search and returns to the contact list with
                // the keyboard hidden; setText("") also fires keywordWatcher's empty branch, which
                // hides the clear button. Pane 2 stays open so more entries can be picked.
                if (current == 1) {
                    et_keyword.setText("");
                    rl_data.setVisibility(View.VISIBLE);
                    rl_searchdata.setVisibility(View.GONE);
                    iv_no_data.setVisibility(View.GONE);

                    page = 0;
                    results.clear();
                    xrv_search.setVisibility(View.GONE);
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();

                    current = 0;
                    updateKeyboardState(true);
                }
                if (listFriendChecked.size() > 0) {
                    findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_select).setVisibility(View.GONE);
                }
                if (listFriendChecked.size() > (groupinfo == null ? 1 : 0)) {
                    tv_header_right.setText("确定(" + listFriendChecked.size() + ")");
                } else {
                    tv_header_right.setText("");
                }
            }
        }, 2);
        xrv_search.setAdapter(chatSelectMultiMemberSearchAdapter);
        // Only load-more is used; onLoadMore reruns the current keyword with the page that the
        // last SearchTask advanced.
        xrv_search.setPullRefreshEnabled(false);
        xrv_search.setLoadingMoreProgressStyle(4);
        xrv_search.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                search(et_keyword.getText().toString().trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing the field goes through keywordWatcher, which empties and hides the results.
        if (v.getId() == R.id.rl_cancel) {
            // 搜索框右侧为删除已输入文字按钮
            et_keyword.setText("");
        } else if (v.getId() == R.id.ll_header_left) {
            // The header back button leaves the search pane from states 1 and 2, reset to an empty
            // pane-0 list with the keyboard hidden; from state 0 it closes the screen.
            if (current == 2 || current == 1) {
                et_keyword.setText("");
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                updateKeyboardState(true);
            } else {
                finish();
            }
        } else if (v.getId() == R.id.rl_searchdata) {
            // Tapping the search pane's background area returns to the contact list in the same
            // way, but does nothing in state 0.
            if (current == 2 || current == 1) {
                et_keyword.setText("");
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                updateKeyboardState(true);
            }
        } else if (v.getId() == R.id.ll_header_right) {
            // Confirm does nothing until the same threshold the header shows is passed; an empty
            // serverid means create mode.
            if (listFriendChecked.size() > (groupinfo != null ? 0 : 1)) {
                FUTAnalytics.onActionEvent("顶部-确定-", new HashMap<>());
                if (IMStringUtils.isNullOrEmpty(serverid)) {
                    checkSameGroup();
                } else {
                    inviteGroup(serverid);
                }
            }
        } else if (v.getId() == R.id.et_keyword) {
            // Tapping the search field from the contact list enters state 1, enables load-more and
            // opens the keyboard with the cursor at the end.
            if (current == 0) {
                current = 1;
                xrv_search.setLoadingMoreEnabled(true);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                updateKeyboardState(false);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                rl_data.setVisibility(View.GONE);
                rl_searchdata.setVisibility(View.VISIBLE);
                iv_no_data.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key repeat is handled. State 2 returns to the contact
        // list without clearing the keyword, every other state closes the screen, and the event is
        // consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (current == 2) {
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Shows a message whose only button dismisses it, starts the given intent when one is passed
     * and finishes the activity; it is kept in dialog so onDestroy can dismiss it.
     */
    public void showDialogAndFinish(String tips, final Intent intent) {
        dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage(tips).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        }).create();
        dialog.show();
    }

    /**
     * The field always gets focus; true hides the soft keyboard, while false moves the cursor to
     * the end of the text and shows the keyboard.
     */
    private void updateKeyboardState(boolean show) {
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if (show) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            CharSequence text = et_keyword.getText();
            et_keyword.setSelection(text.toString().length());
            imm.showSoftInput(et_keyword, 0);
        }

    }

    /**
     * Each call starts its own task with the current page, and results are applied in
     * onPostExecute in the order the tasks finish.
     */
    private void search(String key) {
        new SearchTask(this, page, key).execute();
    }

    private TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit restarts paging at 0. Non-empty text runs a fresh page-0 search, while
            // empty text clears the results and hides both the list and the clear button.
            page = 0;
            if (!IMStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.VISIBLE);
                search(s.toString().trim());
            } else {
                results.clear();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                xrv_search.setVisibility(View.GONE);
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any change of scroll state hides the keyboard, so it closes once the user starts
            // scrolling the results.
            updateKeyboardState(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Letter-sectioned friend list adapter that draws each row's selection state from
     * listFriendChecked and list_names and keeps the row views it has bound in mapViews.
     */
    private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {
        private List<Contacts> list;
        private List<Character> en_list;
        private HashMap<String, View> mapViews = new HashMap<String, View>();

        public MyFriendListAdapter(Context context, List<Contacts> list, List<Character> en_list) {
            super();
            this.list = list;
            this.en_list = en_list;
        }

        public void updateData(List<Contacts> list, List<Character> en_list) {
            this.list = list;
            this.en_list = en_list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 刷新单个条目
         */
        public void updatePositionView(ViewGroup parent, View view, int position, Contacts contacts) {
            if (view != null) {
                getView(position, view, parent);
            } else {
                String tagKey = null;
                View v = null;
                Iterator<Map.Entry<String, View>> iterator = mapViews.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, View> entry = (Map.Entry<String, View>) iterator.next();
                    if (contacts.equals(((ChildViewHolder) entry.getValue().getTag()).tagIC)) {
                        tagKey = entry.getKey();
                        v = entry.getValue();
                    }
                }
                if (!IMStringUtils.isNullOrEmpty(tagKey)) {
                    mapViews.remove(tagKey);
                    getView(position, v, parent);
                }
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Contacts itemFriendInfo = list.get(position);
            ChildViewHolder holder = new ChildViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.zxchat_groupmemberadd_item_layout, null);
                holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
                holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // A letter header shows on row 0 and wherever the letter changes from the previous
            // row; letters A, A, B give headers on rows 0 and 2.
            if (position == 0) {
                holder.tv_head.setText("" + en_list.get(position));
                holder.tv_head.setVisibility(View.VISIBLE);

            } else if (en_list.get(position).equals(en_list.get(position - 1))) {
                holder.tv_head.setVisibility(View.GONE);

            } else {
                holder.tv_head.setText("" + en_list.get(position));
                holder.tv_head.setVisibility(View.VISIBLE);
            }
            // A divider is drawn only between rows that share a first letter, so the last row of
            // each letter group and the final row have none.
            if (position != list.size() - 1) {
                if (list.get(position).FirstLetter == list.get(position + 1).FirstLetter) {
                    holder.line.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                }
            } else {
                holder.line.setVisibility(View.GONE);
            }
            holder.tv_menu_child.setText(NickNameUtil.getNickName(itemFriendInfo));
            ImageUtils.showAvatar(ChatGroupMemberAddActivity.this, itemFriendInfo.avatar,
                    ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.iv_left_icon);

            // A row shows as checked when it is selected or its username is in list_names.
            if (listFriendChecked.contains(itemFriendInfo) || list_names.contains(itemFriendInfo.imusername)) {
                holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
            } else {
                holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
            }

            holder.tagIC = itemFriendInfo;
            convertView.setTag(holder);
            // Bound views are keyed by the view's toString, so the same recycled view replaces its
            // own entry.
            mapViews.put(convertView.toString(), convertView);

            return convertView;
        }

        public void decreaseChecked(Contacts friendInfo) {
            listFriendChecked.remove(friendInfo);
            notifyDataSetChanged();
        }

        public List<Contacts> getAllChecked() {
            return listFriendChecked;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // The section number is read as a character code and mapped to the first row with that
            // letter, or -1; for 'B' with letters A, A, B the result is 2.
            char letter = (char) section;
            if (en_list.contains(letter)) {
                return en_list.indexOf(letter);
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

    }

    /**
     * Holds the activity weakly, so a pending message does not keep a closed screen alive;
     * messages that arrive after the activity is collected are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatGroupMemberAddActivity> reference;

        public UIHandler(ChatGroupMemberAddActivity activity) {
            reference = new WeakReference<ChatGroupMemberAddActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupMemberAddActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        ArrayList<Contacts> families = (ArrayList<Contacts>) msg.obj;
                        // Both lists are cleared before refilling, so a repeated load does not
                        // duplicate rows, and the letters from sortGroupItem line up with the
                        // friends added next.
                        activity.pinyin_list.clear();
                        activity.pinyin_list.addAll(IMUtils.sortGroupItem(families));
                        activity.friends.clear();
                        activity.friends.addAll(families);
                        activity.chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                        if (activity.results.size() > 0) {
                            activity.xrv_search.setVisibility(View.VISIBLE);
                        } else {
                            activity.xrv_search.setVisibility(View.GONE);
                        }
                        break;
                    // Messages 3 and 4 carry a Result. Without tips, type 1 toasts the group
                    // creation and opens result.intent, then the screen finishes. With tips, type
                    // 2 toasts "添加成功" and drops the intent before the dialog-then-finish path.
                    case 3:
                    case 4:
                        Result result = (Result) msg.obj;
                        if (IMStringUtils.isNullOrEmpty(result.tips)) {
                            if (result.type == 1) {
                                IMUtils.showToast(activity, "创建群聊成功");
                                activity.startActivity(result.intent);
                            }
                            activity.finish();
                        } else {
                            if (result.type == 2) {
                                IMUtils.showToast(activity, "添加成功");
                                result.intent = null;
                            }
                            activity.showDialogAndFinish(result.tips, result.intent);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Captures the page, keyword, paging type and search types when created, so the background
     * work does not read activity fields that later edits change.
     */
    private static class SearchTask extends AsyncTask<Void, Void, HashMap<String, ArrayList<Contacts>>> {
        WeakReference<ChatGroupMemberAddActivity> reference;
        SearchContactsExternalType pagingType;
        ArrayList<SearchContactsExternalType> searchContactsExternalTypes;
        int page;
        String keyword;

        SearchTask(ChatGroupMemberAddActivity activity, int page, String keyword) {
            this.reference = new WeakReference<>(activity);
            this.keyword = keyword;
            this.page = page;
            this.pagingType = activity.pagingType;
            this.searchContactsExternalTypes = activity.searchContactsExternalTypes;
        }

        @Override
        protected HashMap<String, ArrayList<Contacts>> doInBackground(Void... params) {
            HashMap<String, ArrayList<Contacts>> data = new HashMap<>();
            // Page 0 searches local friends into the "通讯录" section, then takes the first 20
            // matches from each external type under its title, leaving out any section with no
            // hits.
            if (page == 0) {
                ArrayList<Contacts> friends = ChatManager.getInstance().getContactsDbManager().searchFriends(keyword);
                if (friends != null && friends.size() > 0) {
                    data.put("通讯录", friends);
                }
                if (searchContactsExternalTypes.size() > 0) {
                    for (int i = 0; i < searchContactsExternalTypes.size(); i++) {
                        SearchContactsExternalType externalType = searchContactsExternalTypes.get(i);
                        ArrayList<Contacts> arrayList = externalType.search(keyword, 20, page);
                        if (arrayList != null && arrayList.size() > 0) {
                            data.put(externalType.title, arrayList);
                        }
                    }
                }
            } else {
                // Later pages ask only the paging type; page only becomes non-zero after
                // onPostExecute advanced it under a non-null pagingType, so this branch always has
                // one.
                ArrayList<Contacts> arrayList = pagingType.search(keyword, 20, page);
                if (arrayList != null && arrayList.size() > 0) {
                    data.put(pagingType.title, arrayList);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<Contacts>> map) {
            super.onPostExecute(map);
            ChatGroupMemberAddActivity activity = reference.get();
            if (activity != null) {
                activity.xrv_search.loadMoreComplete();
                // A page-0 result replaces everything shown, so results from an earlier keyword do
                // not linger under the new ones. The task's own page decides, since a search queued
                // behind another for a new keyword still asks for page 0.
                if (page == 0) {
                    activity.results.clear();
                }
                if (map != null && map.size() > 0) {
                    if (page == 0) {
                        activity.results.putAll(map);
                    } else {
                        // A later page is appended only when the paging section already exists in
                        // results; otherwise the page is dropped.
                        if (pagingType != null && map.get(pagingType.title) != null && activity.results.get(pagingType.title) != null) {
                            activity.results.get(pagingType.title).addAll(map.get(pagingType.title));
                        }
                    }
                }
                activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();

                // The page advances only when the paging section returned hits. For example, a
                // first page of 20 sets page to 1 and keeps load-more on, and a next page of 7
                // sets page to 2 and turns load-more off.
                if (pagingType != null && map.get(pagingType.title) != null && map.get(pagingType.title).size() > 0) {
                    activity.page = page + 1;
                    if (map.get(pagingType.title).size() < 20) {
                        activity.xrv_search.setLoadingMoreEnabled(false);
                    } else {
                        activity.xrv_search.setLoadingMoreEnabled(true);
                    }
                } else {
                    activity.xrv_search.setLoadingMoreEnabled(false);
                }
                // The list is shown only when some section holds results, so a search with no hits
                // leaves it hidden.
                if (activity.results.size() > 0) {
                    activity.xrv_search.setVisibility(View.VISIBLE);
                } else {
                    activity.xrv_search.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Create mode only: asks the server whether a group with the selected members already exists.
     * When ret_code is 1 and data is non-empty, a dialog lets the user open that group's chat or
     * create a new group; any other answer, or an error, goes straight to group setup with the
     * selection.
     */
    public void checkSameGroup() {
        IMBaseLoader.observe(IMLoader.checkSameGroup(listFriendChecked)).subscribe(new IMBaseObserver<CheckSameGroupResult>() {
            @Override
            public void onNext(CheckSameGroupResult value) {
                super.onNext(value);
                if (value.ret_code == 1 && value.data != null && value.data.size() > 0) {
                    checkSameGroupDialog = new CheckSameGroupDialog(ChatGroupMemberAddActivity.this, value.data, new CheckSameGroupDialog.Callback() {
                        @Override
                        public void createGroup() {
                            IMGroupEditInfoActivity.start(ChatGroupMemberAddActivity.this, listFriendChecked);
                        }

                        @Override
                        public void startChat(String groupId) {
                            IM.startGroupChatActivity(ChatGroupMemberAddActivity.this, groupId, true);
                        }
                    });
                    checkSameGroupDialog.show();
                } else {
                    IMGroupEditInfoActivity.start(ChatGroupMemberAddActivity.this, listFriendChecked);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                IMGroupEditInfoActivity.start(ChatGroupMemberAddActivity.this, listFriendChecked);
            }
        });
    }

    /**
     * Payload for handler messages 3 and 4: tips selects the dialog path, type selects the toast,
     * and intent is the optional next screen.
     */
    private static class Result {
        boolean succeed;
        String groupid;
        String tips;
        int type;
        Intent intent;
    }
}
