/*
 * Lets the user pick several contacts and hands the picks back to the calling fragment. When a
 * group id is given, the contacts are the group's members read from the contacts database;
 * otherwise they are the list the caller passed in. The full list arrives through UIHandler
 * message 1, which fills the letter-indexed list. Typing a keyword runs a SearchTask against the
 * database and fills a separate results list. selectedMembers is shared by reference with all
 * three adapters, so each toggle notifies all of them, and `current` records whether the screen
 * shows the list (0) or search mode (1).
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.ContactsGroup;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatMultiGroupMemberSelectedAdapter;
import com.im.kernel.adapter.ChatSelectMultiGroupMemberAdapter;
import com.im.kernel.adapter.ChatSelectMultiGroupMemberSearchAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also the item-click listener for lv_members; taps in the search list and in the selected strip
 * are handled by adapter callbacks set up in initView.
 */
public class IMChatRecordsMSActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The picked contacts, matched by imusername rather than by object identity. The adapters hold
     * this same list, so it is changed in place after initView and never reassigned.
     */
    private ArrayList<ContactsGroup> selectedMembers;

    private TextView tv_selected_count;
    private RecyclerView rv_selected;
    private ChatMultiGroupMemberSelectedAdapter chatMultiRtcSelectedAdapter;

    private View rl_data, rl_searchdata;
    private View iv_no_data;
    private View rl_cancel;
    private View rl_search;
    private ListView lv_members;

    private EditText et_keyword;
    private TextView btn_send;
    private ChatSelectMultiGroupMemberAdapter chatSelectMultiMemberAdapter;
    private ChatSelectMultiGroupMemberSearchAdapter chatSelectMultiMemberSearchAdapter;
    private XRecyclerView xrv_search;
    /**
     * Usernames that may not be added: a tap on such a contact does nothing unless it is already
     * selected.
     */
    private ArrayList<String> curMembers = new ArrayList<>();

    /**
     * Search hits. SearchTask.onPostExecute replaces them wholesale, and they are cleared each
     * time search mode is left.
     */
    private ArrayList<ContactsGroup> results = new ArrayList<>();
    private ArrayList<ContactsGroup> friends = new ArrayList<>();
    /**
     * Section letters built from the contacts by IMUtils.sortGroupMember; the list adapter uses
     * them to map a side-bar letter to a row.
     */
    private List<Character> pinyin_list = new ArrayList<>();
    /**
     * 搜索页面的当前状态
     * <p>
     * 0：默认通讯录列表页，1：输入关键词。
     */
    private int current = 0;
    private int page;

    /**
     * Null or empty means no database lookup: contacts come from the "singleChatMembersMembers"
     * extra and the search box is hidden.
     */
    private String groupid;

    private UIHandler handler;
    private Dialog mProcessDialog;


    /**
     * Group variant. Nothing happens if the fragment has no activity or it is finishing. The
     * result comes back to the fragment's onActivityResult with requestCode, and "selected"
     * preselects entries.
     */
    public static void start(Fragment fragment, int requestCode, String groupid, ArrayList<ContactsGroup> selectedMembers) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, IMChatRecordsMSActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("groupid", groupid);
            bundle.putSerializable("selected", selectedMembers);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
        }
    }

    /**
     * Group-less variant. The given members are shown as they are, and because no "groupid" extra
     * is set, search is unavailable.
     */
    public static void start(Fragment fragment, int requestCode, ArrayList<ContactsGroup> singleChatMembersMembers, ArrayList<ContactsGroup> selectedMembers) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, IMChatRecordsMSActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("singleChatMembersMembers", singleChatMembersMembers);
            bundle.putSerializable("selected", selectedMembers);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_select_member_chatrecords);
        setTitle("选择联系人");
        setRight1("");
        // initView must run before getAllContacts, since the latter reads groupid and posts to
        // handler, both set in initView.
        initView();
        getAllContacts();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_cancel) {
            // Clearing the text fires keywordWatcher, which empties the results and hides this
            // cancel button.
            et_keyword.setText("");
        } else if (v.getId() == R.id.ll_header_left) {
            // In search mode, back leaves search and returns to the full list instead of closing
            // the screen.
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
            // A tap on the search overlay's empty area resets to the list the same way back does.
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

        } else if (v.getId() == R.id.btn_send) {
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            // Same "selected" key that start uses, so the caller can pass this list straight back
            // on the next launch.
            bundle.putSerializable("selected", selectedMembers);
            mIntent.putExtras(bundle);
            // 设置结果，并进行传送
            this.setResult(RESULT_OK, mIntent);
            finish();
        } else if (v.getId() == R.id.et_keyword) {
            // The first tap on the keyword box enters search mode. It re-enables load-more so
            // xrv_search can fire onLoadMore, and it shows the keyboard, since
            // updateKeyboardState(false) means show.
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

    private void initView() {

        current = 0;
        handler = new UIHandler(this);
        groupid = getIntent().getStringExtra("groupid");
        // Null when the caller passed no selection; it is replaced by an empty list so later size
        // checks work.
        selectedMembers = (ArrayList<ContactsGroup>) getIntent().getSerializableExtra("selected");
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<>();
        }

        curMembers = new ArrayList<>();

        // The selected-contacts strip is shown only while at least one contact is picked.
        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }

        lv_members = (ListView) findViewById(R.id.lv_members);
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_search = findViewById(R.id.rl_search);
        if (IMStringUtils.isNullOrEmpty(groupid)) {
            rl_search.setVisibility(View.GONE);
        } else {
            rl_search.setVisibility(View.VISIBLE);
        }
        rl_data = findViewById(R.id.rl_data);
        tv_selected_count = (TextView) findViewById(R.id.tv_selected_count);
        if (selectedMembers.size() > 0) {
            tv_selected_count.setText("已选择:" + selectedMembers.size() + "人");
        } else {
            tv_selected_count.setText("");
        }
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        btn_send.setOnClickListener(this);
        iv_no_data = findViewById(R.id.iv_no_data);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setOnClickListener(this);
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        // This adapter displays selectedMembers itself, so a clicked position is also the list
        // index and can be removed directly.
        chatMultiRtcSelectedAdapter = new ChatMultiGroupMemberSelectedAdapter(selectedMembers,
                new ChatMultiGroupMemberSelectedAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        selectedMembers.remove(position);
                        chatMultiRtcSelectedAdapter.notifyItemRemoved(position);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();

                        if (selectedMembers.size() > 0) {
                            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.rl_select).setVisibility(View.GONE);
                        }
                        if (selectedMembers.size() > 0) {
                            tv_selected_count.setText("已选择:" + selectedMembers.size() + "人");
                        } else {
                            tv_selected_count.setText("");
                        }
                    }
                });
        rv_selected.setAdapter(chatMultiRtcSelectedAdapter);

        rl_searchdata = findViewById(R.id.rl_searchdata);
        rl_searchdata.setOnClickListener(this);
        xrv_search = (XRecyclerView) findViewById(R.id.xrv_search);
        rl_cancel.setOnClickListener(this);
        et_keyword.addTextChangedListener(keywordWatcher);
        // The adapter holds friends, pinyin_list, curMembers and selectedMembers by reference.
        // Refilling them and calling notifyDataSetChanged refreshes the list.
        chatSelectMultiMemberAdapter = new ChatSelectMultiGroupMemberAdapter(friends, pinyin_list, curMembers, selectedMembers);
        lv_members.setAdapter(chatSelectMultiMemberAdapter);
        lv_members.setOnItemClickListener(this);
        xrv_search.setLimitNumberToCallLoadMore(2);
        chatSelectMultiMemberSearchAdapter = new ChatSelectMultiGroupMemberSearchAdapter(results, curMembers, selectedMembers, new ChatSelectMultiGroupMemberSearchAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // Toggle by username, because selected entries are clones and not the adapter's
                // objects. Example: if "alice" sits at index 2 of selectedMembers, the tap removes
                // index 2; otherwise a clone is appended unless she is in curMembers.
                ContactsGroup item = chatSelectMultiMemberSearchAdapter.getItem(position);
                int index = -1;
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (selectedMembers.get(i).imusername.equals(item.imusername)) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    selectedMembers.remove(index);
                    chatMultiRtcSelectedAdapter.notifyItemRemoved(index);
                    chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                } else {
                    if (!curMembers.contains(item.imusername)) {
                        selectedMembers.add(item.clone());
                        chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                        chatSelectMultiMemberAdapter.notifyDataSetChanged();
                        chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    }
                }

                // Any pick in the results leaves search mode and hides the keyboard, so each
                // search yields at most one toggle.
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

                if (selectedMembers.size() > 0) {
                    findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_select).setVisibility(View.GONE);
                }
                if (selectedMembers.size() > 0) {
                    tv_selected_count.setText("已选择:" + selectedMembers.size() + "人");
                } else {
                    tv_selected_count.setText("");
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
                // Load-more reruns the whole search for the current text. No next page is fetched,
                // and SearchTask turns load-more off once results arrive.
                search(et_keyword.getText().toString().trim());
            }
        });
        TextView tv_list_mid_letter = (TextView) findViewById(R.id.tv_list_mid_letter);
        MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
        // 27 index letters. A letter with no contacts gives -1 and the list does not move.
        sideBar.setRightCharacter(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(tv_list_mid_letter);
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            // 根据触摸的字母定位ListView
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = chatSelectMultiMemberAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_members.setSelection(position);
                }
            }
        });
    }

    /**
     * isShow true hides the keyboard and false shows it with the cursor at the end; focus is
     * requested either way. The method returns early if no input method service is available.
     */
    private void updateKeyboardState(boolean isShow) {
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isShow) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }


    /**
     * 获取所有用户
     */
    private void getAllContacts() {
        // The passed-in list goes through the same handler message as the database path, so both
        // fill the list in one place.
        if (IMStringUtils.isNullOrEmpty(groupid)) {
            ArrayList<ContactsGroup> members = (ArrayList<ContactsGroup>) getIntent().getSerializableExtra("singleChatMembersMembers");
            Message msg = handler.obtainMessage(1);
            msg.obj = members;
            handler.sendMessage(msg);
        } else {
            // The group query is wrapped in fromCallable, so it runs only on subscription, and the
            // result is forwarded as message 1. On error only the base observer sees it, and the
            // list stays empty.
            IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<ContactsGroup>>() {
                @Override
                public ArrayList<ContactsGroup> call() throws Exception {
                    return ChatManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid);
                }
            }), this).subscribe(new IMBaseObserver<ArrayList<ContactsGroup>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                }

                @Override
                public void onNext(ArrayList<ContactsGroup> members) {
                    super.onNext(members);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = members;
                    handler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * Records the keyword as the latest one so that results from older tasks can be told apart. It
     * then cancels any running task by flag and by AsyncTask.cancel. Example: typing "ab" after
     * "a" cancels the "a" task, and even if that task finished, "a" no longer equals searchKeyword
     * and its result is dropped.
     */
    private void search(String keyword) {
        searchKeyword = keyword;
        if (searchTask != null) {
            searchTask.cancelSearch();
            searchTask.cancel(true);
        }
        searchTask = new SearchTask(this, keyword);
        searchTask.execute();
    }

    SearchTask searchTask;
    String searchKeyword;


    /**
     * EditText输入变化监听
     */
    private TextWatcher keywordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit restarts the search. Text of only spaces is non-empty here but trims to
            // "", so it still searches with an empty keyword.
            page = 0;
            if (!IMStringUtils.isNullOrEmpty(s.toString())) {
                rl_cancel.setVisibility(View.VISIBLE);
                rl_searchdata.setVisibility(View.VISIBLE);
                String word = s.toString().trim();
                search(word);
            } else {
                // Only the flag is set here. A task already running still finishes its spinner
                // handling in onPostExecute but skips updating the results.
                if (searchTask != null) {
                    searchTask.cancelSearch();
                }
                results.clear();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same toggle as the search-result callback, but the screen stays in list mode and keeps
        // the keyboard as it is.
        ContactsGroup item = (ContactsGroup) chatSelectMultiMemberAdapter.getItem(position);
        int index = -1;
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).imusername.equals(item.imusername)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            selectedMembers.remove(index);
            chatMultiRtcSelectedAdapter.notifyItemRemoved(index);
            chatSelectMultiMemberAdapter.notifyDataSetChanged();
            chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
        } else {
            // Removal works even for names in curMembers; only adding them is blocked.
            if (!curMembers.contains(item.imusername)) {
                selectedMembers.add(item.clone());
                chatMultiRtcSelectedAdapter.notifyItemInserted(selectedMembers.size() - 1);
                chatSelectMultiMemberAdapter.notifyDataSetChanged();
                chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
            }
        }

        if (selectedMembers.size() > 0) {
            findViewById(R.id.rl_select).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }
        if (selectedMembers.size() > 0) {
            tv_selected_count.setText("已选择:" + selectedMembers.size() + "人");
        } else {
            tv_selected_count.setText("");
        }


    }

    /**
     * Runs one keyword query for the group. The weak reference lets a finished activity be
     * collected while a query is pending, and groupid is copied at construction.
     */
    private static class SearchTask extends AsyncTask<Void, Void, ArrayList<ContactsGroup>> {
        WeakReference<IMChatRecordsMSActivity> reference;
        String groupid;
        String keyword;
        /**
         * Set by cancelSearch or onCancelled and read in onPostExecute to skip filling results.
         * AsyncTask.cancel alone would already route to onCancelled instead of onPostExecute.
         */
        volatile AtomicBoolean canceled;

        SearchTask(IMChatRecordsMSActivity activity, String keyword) {
            reference = new WeakReference<>(activity);
            this.keyword = keyword;
            this.groupid = activity.groupid;
            this.canceled = new AtomicBoolean(false);
        }

        public void cancelSearch() {
            canceled.set(true);
        }

        @Override
        protected ArrayList<ContactsGroup> doInBackground(Void... voids) {
            // Runs on AsyncTask's background thread, so the database query stays off the main
            // thread.
            return ChatManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid, keyword);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.canceled.set(true);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsGroup> ls) {
            super.onPostExecute(ls);

            IMChatRecordsMSActivity activity = reference.get();
            if (activity == null) {
                return;
            }

            // Results from a task whose keyword is no longer the latest are ignored completely.
            // For the latest task, the load-more spinner is ended and disabled before the cancel
            // check, so even a cancelled current search stops spinning.
            if (keyword.equals(activity.searchKeyword)) {
                activity.xrv_search.loadMoreComplete();
                activity.xrv_search.setLoadingMoreEnabled(false);
                if (canceled.get()) {
                    return;
                }
                activity.results.clear();
                activity.results.addAll(ls);
                activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                // The results list is shown only when the search found something.
                if (activity.results.size() > 0) {
                    activity.xrv_search.setVisibility(View.VISIBLE);
                } else {
                    activity.xrv_search.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Created in initView on the main thread, so messages are handled there. The weak reference
     * lets the activity go away while messages are queued.
     */
    private static class UIHandler extends Handler {

        WeakReference<IMChatRecordsMSActivity> reference;

        public UIHandler(IMChatRecordsMSActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IMChatRecordsMSActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The letter index is computed from the incoming list, then friends is
                    // replaced by that same list, so both describe one snapshot.
                    ArrayList<ContactsGroup> allContacts = (ArrayList<ContactsGroup>) msg.obj;
                    activity.pinyin_list.clear();
                    activity.pinyin_list.addAll(IMUtils.sortGroupMember(allContacts));
                    activity.friends.clear();
                    activity.friends.addAll(allContacts);
                    activity.chatSelectMultiMemberAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Only refreshes the search list from results; it does not change the data.
                    activity.chatSelectMultiMemberSearchAdapter.notifyDataSetChanged();
                    break;
            }
        }

    }
}
