/*
 * Searches the local contacts and chat records while the user types, and shows the matches in one
 * list. Each change to the keyword field calls doSearch. doSearch runs a contact query and a
 * record query as two callables on a new two-thread pool, joins them on a background thread, and
 * posts the merged list to SearchHandler. SearchHandler copies that list into the adapter's list
 * on the main thread. The callables also refill imContactMap and recordMap, which onItemClick
 * reads to open a user's details, a chat, or the multi-record screen. onResume creates the
 * database managers the callables use, and onPause shuts the current pool down.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.SearchLocalAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.SearchLocalResult;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 模糊匹配的结果界面
 **/
public class ChatSearchLocalActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Replaced on every search. doSearch shuts the previous pool down before creating a new one,
     * and onPause shuts down the current one.
     */
    private ExecutorService executorService;
    private SearchHandler handler;
    private SearchLocalAdapter adapter;
    // 聊天搜索控件
    private EditText et_keyword;
    private RelativeLayout rl_cancel;
    private ListView lv_result;
    private View iv_no_data;
    /**
     * The same instance is given to the adapter. Only SearchHandler and the watcher's empty-text
     * branch change it, and both run on the main thread.
     */
    private ArrayList<SearchLocalResult> list = new ArrayList<>();
    private ContactsDbManager imDbManager;
    private MessageDbManager messageDbManager;
    /**
     * Matching records grouped by conversation, keyed by the peer's username for single chats and
     * by group id for group chats. Each record search rebuilds it, and onItemClick reads it for
     * row types 2 and 3.
     */
    private Map<String, ArrayList<IMChat>> recordMap = new HashMap<>();
    /**
     * The contact for each username from the last contact search. onItemClick looks up type 1 rows
     * here.
     */
    private Map<String, Contacts> imContactMap = new HashMap<>();

    // 监听输入框变化
    private TextWatcher keywordWatcher = new TextWatcher() {

        // An empty field clears the rows at once without a query but leaves the list and no-data
        // views as they were. Any other text starts a new search, which replaces the one started
        // by the previous keystroke.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (IMStringUtils.isNullOrEmpty(s.toString())) {
                list.clear();
                adapter.notifyDataSetChanged();
                rl_cancel.setVisibility(View.GONE);
            } else {
                rl_cancel.setVisibility(View.VISIBLE);
                doSearch( s.toString());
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_search_local);
        setTitle("搜索");
        setLeft("");
        initView();
        handler = new SearchHandler(this);
    }

    /**
     * 初始化界面
     **/
    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(keywordWatcher);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        // A tap lands in onClick, which empties the field.
        rl_cancel.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);
        lv_result = (ListView) findViewById(R.id.lv_result);
        iv_no_data = findViewById(R.id.iv_no_data);
        iv_no_data.setVisibility(View.GONE);

        // The adapter wraps the same list, so clearing or refilling list and then calling
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new SearchLocalAdapter(list, this);
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(this);
        lv_result.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_cancel) {
            // Setting empty text fires the watcher's empty branch, which clears the rows and hides
            // this button again.
            et_keyword.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created on every resume and before the rerun below, because both callables query through
        // these managers.
        imDbManager = new ContactsDbManager(this);
        messageDbManager = new MessageDbManager(this);
        // The search for the keyword in the field runs again, in case onPause stopped it.
        if (!IMStringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
            doSearch(et_keyword.getText().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts only the pool's workers. The thread that joins the search is
            // not in the pool, so it still posts from its finally block.
            executorService.shutdownNow();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the list hides the soft keyboard, and any later action on it calls
        // performClick. The returned value comes from the activity's onTouchEvent. A true value
        // would consume the event and keep the list from handling it.
        if (R.id.lv_result == v.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                updateKeyboardState(true);
            } else {
                lv_result.performClick();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 控制键盘显示和收起
     **/
    private void updateKeyboardState(boolean isHide) {
        // The field is made focusable and given focus in both branches, so showing the keyboard
        // targets it.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) ChatSearchLocalActivity.this.getSystemService(ChatSearchLocalActivity.this.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (isHide) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            // Moves the caret to the end of the text before the keyboard opens.
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }


    /**
     * Every keystroke discards the previous pool and starts a new one. invokeAll blocks a
     * background thread, never the UI thread, until both the contact search and the record search
     * finish; searches take turns on the activity's lock, so one search's callables never run
     * beside another's. Both callables also refill the shared imContactMap and recordMap, which
     * onItemClick reads afterwards.
     */
    @SuppressWarnings("unchecked")
    private void doSearch(final String keyword) {
        // Only the joining thread fills this list. Contact rows are inserted at index 0 and record
        // rows appended, so contacts always come first. Example: 2 contacts and 1 record group
        // give five rows: 通讯录 header, c1, c2, 聊天记录 header, r1.
        final List<SearchLocalResult> result = new ArrayList<>();
        // The adapter gets the keyword before the results arrive. onItemClick later reads it back
        // for type 3 rows.
        adapter.setKeyword(keyword);
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        // The local copy lets the background thread keep using its own pool after the next
        // keystroke reassigns executorService.
        final ExecutorService pool = executorService = Executors.newFixedThreadPool(2);
        final List<Callable<List<SearchLocalResult>>> callableList = new ArrayList<>();
        // invokeAll returns futures in this order, contacts first and then records.
        callableList.add(searchContect(keyword));
        callableList.add(searchRecord(keyword));

        new Thread() {
            @Override
            public void run() {
                synchronized (ChatSearchLocalActivity.this) {
                    try {
                        List<Future<List<SearchLocalResult>>> futureList = pool.invokeAll(callableList);
                        for (Future<List<SearchLocalResult>> future : futureList) {
                            // invokeAll returns only when each task has finished or been
                            // cancelled. get throws for a cancelled or failed task, and the catch
                            // then ends the loop, keeping the rows merged so far.
                            if (future.isDone()) {
                                List<SearchLocalResult> temp = future.get();
                                if (temp != null && temp.size() > 0) {
                                    // A type 0 row acts as a section header. The section is picked
                                    // from the first row: contact rows are type 1, and record rows
                                    // are type 2 or 3.
                                    SearchLocalResult searchLocalResult = new SearchLocalResult();
                                    searchLocalResult.type = 0;
                                    if (temp.get(0).type == 1) {
                                        searchLocalResult.name = "通讯录";
                                        temp.add(0, searchLocalResult);
                                        result.addAll(0, temp);
                                    } else {
                                        searchLocalResult.name = "聊天记录";
                                        temp.add(0, searchLocalResult);
                                        result.addAll(temp);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Results are always handed to SearchHandler, even an empty or partial
                        // list, so the list and the no-data view are refreshed on the handler's
                        // thread, which drops them if the field no longer holds this keyword.
                        pool.shutdown();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        // The keyword travels with the message so the handler can compare it with
                        // the field's current text.
                        msg.getData().putString("keyword", keyword);
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Builds one type 1 row per friend that the database returns for the keyword. The row name is
     * the remark name if it contains the keyword, else the nickname if it does, else the username.
     * The match is case-sensitive. Example: keyword "li", remark "Bob", nickname "Alice" gives
     * "Alice".
     */
    private Callable<List<SearchLocalResult>> searchContect(final String keyword) {
        return new Callable<List<SearchLocalResult>>() {
            @Override
            public List<SearchLocalResult> call() {
                List<Contacts> tempList = imDbManager.searchFriends(keyword);
                List<SearchLocalResult> result = new ArrayList<>();
                // Cleared first so the map holds only this keyword's contacts. Two contacts with
                // the same username leave the later one.
                imContactMap.clear();
                for (Contacts contacts : tempList) {
                    SearchLocalResult searchLocalResult = new SearchLocalResult();
                    searchLocalResult.username = contacts.imusername;
                    searchLocalResult.type = 1;
                    searchLocalResult.avatar = contacts.avatar;
                    if (!IMStringUtils.isNullOrEmpty(contacts.remarkname) && contacts.remarkname.contains(keyword)) {
                        searchLocalResult.name = contacts.remarkname;
                    } else if (!IMStringUtils.isNullOrEmpty(contacts.nickname) && contacts.nickname.contains(keyword)) {
                        searchLocalResult.name = contacts.nickname;
                    } else {
                        searchLocalResult.name = contacts.imusername;
                    }
                    result.add(searchLocalResult);

                    imContactMap.put(searchLocalResult.username, contacts);
                }

                return result;
            }
        };
    }

    /**
     * Groups matching records by conversation and builds one row per conversation, type 2 for a
     * single match and type 3 for several.
     */
    private Callable<List<SearchLocalResult>> searchRecord(final String keyword) {
        return new Callable<List<SearchLocalResult>>() {
            @Override
            public List<SearchLocalResult> call() {
                List<SearchLocalResult> result = new ArrayList<>();
                recordMap.clear();
                List<IMChat> imChatList = messageDbManager.searchLocalChatRecord(keyword);

                for (IMChat imChat : imChatList) {
                    // Only "chat" records and "group_chat" records that have a group id are kept.
                    // Everything else is dropped.
                    if ("chat".equals(imChat.command)) {
                        // 单聊按对方用户名分组
                        String key = "";
                        // The key is the side that is not the current user: tousername, else form,
                        // else sendto. Example: current user "me", tousername "me", form "ann"
                        // gives key "ann".
                        if (!imChat.tousername.equals(ChatInit.getImusername())) {
                            key = imChat.tousername;
                        } else if (!imChat.form.equals(ChatInit.getImusername())) {
                            key = imChat.form;
                        } else {
                            key = imChat.sendto;
                        }
                        if (recordMap.get(key) == null) {
                            ArrayList<IMChat> imChats = new ArrayList<>();
                            imChats.add(imChat);
                            recordMap.put(key, imChats);
                        } else {
                            recordMap.get(key).add(imChat);
                        }
                    } else if ("group_chat".equals(imChat.command) && !IMStringUtils.isNullOrEmpty(imChat.groupid)) {
                        if (recordMap.get(imChat.groupid) == null) {
                            ArrayList<IMChat> imChats = new ArrayList<>();
                            imChats.add(imChat);
                            recordMap.put(imChat.groupid, imChats);
                        } else {
                            recordMap.get(imChat.groupid).add(imChat);
                        }
                    }
                }
                // HashMap iteration has no defined order, so the record rows are not sorted by
                // time or name.
                Iterator<String> keyIterator = recordMap.keySet().iterator();

                while (keyIterator.hasNext()) {

                    String key = keyIterator.next();
                    List<IMChat> records = recordMap.get(key);
                    SearchLocalResult searchLocalResult = new SearchLocalResult();
                    // The group's first record decides whether it is a single or a group chat, and
                    // supplies the message text when it is the only match.
                    IMChat imChat = records.get(0);
                    if ("chat".equals(imChat.command)) {
                        // A stored contact supplies the name through NickNameUtil and the avatar.
                        // Without one, the key is the name and there is no avatar.
                        Contacts contacts = imDbManager.queryUserInfo(key);
                        searchLocalResult.username = key;

                        if (contacts != null) {
                            searchLocalResult.name = NickNameUtil.getNickName(contacts);
                            searchLocalResult.avatar = contacts.avatar;
                        } else {
                            searchLocalResult.name = key;
                        }
                    } else {
                        // Name fallback: the stored group's name, else the key. With no stored
                        // group: the record's grouptitle, else the key.
                        GroupInfo groupInfo = imDbManager.queryGroupInfo(key);
                        if (groupInfo != null) {
                            if (!IMStringUtils.isNullOrEmpty(groupInfo.groupname)) {
                                searchLocalResult.name = groupInfo.groupname;
                            } else {
                                searchLocalResult.name = key;
                            }
                            searchLocalResult.avatar = groupInfo.pic;
                        } else if (!IMStringUtils.isNullOrEmpty(imChat.grouptitle)) {
                            searchLocalResult.name = imChat.grouptitle;
                        } else {
                            searchLocalResult.name = key;
                        }
                        searchLocalResult.groupid = key;
                    }
                    searchLocalResult.type = records.size() == 1 ? 2 : 3;
                    // Example: 4 records in one group give type 3 and the message "4条相关聊天内容".
                    searchLocalResult.message = records.size() == 1 ? imChat.message : records.size() + "条相关聊天内容";
                    result.add(searchLocalResult);
                }
                return result;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the shared list. Header rows are type 0, fall into default, and do
        // nothing.
        SearchLocalResult searchLocalResult = list.get(position);
        if (searchLocalResult != null) {
            switch (searchLocalResult.type) {
                case 1:
                    Contacts contacts = imContactMap.get(searchLocalResult.username);
                    if (contacts != null) {
                        // Opens the user's details only when this contact came from the last
                        // contact search.
                        ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(ChatSearchLocalActivity.this, contacts.imusername);
                    }
                    break;
                case 2:
                    // An empty groupid marks a single chat, whose records are stored under the
                    // username key. Group rows use the groupid key instead.
                    if (IMStringUtils.isNullOrEmpty(searchLocalResult.groupid)) {
                        List<IMChat> imChats = recordMap.get(searchLocalResult.username);
                        if (imChats != null && imChats.size() != 0) {

                            Intent intent = new Intent();
                            intent.setClass(ChatSearchLocalActivity.this, ChatActivity.class);
                            Bundle b = new Bundle();
                            // The chat opens at the group's first matching record.
                            b.putSerializable("chat", imChats.get(0));
                            b.putString("fromwhere", "searchLocal");
                            b.putString("nickname", searchLocalResult.name);
                            intent.putExtras(b);
                            startActivity(intent);
                        }

                    } else {
                        List<IMChat> imChats = recordMap.get(searchLocalResult.groupid);
                        if (imChats != null && imChats.size() != 0) {
                            Intent intent = new Intent();
                            intent.setClass(ChatSearchLocalActivity.this, ChatActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("chat", imChats.get(0));
                            b.putString("fromwhere", "searchLocal");
                            b.putString("group_id", searchLocalResult.groupid);
                            b.putString("group_name", searchLocalResult.name);
                            intent.putExtras(b);
                            startActivity(intent);
                        }

                    }
                    break;
                case 3:
                    if (IMStringUtils.isNullOrEmpty(searchLocalResult.groupid)) {
                        ArrayList<IMChat> imChats = recordMap.get(searchLocalResult.username);
                        if (imChats != null && imChats.size() != 0) {
                            Intent intent = new Intent();
                            intent.setClass(ChatSearchLocalActivity.this, ChatSearchMultiShowActivity.class);
                            Bundle b = new Bundle();
                            // The extras keys here ("list", "avatar", "name", "groupid",
                            // "keyword") are the ones ChatSearchMultiShowActivity reads, unlike
                            // "group_id" and "group_name" sent to ChatActivity.
                            b.putSerializable("list", imChats);
                            b.putString("avatar", searchLocalResult.avatar);
                            b.putString("name", searchLocalResult.name);
                            // The adapter's keyword is the one set by the latest doSearch.
                            b.putString("keyword", adapter.getKeyword());
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    } else {
                        ArrayList<IMChat> imChats = recordMap.get(searchLocalResult.groupid);
                        if (imChats != null && imChats.size() != 0) {
                            Intent intent = new Intent();
                            intent.setClass(ChatSearchLocalActivity.this, ChatSearchMultiShowActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("list", imChats);
                            b.putString("groupid", searchLocalResult.groupid);
                            b.putString("name", searchLocalResult.name);
                            b.putString("avatar", searchLocalResult.avatar);
                            b.putString("keyword", adapter.getKeyword());
                            intent.putExtras(b);
                            startActivity(intent);
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Created in onCreate, so it handles messages on the main thread. The weak reference lets a
     * finished activity be collected while a search message is pending, and messages for a missing
     * or finishing activity are ignored.
     */
    private static class SearchHandler extends Handler {
        WeakReference<ChatSearchLocalActivity> reference;

        SearchHandler(ChatSearchLocalActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSearchLocalActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 1:
                        // A search typed over or cleared in the meantime shows nothing.
                        if (!activity.et_keyword.getText().toString().equals(msg.getData().getString("keyword"))) {
                            break;
                        }
                        // Replaces the rows and then toggles between the list and the no-data view
                        // according to whether any row came back, headers included.
                        List<SearchLocalResult> result = (List<SearchLocalResult>) msg.obj;
                        activity.list.clear();
                        activity.list.addAll(result);
                        activity.adapter.notifyDataSetChanged();
                        if (activity.list.size() > 0) {
                            activity.lv_result.setVisibility(View.VISIBLE);
                            activity.iv_no_data.setVisibility(View.GONE);
                        } else {
                            activity.lv_result.setVisibility(View.GONE);
                            activity.iv_no_data.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
