/*
 * Searches groups by keyword, page by page, and lets the user open or join a listed group. Every
 * edit of the field resets the page to 1, empties the shared result list and starts a SearchTask.
 * The load-more listener starts further tasks for later pages, and each task's onPostExecute
 * appends its groups to that list and refreshes the view through initData. Tapping a row either
 * opens the chat for a group the user has joined or starts a join through ChatJoinGroupManager.
 * The join's callbacks reach the main thread through UIHandler, which uses joinPositon to find the
 * row. Before opening a chat with a group not yet stored locally, startChat stores it and syncs
 * its details first.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.im.core.entity.GroupInfo;
import com.im.core.entity.SearchGroup;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.SearchGroupAdapter;
import com.im.kernel.manager.ChatJoinGroupManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomSingleButtonDialog;
import com.im.kernel.widget.LoadmoreListView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 搜索群
 */
public class ChatSearchGroupActivity extends BaseActivity implements TextWatcher {
    private EditText et_keyword;
    private RelativeLayout rl_cancel;
    private LoadmoreListView lv_group;
    private View iv_no_data;

    /**
     * Shared between the adapter and SearchTask: the task appends to it in place and the adapter
     * reads it, so a new search clears it rather than replacing it.
     */
    private ArrayList<SearchGroupInfo> list = new ArrayList<SearchGroupInfo>();
    private SearchGroupAdapter adapter;

    private String keyword;

    /**
     * Last page requested for the current keyword, starting at 1; onPostExecute counts 20 groups
     * per page.
     */
    private int page = 1;

    private SearchTask searchTask;
    private Dialog mProcessDialog;
    ChatCustomSingleButtonDialog dialog;

