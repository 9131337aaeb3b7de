/*
 * Lets the user pick members of a chat group for a multi-party RTC call, either to start a new
 * call or to invite more people into an existing room. Group members load from the contacts
 * database on a worker thread and reach the alphabetic list through UIHandler. Typed keywords run
 * SearchTask, which fills a separate search list. Both lists and the strip of chosen people read
 * selectedMembers and selectedContacts, which every toggle path edits at the same index. The
 * header confirm button hands selectedMembers to RTC and closes the screen.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.ChatMultiRtcSelectedAdapter;
import com.im.kernel.adapter.ChatSelectMultiGroupMemberAdapter;
import com.im.kernel.adapter.ChatSelectMultiGroupMemberSearchAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads four intent extras: groupid, roomid (null or empty starts a new call, otherwise invites
 * into that room), limit (0 means no cap) and curMembers (usernames already in the room, which
 * cannot be picked).
 */
public class ChatSelectMultiRTCGroupMember extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lv_members;
    private ImageView iv_left_icon;
    private EditText et_keyword;
    private TextView tv_header_right;

    /**
     * Holds imusername strings. Every toggle path checks it with contains before adding, so these
     * users never enter selectedMembers.
     */
    private ArrayList<String> curMembers = new ArrayList<>();//已存在房间成员
    /**
     * The list handed to RTC on confirm. In a new call, index 0 is the current user, added by
     * initView and never removable.
     */
    private ArrayList<RTCMultiMember> selectedMembers = new ArrayList<>();//新增选中成员
    /** The members of selectedMembers, index for index: the list adapters mark them as picked. */
    private ArrayList<ContactsGroup> selectedContacts = new ArrayList<>();

    private ChatSelectMultiGroupMemberAdapter chatSelectMultiMemberAdapter;
    private ChatSelectMultiGroupMemberSearchAdapter chatSelectMultiMemberSearchAdapter;
    private Dialog mProcessDialog;
    UIHandler handler;
    /**
     * Search hits shown by xrv_search. SearchTask replaces them whole, and each way out of search
     * mode clears them.
     */
    private ArrayList<ContactsGroup> results = new ArrayList<>();
    /**
     * Every member of the group, shown in lv_members. It is filled by UIHandler message 1 once
     * getAllContacts finishes.
     */
    private ArrayList<ContactsGroup> friends = new ArrayList<>();
    private String groupid, roomid;
    /**
     * Checked against selectedMembers.size() before each add, so the initiator counts too.
     * Example: limit 4 in a new call allows self plus 3 picks, then 4 <= 4 shows the limit toast.
     */
    private int limit;
    private View rl_cancel, rl_data;
    private View iv_no_data, rl_searchdata;
    private TextView tv_menu_child;
    /**
     * Tapping the keyword field moves 0 to 1. The back arrow, a tap on the search overlay and
     * picking a search hit all reset it to 0.
     */
    private int current = 0;      //current 0-正常  1-输入关键字正在查询  2-通讯录列表搜索中

    /**
     * Section letters returned by IMUtils.sortGroupMember. The list adapter uses them for side-bar
     * jumps.
     */
    private List<Character> pinyin_list = new ArrayList<>();
    private XRecyclerView xrv_search;
    private int page;
    private RecyclerView rv_selected;
    private ChatMultiRtcSelectedAdapter chatMultiRtcSelectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getAllContacts, because the loader thread needs groupid and
        // handler, and the handler's message refreshes chatSelectMultiMemberAdapter, all set up in
        // initView.
        setView(R.layout.zxchat_activity_select_multi_rtc);
        setTitle("选择联系人");
        setRight1("");
        initView();
        getAllContacts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_cancel) {
            // Clearing the text fires keywordWatcher's empty branch, which empties results and
            // hides the cancel button.
            et_keyword.setText("");
        } else if (v.getId() == R.id.ll_header_left) {
            // While searching, the back arrow leaves search mode instead of closing the screen.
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
            // Tapping the overlay exits search exactly like the back arrow, but does nothing in
            // mode 0.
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
            // A new call needs someone besides the pre-added initiator, while an invite needs one
            // pick. Example: new call with self plus one pick gives 2 > 1, so startMultiRTC runs.
            // An invite with one pick gives 1 > 0, so inviteMoreMembers runs. Below the threshold
            // the tap does nothing and the screen stays open.
            if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                if (IMStringUtils.isNullOrEmpty(roomid)) {
                    RTC.getInstance().startMultiRTC(selectedMembers, groupid);
                } else {
                    RTC.getInstance().inviteMoreMembers(selectedMembers, roomid, groupid);
                }
                finish();
            }
        } else if (v.getId() == R.id.et_keyword) {
            if (current == 0) {
                current = 1;
                // Re-enabled here because every SearchTask result switches loading-more off.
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

    private void initView() {
        current = 0;
        handler = new UIHandler(this);
        groupid = getIntent().getStringExtra("groupid");
        roomid = getIntent().getStringExtra("roomid");
        limit = getIntent().getIntExtra("limit", 0);
        // A missing extra becomes an empty list, so the contains checks in the toggle paths work.
        curMembers = (ArrayList<String>) getIntent().getSerializableExtra("curMembers");
        if (curMembers == null) {
            curMembers = new ArrayList<>();
        }
        //多人聊天发起人加入默认选项
        if (IMStringUtils.isNullOrEmpty(roomid)) {
            RTCMultiMember currentMember = new RTCMultiMember();
            currentMember.username = ChatInit.getImusername();
            currentMember.nickname = ChatInit.getNickname();
            currentMember.avatar = ChatInit.getLogoUrl();
            selectedMembers.add(currentMember);
            ContactsGroup me = new ContactsGroup();
            me.imusername = currentMember.username;
            selectedContacts.add(me);
        }
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        // The count shown includes the initiator in a new call. Example: self plus two picks reads
        // as 3.
        if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
            tv_header_right.setText("确定(" + selectedMembers.size() + ")");
        } else {
            tv_header_right.setText("");
        }
        lv_members = (ListView) findViewById(R.id.lv_members);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_data = findViewById(R.id.rl_data);
        tv_menu_child = (TextView) findViewById(R.id.tv_menu_child);
        iv_no_data = findViewById(R.id.iv_no_data);
        iv_left_icon = (ImageView) findViewById(R.id.iv_left_icon);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);

        rv_selected = findViewById(R.id.rv_selected);
        chatMultiRtcSelectedAdapter = new ChatMultiRtcSelectedAdapter(selectedMembers, new ChatMultiRtcSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Removal by position from both lists relies on the two lists being index-aligned.
                // The current user's own entry is skipped, so it stays.
                if (!selectedMembers.get(position).username.equals(ChatInit.getImusername())) {//默认发起通话人员不可移除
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
                    if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                        tv_header_right.setText("确定(" + selectedMembers.size() + ")");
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
        // selectedContacts and curMembers are later edited in place, and after each edit the
        // adapters are only notified.
        chatSelectMultiMemberAdapter = new ChatSelectMultiGroupMemberAdapter(friends, pinyin_list, curMembers, selectedContacts);
        lv_members.setAdapter(chatSelectMultiMemberAdapter);
        lv_members.setOnItemClickListener(this);
        xrv_search.addOnScrollListener(onScrollListener);
        xrv_search.setLimitNumberToCallLoadMore(2);
        chatSelectMultiMemberSearchAdapter = new ChatSelectMultiGroupMemberSearchAdapter(results, curMembers, selectedContacts, new ChatSelectMultiGroupMemberSearchAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // The clicked hit is looked up by imusername with a linear scan of
                // selectedMembers. A match means deselect, and no match means try to add.
                Contacts contacts = chatSelectMultiMemberSearchAdapter.getItem(position);
                //已选中则移除，未选中则新增（如果是已存在房间联系人，不可勾选）
                int pos = -1;
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (selectedMembers.get(i).username.equals(contacts.imusername)) {
                        pos = i;
                        break;
                    }
                }
                if (pos > -1) {
                    if (!selectedMembers.get(pos).username.equals(ChatInit.getImusername())) {
                        selectedMembers.remove(pos);
                        selectedContacts.remove(pos);
                        chatMultiRtcSelectedAdapter.notifyItemRemoved(pos);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Users already in the room are ignored without a message. The limit toast
                    // appears only for new picks.
                    if (!curMembers.contains(contacts.imusername)) {
                        if (limit != 0 && limit <= selectedMembers.size()) {
                            IMUtils.showToast(ChatSelectMultiRTCGroupMember.this, "人数已达上限");
                        } else {
                            RTCMultiMember item = new RTCMultiMember();
                            item.username = contacts.imusername;
                            item.avatar = contacts.avatar;
                            item.nickname = NickNameUtil.getNickName(contacts);
                            selectedMembers.add(item);
                            // Appending to both lists together keeps the index alignment that
                            // removals depend on.
                            selectedContacts.add((ContactsGroup) contacts);
                            chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                            chatSelectMultiMemberAdapter.notifyDataSetChanged();
                            chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Any tap on a search hit, whether it adds, removes or is ignored, returns to the
                // full list. The setText call also fires keywordWatcher, which clears results a
                // second time.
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
                //确定按钮设置
                if (selectedMembers.size() > 0) {
                    findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                    // Looks the header view up again. It is the same view initView already stored.
                    tv_header_right = (TextView) findViewById(R.id.tv_header_right);
                } else {
                    findViewById(R.id.rl_select).setVisibility(View.GONE);
                }
                if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
                    tv_header_right.setText("确定(" + selectedMembers.size() + ")");
                } else {
                    tv_header_right.setText("");
                }
            }
        });
        xrv_search.setAdapter(chatSelectMultiMemberSearchAdapter);
        xrv_search.setPullRefreshEnabled(false);
        xrv_search.setLoadingMoreProgressStyle(4);
        xrv_search.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                //底部自动加载更多
                search(et_keyword.getText().toString().trim());
            }
        });


        TextView tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        sideBar.setRightCharacter(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(tv_list_mid_letter);
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // member sits under that letter, so the list does not move.
                int position = chatSelectMultiMemberAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_members.setSelection(position);
                }
            }
        });
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any change in scroll state of the search list hides the keyboard.
            updateKeyboardState(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    private void updateKeyboardState(final boolean isHide) {
        // Focus is requested in both branches, so hiding uses the field's window token and showing
        // targets the focused field.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null)
            return;
        if (isHide) {
            //收起键盘
            inputManager.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            //光标移到末尾并弹出键盘
            et_keyword.setSelection(et_keyword.getText().toString().length());
            inputManager.showSoftInput(et_keyword, 0);
        }
    }

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // A non-empty text starts one search per keystroke. Tasks that finish after the text
            // moved on are dropped in onPostExecute. Text of only spaces counts as non-empty and
            // searches for the empty trimmed keyword.
            page = 0;
            if (!IMStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.VISIBLE);
                search(s.toString().trim());
            } else {
                // An empty field empties the hit list but leaves current and the panels as they
                // are.
                results.clear();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void getAllContacts() {
        // A plain thread does the database read. The result goes as message 1 to handler, which
        // was created on the main thread and so applies it there.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<ContactsGroup> contactsList = ChatManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid);
                Message msg = handler.obtainMessage(1);
                msg.obj = contactsList;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void search(String keyword) {
        // Each call builds a new task that captures the keyword at call time. execute() uses
        // AsyncTask's default serial executor.
        new SearchTask(this, keyword).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same toggle rules as a tap on a search hit, but the screen stays in list mode
        // and the keyword is left as it was.
        Contacts contacts = (Contacts) chatSelectMultiMemberAdapter.getItem(position);
        //已选中则移除，未选中则新增（如果是已存在房间联系人，不可勾选）
        int pos = -1;
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).username.equals(contacts.imusername)) {
                pos = i;
                break;
            }
        }
        // An already chosen member is removed from both lists, unless it is the current user,
        // whose entry is kept.
        if (pos > -1) {
            if (!selectedMembers.get(pos).username.equals(ChatInit.getImusername())) {
                selectedMembers.remove(pos);
                selectedContacts.remove(pos);
                chatMultiRtcSelectedAdapter.notifyItemRemoved(pos);
                chatSelectMultiMemberAdapter.notifyDataSetChanged();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            }
        } else {
            if (!curMembers.contains(contacts.imusername)) {
                // The cap is checked before adding. With limit 0 this check never blocks.
                if (limit != 0 && limit <= selectedMembers.size()) {
                    IMUtils.showToast(ChatSelectMultiRTCGroupMember.this, "人数已达上限");
                } else {
                    RTCMultiMember item = new RTCMultiMember();
                    item.username = contacts.imusername;
                    item.avatar = contacts.avatar;
                    item.nickname = NickNameUtil.getNickName(contacts);
                    selectedMembers.add(item);
                    selectedContacts.add((ContactsGroup) contacts);
                    chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                }
            }
        }
        //确定按钮设置
        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
            tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        if (selectedMembers.size() > (IMStringUtils.isNullOrEmpty(roomid) ? 1 : 0)) {
            tv_header_right.setText("确定(" + selectedMembers.size() + ")");
        } else {
            tv_header_right.setText("");
        }
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a closed screen alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatSelectMultiRTCGroupMember> reference;

        public UIHandler(ChatSelectMultiRTCGroupMember activity) {
            reference = new WeakReference<ChatSelectMultiRTCGroupMember>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSelectMultiRTCGroupMember activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Message 1 carries the full member list from getAllContacts.
                    final ArrayList<ContactsGroup> contacts = (ArrayList<ContactsGroup>) msg.obj;
                    activity.pinyin_list.clear();
                    // Section letters are rebuilt from the new list before friends is swapped, and
                    // both are followed by a single adapter refresh.
                    activity.pinyin_list.addAll(IMUtils.sortGroupMember(contacts));
                    activity.friends.clear();
                    activity.friends.addAll(contacts);
                    activity.chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Message 2 only refreshes the search adapter.
                    activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs a keyword search of the group's members off the main thread and applies the hits on it.
     * The activity is held weakly, as in UIHandler.
     */
    private static class SearchTask extends AsyncTask<Void, Void, ArrayList<ContactsGroup>> {
        WeakReference<ChatSelectMultiRTCGroupMember> reference;
        String keyword;
        String groupid;

        SearchTask(ChatSelectMultiRTCGroupMember activity, String keyword) {
            reference = new WeakReference<>(activity);
            this.keyword = keyword;
            // groupid is copied while on the main thread, so doInBackground never touches the
            // activity.
            this.groupid = activity.groupid;
        }

        @Override
        protected ArrayList<ContactsGroup> doInBackground(Void... voids) {
            return ChatManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid, keyword);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsGroup> contacts) {
            super.onPostExecute(contacts);
            ChatSelectMultiRTCGroupMember activity = reference.get();
            if (activity == null) {
                return;
            }
            activity.xrv_search.loadMoreComplete();//关闭加载状态
            // Loading-more is turned off after every result, even one that is then dropped. Only
            // tapping the field from mode 0 turns it back on.
            activity.xrv_search.setLoadingMoreEnabled(false);
            // A result for a keyword that is no longer in the field is dropped.
            String text = activity.et_keyword.getText().toString();
            if (IMStringUtils.isNullOrEmpty(text) || !text.trim().equals(keyword)) {
                return;
            }
            //数据刷新
            activity.results.clear();
            activity.results.addAll(contacts);
            activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            // An empty result hides the search list.
            if (activity.results.size() > 0) {
                activity.xrv_search.setVisibility(View.VISIBLE);
            } else {
                activity.xrv_search.setVisibility(View.GONE);
            }
        }
    }

}
