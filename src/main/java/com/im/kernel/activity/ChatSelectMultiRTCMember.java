/*
 * Lets the user pick contacts for a multi-party RTC call. With no "roomid" extra it starts a new
 * call and pre-selects the current user; with a roomid it invites the picks into that room.
 * Friends load from the contacts database on a background thread into an alphabetical list, and
 * the first rows of that list open external contact types. Typing a keyword runs a SearchTask that
 * fills the shared results map behind the search list. Picks from either list follow the same
 * toggle rules, update selectedMembers and selectedContacts together and refresh all three
 * adapters; confirming hands selectedMembers to RTC and closes the screen.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.api.external.SelectContactsExternalType;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.ChatMultiRtcSelectedAdapter;
import com.im.kernel.adapter.ChatSelectMultiMemberAdapter;
import com.im.kernel.adapter.ChatSelectMultiMemberSearchAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatSelectMultiRTCMember extends
        BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tv_header_right;
    private ListView lv_members;
    /**
     * IM user names already in the room, read from the "curMembers" extra. A contact listed here
     * can never be added to the selection.
     */
    private ArrayList<String> curMembers = new ArrayList<>();
    /**
     * People handed to RTC on confirm, in pick order. When no roomid is given, index 0 is the
     * current user, and that entry cannot be removed.
     */
    private ArrayList<RTCMultiMember> selectedMembers = new ArrayList<>();
    /** The contacts of selectedMembers, index for index: the list adapters mark them as picked. */
    private ArrayList<Contacts> selectedContacts = new ArrayList<>();
    private RecyclerView rv_selected;
    private EditText et_keyword;
    private XRecyclerView xrv_search;
    /**
     * Search sections keyed by title, such as the local address book or an external type's title.
     * The search adapter reads this map directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private HashMap<String, ArrayList<Contacts>> results = new HashMap<String, ArrayList<Contacts>>();
    private View rl_data, rl_searchdata;
    private View rl_cancel;
    private View iv_no_data;
    /**
     * Friends from the contacts database, filled by handler message 1 and read by the list adapter
     * together with pinyin_list, their sorted group letters.
     */
    private ArrayList<Contacts> friends = new ArrayList<Contacts>();
    private List<Character> pinyin_list = new ArrayList<Character>();
    /**
     * Screen mode: 0 shows the friend list, 1 is keyword search opened by tapping the input, and 2
     * shows one external type opened from a header row of the list. Back handling and the reset
     * after a pick both depend on it.
     */
    private int current = 0;
    /**
     * Most members selectedMembers may hold, read from the "limit" extra. 0 means no limit.
     */
    private int limit;
    private String roomid;
    /**
     * Next search page to request. It is reset to 0 on each keyword change and advanced by
     * SearchTask only when the paging type returned rows.
     */
    private int page;
    private ArrayList<SelectContactsExternalType> selectContactsExternalTypes;
    private ArrayList<SearchContactsExternalType> searchContactsExternalTypes;
    /**
     * Posts background results to the main thread. It is created in initView before any loader
     * thread starts.
     */
    UIHandler handler;
    /**
     * First search type with supportPaging. Only this type is queried for pages after 0, so if no
     * type supports paging, no further pages ever load.
     */
    SearchContactsExternalType pagingType = null;
    private ChatMultiRtcSelectedAdapter chatMultiRtcSelectedAdapter;
    private ChatSelectMultiMemberSearchAdapter chatSelectMultiMemberSearchAdapter;
    private ChatSelectMultiMemberAdapter chatSelectMultiMemberAdapter;
    private TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit restarts at page 0, so results for the new keyword replace the earlier
            // ones instead of being appended to them.
            page = 0;
            // The untrimmed text is tested here, while the search itself gets the trimmed keyword.
            if (!IMStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.VISIBLE);
                search(s.toString().trim());
            } else {
                // Clearing the text empties the results and hides the result list but leaves the
                // search panel showing.
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private Dialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_select_multi_rtc);
        setTitle("选择联系人");
        setRight1("");
        // initView must run before getAllContacts because the loader thread posts to the handler
        // created there.
        initView();
        getAllContacts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_cancel) {
            // Setting empty text fires keywordWatcher, which clears the results.
            et_keyword.setText("");
        } else if (v.getId() == R.id.ll_header_left) {
            // The header back button leaves either search mode and returns to the friend list. It
            // closes the screen only from mode 0.
            if (current == 2 || current == 1) {// 搜索状态下点击返回，退出搜索
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                hideKeyboard(true);
            } else {
                finish();
            }


        } else if (v.getId() == R.id.rl_searchdata) {// 点击搜索区域，退出搜索
            if (current == 2 || current == 1) {
                // Tapping the empty search area also wipes the keyword before restoring the friend
                // list.
                et_keyword.setText("");
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                hideKeyboard(true);
            }
        } else if (v.getId() == R.id.ll_header_right) {
            // A new call needs someone besides the pre-selected current user, so the size must
            // exceed 1; an invite needs at least 1. For example, a new call with self and one
            // friend has size 2 > 1 and starts. An invite with nobody picked gives 0 > 0, so the
            // tap does nothing.
            if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                if (IMStringUtils.isNullOrEmpty(roomid)) {
                    // With no room, the selected members start a new call; otherwise they are
                    // invited into roomid.
                    RTC.getInstance().startMultiRTC(selectedMembers, null);
                } else {
                    RTC.getInstance().inviteMoreMembers(selectedMembers,roomid,null);
                }
                finish();
            }
        } else if (v.getId() == R.id.et_keyword) {// 点击调出键盘，显示搜索的布局
            // Keyword search opens only from the friend list. Load-more is switched back on here
            // because mode 2 turns it off.
            if (current == 0) {
                current = 1;
                xrv_search.setLoadingMoreEnabled(true);
                page = 0;
                results.clear();
                xrv_search.setVisibility(View.GONE);
                hideKeyboard(false);
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                rl_data.setVisibility(View.GONE);
                rl_searchdata.setVisibility(View.VISIBLE);
                iv_no_data.setVisibility(View.GONE);
            }
        }
    }

    //所有视图初始化，获取sidebar 等操作
    private void initView() {
        current = 0;
        handler = new UIHandler(this);
        roomid = getIntent().getStringExtra("roomid");
        // A missing "limit" extra gives 0, meaning unlimited.
        limit = getIntent().getIntExtra("limit", 0);
        curMembers = (ArrayList<String>) getIntent().getSerializableExtra(
                "curMembers");
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        if (curMembers == null) {
            curMembers = new ArrayList<String>();
        }
        // Without a room this is a new call, so the current user is added as the first member. A
        // matching contact is added at the same time, keeping the two selection lists aligned by
        // index.
        if (IMStringUtils.isNullOrEmpty(roomid)) {
            RTCMultiMember temp_member = new RTCMultiMember();
            temp_member.username = ChatInit.getImusername();
            temp_member.nickname = ChatInit.getNickname();
            temp_member.avatar = ChatInit.getLogoUrl();
            selectedMembers.add(temp_member);
            Contacts me = new Contacts();
            me.imusername = temp_member.username;
            selectedContacts.add(me);
        }
        // rl_select, the strip of chosen members, shows only while the selection is non-empty.
        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        // 获取外部的联系人类型
        selectContactsExternalTypes = ChatManager.getInstance()
                .getImuiConfigs().getSelectContactsExternalTypes();
        searchContactsExternalTypes = ChatManager.getInstance()
                .getImuiConfigs().getSearchContactsExternalTypes();

        // Takes the first external search type that supports paging and ignores any later ones.
        for (SearchContactsExternalType searchContactsExternalType : searchContactsExternalTypes) {
            if (searchContactsExternalType.supportPaging) {
                pagingType = searchContactsExternalType;
                break;
            }
        }
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        lv_members = (ListView) findViewById(R.id.lv_members);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_data = findViewById(R.id.rl_data);
        iv_no_data = findViewById(R.id.iv_no_data);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        // Tapping a chip in the selected strip removes that member unless it is the current user.
        // Removing at the same index from both lists keeps them aligned, and both contact lists
        // are redrawn so their pick marks clear.
        chatMultiRtcSelectedAdapter = new ChatMultiRtcSelectedAdapter(selectedMembers, new ChatMultiRtcSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if (!selectedMembers.get(position).username.equals(ChatInit.getImusername())) {
                    selectedMembers.remove(position);
                    selectedContacts.remove(position);
                    chatMultiRtcSelectedAdapter.notifyItemRemoved(position);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    if (selectedMembers.size() > 0) {
                        findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rl_select).setVisibility(View.GONE);
                    }

                    // Uses the same threshold as confirm, so "确定(n)" appears only when confirming
                    // would act. For example, a new call with self plus two picks shows 确定(3).
                    if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                        tv_header_right.setText("确定("
                                + selectedMembers.size() + ")");
                    } else {
                        tv_header_right.setText("");
                    }
                }
            }

        });
        rv_selected.setAdapter(chatMultiRtcSelectedAdapter);
        rl_searchdata = findViewById(R.id.rl_searchdata);
        rl_searchdata.setOnClickListener(this);
        xrv_search = (XRecyclerView) findViewById(R.id.xrv_search);
        rl_cancel.setOnClickListener(this);
        et_keyword.addTextChangedListener(keywordWatcher);
        // The last argument is the number of external type rows placed before the friends.
        // onItemClick uses the same count to tell the two kinds of rows apart.
        chatSelectMultiMemberAdapter = new ChatSelectMultiMemberAdapter(
                friends, pinyin_list, selectContactsExternalTypes,
                curMembers, selectedContacts, selectContactsExternalTypes.size());
        lv_members.setAdapter(chatSelectMultiMemberAdapter);
        lv_members.setOnItemClickListener(this);
        xrv_search.addOnScrollListener(onScrollListener);
        // 剩余2条时触发加载更多
        xrv_search.setLimitNumberToCallLoadMore(2);
        chatSelectMultiMemberSearchAdapter = new ChatSelectMultiMemberSearchAdapter(
                results, curMembers, selectedContacts, new ChatSelectMultiMemberSearchAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                Contacts contacts = chatSelectMultiMemberSearchAdapter.getItem(position);
                // Looks for the tapped contact among the picks by user name. A hit toggles it off,
                // unless it is the current user; a miss adds it, provided it is not already in the
                // room.
                int flag = -1;
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (selectedMembers.get(i).username.equals(contacts.imusername)) {
                        flag = i;
                        break;
                    }
                }
                if (flag > -1) {
                    if (!selectedMembers.get(flag).username.equals(ChatInit.getImusername())) {
                        selectedMembers.remove(flag);
                        selectedContacts.remove(flag);
                        chatMultiRtcSelectedAdapter.notifyItemRemoved(flag);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    }
                } else if (!curMembers.contains(contacts.imusername)) {
                    // Adds only while under the limit. With limit 5 and 5 already selected, 5 > 5
                    // fails and a toast reports that the limit is reached; limit 0 skips the
                    // check.
                    if (limit == 0 || limit > selectedMembers.size()) {
                        RTCMultiMember temp_member = new RTCMultiMember();
                        temp_member.username = contacts.imusername;
                        temp_member.avatar = contacts.avatar;
                        temp_member.nickname = NickNameUtil.getNickName(contacts);
                        selectedMembers.add(temp_member);
                        selectedContacts.add(contacts);
                        chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    } else {
                        IMUtils.showToast(ChatSelectMultiRTCMember.this,
                                "人数已达上限");
                    }
                }
                // After a pick from keyword search, the search closes and the friend list returns.
                // In mode 2 the external list stays open so more picks can be made.
                if (current == 1) {// 搜索状态下点击后，重置当前页面
                    et_keyword.setText("");
                    rl_data.setVisibility(View.VISIBLE);
                    rl_searchdata.setVisibility(View.GONE);
                    iv_no_data.setVisibility(View.GONE);
                    page = 0;
                    results.clear();
                    xrv_search.setVisibility(View.GONE);
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    current = 0;
                    hideKeyboard(true);
                }
                if (selectedMembers.size() > 0) {
                    findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_select).setVisibility(View.GONE);
                }
                if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                    tv_header_right.setText("确定("
                            + selectedMembers.size() + ")");
                } else {
                    tv_header_right.setText("");
                }
            }
        }, selectContactsExternalTypes.size());
        xrv_search.setAdapter(chatSelectMultiMemberSearchAdapter);
        xrv_search.setPullRefreshEnabled(false);
        xrv_search.setLoadingMoreProgressStyle(4);
        // 加载更多时继续搜索下一页
        xrv_search.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Fetches the next page with the page number left by the last SearchTask and the
                // current keyword.
                search(et_keyword.getText().toString().trim());
            }
        });

        TextView tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        // Sidebar letters run A to Z plus '#'. Touching one scrolls to the first friend in that
        // group; a letter with no friends returns position -1 and leaves the list where it is.
        sideBar.setRightCharacter(new String[]{
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
                "Y", "Z", "#"});
        sideBar.setTextView(tv_list_mid_letter);
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = chatSelectMultiMemberAdapter.getPositionForSection(s
                        .charAt(0));
                if (position != -1) {
                    lv_members.setSelection(position);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key is handled, and back is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Hardware back leaves only mode 2. In modes 0 and 1 it closes the screen, unlike the
            // header back button, which also leaves mode 1.
            if (current == 2) {// 当搜索详情的时候，点击退回事件
                current = 0;
                rl_data.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
                page = 0;
                results.clear();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                xrv_search.setVisibility(View.GONE);
            } else {
                this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll state change in the results hides the keyboard so it does not cover the
            // list.
            hideKeyboard(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    /**
     * Always focuses the input first. It then hides the keyboard when hidden is true, or shows it
     * with the cursor moved to the end of the text; it does nothing further if there is no input
     * method service.
     */
    private void hideKeyboard(boolean hidden) {
        // 设置输入框里面的内容为可编辑状态
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        // 显示、隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (hidden) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }

    // 获取联系人所有
    private void getAllContacts() {

        // Reads friends off the main thread and posts them as message 1, so the adapter's lists
        // are changed only inside the handler.
        new Thread() {
            public void run() {
                super.run();
                ArrayList<Contacts> list_friends = ChatManager.getInstance()
                        .getContactsDbManager().queryListFriendInfos();
                Message msg = handler.obtainMessage(1);
                msg.obj = list_friends;
                handler.sendMessage(msg);
            }

        }.start();
    }

    private void search(String keyword) {
        // Each call starts a new task with the current page. For a new keyword, keywordWatcher has
        // already reset page to 0.
        new SearchTask(this, page, keyword).execute();
    }

    /**
     * Loads every contact of the external type at index what on a background thread. It replaces
     * results with that single section under the type's title, then posts message 2 to redraw.
     * what is the tapped list position, which equals the type's index because type rows come
     * first.
     */
    private void getExtra(final int what) {

        new Thread() {
            public void run() {
                super.run();
                ArrayList<Contacts> list_friends = selectContactsExternalTypes
                        .get(what).getAll();
                results.clear();
                results.put(selectContactsExternalTypes.get(what).title,
                        list_friends);
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    // 处理UI刷新
    private static class UIHandler extends Handler {
        /**
         * The reference is weak so a pending message does not keep a closed activity alive.
         * Messages that arrive after the activity is collected are dropped.
         */
        WeakReference<ChatSelectMultiRTCMember> reference;

        public UIHandler(ChatSelectMultiRTCMember chatSelectMultiMemberActivity) {
            this.reference = new WeakReference<>(chatSelectMultiMemberActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSelectMultiRTCMember helper = reference.get();
            if (helper != null) {
                switch (msg.what) {
                    case 1:// 获取所有好友
                        ArrayList<Contacts> list = (ArrayList<Contacts>) msg.obj;
                        // Group letters are rebuilt from the new list before the friends are
                        // swapped in, and then the list is redrawn once.
                        helper.pinyin_list.clear();
                        helper.pinyin_list.addAll(IMUtils.sortGroupItem(list));
                        helper.friends.clear();
                        helper.friends.addAll(list);
                        helper.chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        break;
                    case 2:// 点击布局，通过外部获取数据
                        helper.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                        // The result list shows only if the loaded section was put into results.
                        if (helper.results.size() > 0) {
                            helper.xrv_search.setVisibility(View.VISIBLE);
                        } else {
                            helper.xrv_search.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs one page of a keyword search off the main thread and merges it into the activity's
     * results. The page and the paging type are copied when the task is created, so later changes
     * to the activity's page do not affect a task already running.
     */
    private static class SearchTask extends
            AsyncTask<Void, Void, HashMap<String, ArrayList<Contacts>>> {
        String keyword;
        WeakReference<ChatSelectMultiRTCMember> reference;
        SearchContactsExternalType pagingType;
        int page;
        ArrayList<SearchContactsExternalType> searchContactsExternalTypes;

        SearchTask(ChatSelectMultiRTCMember chatSelectMultiMemberActivity,
                   int page, String keyword) {
            super();
            reference = new WeakReference<>(chatSelectMultiMemberActivity);
            this.keyword = keyword;
            this.page = page;
            this.pagingType = chatSelectMultiMemberActivity.pagingType;
            searchContactsExternalTypes = chatSelectMultiMemberActivity.searchContactsExternalTypes;
        }

        @Override
        protected HashMap<String, ArrayList<Contacts>> doInBackground(
                Void... params) {
            //第0页时搜索本地通讯录和所有外部类型
            HashMap<String, ArrayList<Contacts>> hashtemp = new HashMap<String, ArrayList<Contacts>>();
            // Page 0 queries the local friends database and every external type, with a page size
            // of 20. Sections with no rows are left out, so an empty map means nothing matched.
            if (page == 0) {
                ArrayList<Contacts> list = ChatManager.getInstance()
                        .getContactsDbManager()
                        .searchFriends(keyword);
                if (list != null && list.size() > 0)
                    hashtemp.put("通讯录", list);
                if (searchContactsExternalTypes.size() > 0) {
                    for (int i = 0; i < searchContactsExternalTypes.size(); i++) {
                        SearchContactsExternalType searchContactsExternalTypeString = searchContactsExternalTypes
                                .get(i);
                        ArrayList<Contacts> searchExternal = searchContactsExternalTypeString
                                .search(keyword, 20, page);

                        if (searchExternal != null && searchExternal.size() > 0) {
                            hashtemp.put(searchContactsExternalTypeString.title,
                                    searchExternal);
                        }
                    }
                }
            } else {// 搜索外部的数据
                // Page only rises above 0 after the paging type returned rows, so pagingType is
                // set whenever this branch runs.
                ArrayList<Contacts> searchExternal = pagingType.search(keyword, 20,
                        page);
                if (searchExternal != null && searchExternal.size() > 0) {
                    hashtemp.put(pagingType.title, searchExternal);
                }
            }
            return hashtemp;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<Contacts>> result) {
            super.onPostExecute(result);
            ChatSelectMultiRTCMember helper = reference.get();
            if (helper != null) {
                // Ends the load-more spinner whatever the result was.
                helper.xrv_search.loadMoreComplete();
                // The task's own page decides, since a search queued behind another for a new
                // keyword still asks for page 0. Page 0 replaces all results, and later pages append.
                if (page == 0) {
                    helper.results.clear();
                }
                if (result != null && result.size() > 0) {
                    if (page == 0) {
                        helper.results.putAll(result);
                    } else {
                        // Later pages append only to the paging type's existing section. If page 0
                        // produced no section for that type, the extra rows are dropped.
                        if (pagingType != null
                                && result.get(pagingType.title) != null
                                && helper.results.get(pagingType.title) != null) {
                            helper.results.get(pagingType.title).addAll(result.get(pagingType.title));
                        }
                    }
                }
                helper.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                // The page advances only when the paging type returned rows. For example, page 0
                // returns 20 rows from it: page becomes 1 and load-more stays on. Page 1 then
                // returns 7: page becomes 2 and load-more turns off, because fewer than 20 rows
                // marks the end.
                if (pagingType != null && result.get(pagingType.title) != null
                        && result.get(pagingType.title).size() > 0) {
                    helper.page = page + 1;
                    if (result.get(pagingType.title).size() < 20) {
                        helper.xrv_search.setLoadingMoreEnabled(false);
                    } else {
                        helper.xrv_search.setLoadingMoreEnabled(true);
                    }
                } else {
                    helper.xrv_search.setLoadingMoreEnabled(false);
                }
                if (helper.results.size() > 0) {
                    helper.xrv_search.setVisibility(View.VISIBLE);
                } else {
                    helper.xrv_search.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions below the external type count are header rows that open a type; rows from that
        // count onward are friends. With 2 types, positions 0 and 1 open a type and position 2 is
        // the first friend.
        if (selectContactsExternalTypes.size() <= position) {
            Contacts contacts = (Contacts) chatSelectMultiMemberAdapter
                    .getItem(position);
            int flag = -1;
            for (int i = 0; i < selectedMembers.size(); i++) {
                if (selectedMembers.get(i).username.equals(contacts.imusername)) {
                    flag = i;
                    break;
                }
            }
            if (flag > -1) {//代表已经存在了
                if (!selectedMembers.get(flag).username.equals(ChatInit.getImusername())) {
                    selectedMembers.remove(flag);
                    selectedContacts.remove(flag);
                    chatMultiRtcSelectedAdapter.notifyItemRemoved(flag);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                }
            } else if (!curMembers.contains(contacts.imusername)) {//代表存在当前房间了，则不做处理
                // The same limit rule as in the search list applies: limit 0 means unlimited;
                // otherwise a pick is added only while the selection is smaller than limit.
                if (limit == 0 || limit > selectedMembers.size()) {
                    RTCMultiMember temp_member = new RTCMultiMember();
                    temp_member.username = contacts.imusername;
                    temp_member.avatar = contacts.avatar;
                    temp_member.nickname = NickNameUtil.getNickName(contacts);
                    selectedMembers.add(temp_member);
                    selectedContacts.add(contacts);
                    chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                } else {
                    IMUtils.showToast(ChatSelectMultiRTCMember.this,
                            "人数已达上限");
                }
            }
        } else {
            // Opening an external type switches to mode 2, clears the old results and turns off
            // load-more, since this view is filled by a single getAll call.
            xrv_search.setLoadingMoreEnabled(false);
            current = 2;
            page = 0;
            results.clear();
            chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            xrv_search.setVisibility(View.GONE);
            rl_data.setVisibility(View.GONE);
            rl_searchdata.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            getExtra(position);
        }
        // After any tap, the selected strip and the confirm label are updated with the same
        // thresholds as the other pick handlers.
        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
            tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
            tv_header_right.setText("确定("
                    + selectedMembers.size() + ")");
        } else {
            tv_header_right.setText("");
        }

    }
}