    // ********************************************************
    private static final int HANDLER_JOINGROUPFAILED = 0;
    private static final int HANDLER_JOINGROUPSUCCEED = 1;
    private UIHandler handler;
    /**
     * Row index of the join in progress, read by UIHandler on success and set to -1 once a join
     * ends.
     */
    private int joinPositon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.zxchat_activity_search_group);
        setTitle("添加群");
        setLeft("");

        initView();

        // Shows the soft keyboard on the search field 500 ms after creation, posted to a Handler
        // bound to the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyboardState(false);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.rl_cancel) {
            et_keyword.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancelling the running task keeps a result for the old keyword from being appended after
        // the list is cleared, since a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute.
        if (searchTask != null)
            searchTask.cancel(true);
        page = 1;
        list.clear();
        keyword = s.toString();
        if (!IMStringUtils.isNullOrEmpty(keyword)) {
            rl_cancel.setVisibility(View.VISIBLE);
            searchTask = new SearchTask(this);
            searchTask.execute(keyword, String.valueOf(page));
        } else {
            // With no keyword nothing is fetched, so the view is refreshed here to show the now
            // empty list.
            adapter.notifyDataSetChanged();
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(this);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);
        lv_group = (LoadmoreListView) findViewById(R.id.lv_group);
        lv_group.setOnRefreshListener(onRefreshListener);
        // Forwards each scroll event to the list's own handlers and also hides the soft keyboard
        // whenever the scroll state changes.
        lv_group.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lv_group.onScrollStateChanged(view, scrollState);
                IMUtils.hideSoftKeyBoard(ChatSearchGroupActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lv_group.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        iv_no_data = findViewById(R.id.iv_no_data);
        iv_no_data.setVisibility(View.GONE);

        adapter = new SearchGroupAdapter(ChatSearchGroupActivity.this, list, listener);
        lv_group.setAdapter(adapter);

        // Setting the text passed in by the choosing screen fires onTextChanged, which starts the
        // first search; the watcher, rl_cancel and adapter must already be set up above for that
        // call to work.
        keyword = getIntent().getStringExtra("keyword");
        if (!IMStringUtils.isNullOrEmpty(keyword)) {
            et_keyword.setText(keyword);
        }

        // Created here, on the main thread, so join callbacks arriving on any thread are handled
        // on the main thread.
        handler = new UIHandler(this);
    }

    private void initData() {
        // Ends the footer's loading state, then shows either the list or the empty image,
        // depending on whether any group has been loaded.
        lv_group.loadMoreComplete();
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            lv_group.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
        } else {
            lv_group.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the activity weakly so a search that finishes after the screen is gone does not keep
     * it alive; its result is then dropped.
     */
    private static class SearchTask extends AsyncTask<String, Void, SearchGroup.dataBeam> {

        WeakReference<ChatSearchGroupActivity> reference;

        SearchTask(ChatSearchGroupActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected SearchGroup.dataBeam doInBackground(String... params) {
            // params are the keyword and the page number as strings; a null response and a
            // response without data both yield null.
            SearchGroup result = ChatHttpApi.searchGroup(params[0], params[1]);
            if (result != null && result.data != null) {
                return result.data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SearchGroup.dataBeam result) {
            super.onPostExecute(result);

            ChatSearchGroupActivity activity = reference.get();
            if (activity != null) {
                if (result != null) {

                    if (result.grouplist != null) {
                        // Appends rather than replaces, so loaded pages build up in order.
                        activity.list.addAll(result.grouplist);

                        try {
                            int total = Integer.parseInt(result.total);
                            // More pages exist while the total exceeds the groups requested so far
                            // at 20 per page: a total of 45 allows loading after page 2 (45 > 40)
                            // but not after page 3 (45 > 60 is false). A total that does not parse
                            // turns loading off.
                            activity.lv_group.setNeedLoad(total > activity.page * 20);
                        } catch (Exception e) {
                            activity.lv_group.setNeedLoad(false);
                        }
                    }
                }

                // A failed load-more rolls page back, so the next attempt asks for the same page
                // again; for example, a failed page 3 leaves page at 2. Page 1 is never
                // decremented.
                if ((result == null || result.grouplist == null) && activity.page > 1) {
                    activity.page--;
                }

                // Runs on success and failure alike, ending the footer's loading state either way.
                activity.initData();
            }
        }

    }

    private LoadmoreListView.OnRefreshListener onRefreshListener = new LoadmoreListView.OnRefreshListener() {
        @Override
        public void onLoadingMore() {
            // With an empty keyword there is nothing to page through, so only the footer's loading
            // state is ended.
            if (!IMStringUtils.isNullOrEmpty(keyword)) {
                searchTask = new SearchTask((ChatSearchGroupActivity) mContext);
                // ++page advances before the request, so page holds the requested page while it
                // loads, which onPostExecute uses for the total check.
                searchTask.execute(keyword, String.valueOf(++page));
            } else {
                lv_group.loadMoreComplete();
            }
        }
    };

    private SearchGroupAdapter.SearchGroupItemButtonListener listener = new SearchGroupAdapter.SearchGroupItemButtonListener() {
        @Override
        public void onClicked(View v, int pos) {
            // An isjoin of "1" marks a group the user is already in; any other value, null
            // included, leads to a join.
            if ("1".equals(list.get(pos).isjoin)) {// 已经加入了群组
                startChat(list.get(pos));
            } else {// 需要加入群组
                doJoinGroup(pos);
            }
        }
    };

    private void doJoinGroup(int pos) {
        showDialog("正在加入群聊");
        // Remembered so the success message can find the joined row in list.
        joinPositon = pos;
        new ChatJoinGroupManager(ChatSearchGroupActivity.this, list.get(pos).groupid).join(joinGroupListener);
    }

    private ChatJoinGroupManager.JoinGroupListener joinGroupListener = new ChatJoinGroupManager.JoinGroupListener() {
        @Override
        public void succeed(String groupId) {
            handler.sendEmptyMessage(HANDLER_JOINGROUPSUCCEED);
        }

        @Override
        public void failed(String groupId, String message) {
            // The failure text travels in msg.obj and UIHandler shows it in a tips dialog.
            Message msg = handler.obtainMessage(HANDLER_JOINGROUPFAILED);
            msg.obj = message;
            handler.sendMessage(msg);
        }
    };

    private void startChat(SearchGroupInfo info) {
        final SearchGroupInfo mInfo = info;

        ContactsDbManager chatFriendManager = new ContactsDbManager(mContext);
        // When there is no local record of the group, a basic row built from the search result is
        // stored first and its details are then synced; the chat opens only if the sync succeeds.
        if (chatFriendManager.queryGroupInfo(info.groupid) == null) {// 没有这个群
            showDialog("正在获取群信息");
            insertGroup(info);
            synchGroupInfo(info.groupid, new SynchSingleGroupManager.SynchListener() {
                @Override
                public void succeed(String groupId) {
                    cancelDialog();

                    // Reuses the intent that started this screen, so any extras it carries, such
                    // as keyword, go along to ChatActivity with the group id and name.
                    Intent intent = getIntent();
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("group_id", mInfo.groupid);
                    intent.putExtra("group_name", mInfo.groupname);
                    startActivity(intent);
                }

                @Override
                public void failed(String groupId) {
                    cancelDialog();
                    toast("获取群信息失败，请稍后重试");
                }
            });
        } else {
            Intent intent = getIntent();
            intent.setClass(mContext, ChatActivity.class);
            intent.putExtra("group_id", mInfo.groupid);
            intent.putExtra("group_name", mInfo.groupname);
            startActivity(intent);
        }
    }

    private void synchGroupInfo(String groupid, SynchSingleGroupManager.SynchListener listener) {
        new SynchSingleGroupManager(mContext, groupid, listener).execute();
    }

    private void toast(final String content) {
        // Posts to the UI thread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMUtils.showToast(mContext, content);
            }
        });
    }

    private void insertGroup(SearchGroupInfo info) {
        // Builds a minimal group record from the search result, so the database holds the group
        // before the sync runs.
        GroupInfo tem = new GroupInfo();
        tem.groupid = info.groupid;
        tem.attribute = "1";
        tem.groupname = info.groupname;
        tem.username = info.groupowner_imusername;
        new ContactsDbManager(this).inserGroupInfo(tem);
    }

    private void showDialog(String text) {
        // Keeps at most one progress dialog on screen: while one is showing, further calls and
        // their text are ignored.
        if (mProcessDialog != null && mProcessDialog.isShowing())
            return;
        if (!IMStringUtils.isNullOrEmpty(text)) {
            if(!isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext, text);
                mProcessDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            if(!isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext);
                mProcessDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private void cancelDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing())
            mProcessDialog.cancel();
    }

    public void showTipsDialog(String tips) {

        // Dismisses any earlier tips dialog before building a new one, so repeated failures show
        // only the latest message.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ChatCustomSingleButtonDialog(mContext, tips, "确定");
        dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {

            @Override
            public void onRightClick(ChatCustomSingleButtonDialog customDialog) {
                if (customDialog != null) {
                    customDialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * 监听handler更新UI
     */
    private static class UIHandler extends Handler {

        WeakReference<ChatSearchGroupActivity> reference;

        UIHandler(ChatSearchGroupActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSearchGroupActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_JOINGROUPFAILED:
                        activity.cancelDialog();
                        activity.showTipsDialog((String) msg.obj);
                        activity.joinPositon = -1;
                        break;
                    case HANDLER_JOINGROUPSUCCEED:
                        // Marks the row as joined and refreshes it before opening the chat, so
                        // returning here shows the group as joined.
                        activity.list.get(activity.joinPositon).isjoin = "1";
                        activity.adapter.notifyDataSetChanged();
                        activity.cancelDialog();
                        activity.toast("加入成功");
                        activity.startChat(activity.list.get(activity.joinPositon));
                        activity.joinPositon = -1;
                        break;
                }
            }
        }
    }

    /**
     * 更新键盘状态
     * 显示 或者 隐藏
     */
    private void updateKeyboardState(boolean isHide) {
        // The field is made focusable and focused first, because the keyboard is shown for, or
        // hidden from, this field's window.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        // Showing also moves the cursor to the end of any existing text before asking for the
        // keyboard.
        if (isHide) {// 隐藏
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            // 显示
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }
}
