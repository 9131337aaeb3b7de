/*
 * Shows the group list returned by IMGroupController.getGroupList, with invalid ids filtered out,
 * sorted into letter sections and reachable through a side letter bar. When that list is empty and
 * the UI config allows it, recommended groups are fetched and shown in the same ListView with join
 * buttons. onCreate registers a sync broadcast receiver, builds the views and the header pop menu,
 * then starts SynchImService; both onResume and the broadcast reload the list. Joins go through
 * ChatJoinGroupManager, and their results are posted to UIHandler, which holds the activity
 * weakly. Opening a recommended group that is not in the local database first stores a stub row
 * and syncs it, then opens ChatActivity.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.PopWindowAdapter;
import com.im.kernel.adapter.QChatListAdapter;
import com.im.kernel.adapter.SearchGroupAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatListMoreOperationPopItem;
import com.im.kernel.manager.ChatJoinGroupManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomSingleButtonDialog;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 */
public class QChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Built again on each non-empty showLocalData call; it stays null until then, which the side
     * bar listener checks for.
     */
    private QChatListAdapter adapter;
    private Dialog mProcessDialog;
    private TextView tv_nodata, tv_recommend;
    private ListView lv_list;
    private View refresh_pop, ll_header_right, rl_search;
    TextView tv_header_right;
    private PopupWindow mPopView;
    private ListView lv_refresh_pop;
    private PopWindowAdapter popAdapter;
    /**
     * Filled only by the getLocalData callback, which clears it at the start of every result, so
     * it always holds the latest load.
     */
    private ArrayList<GroupInfo> data = new ArrayList<GroupInfo>();
    ArrayList<SearchGroupInfo> recommendGroups = new ArrayList<>();
    ArrayList<ChatListMoreOperationPopItem> popList = new ArrayList<>();
    ChatCustomSingleButtonDialog dialog;
    private UIHandler handler;
    private static final int HANDLER_JOINGROUPFAILED = 0;
    private static final int HANDLER_JOINGROUPSUCCEED = 1;
    /**
     * Index into recommendGroups of the group being joined, read by the join success callback; set
     * to -1 after a failed join.
     */
    private int joinPositon;
    private MM_FriendList_SideBar_V2 temporary_sideBar;
    private RelativeLayout ll_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_qun_chat_list);
        setLeft("");
        setRight1("");
        setTitle("群聊列表");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerBroadCastReceiver();
        initView();
        addListener();
        // Starts SynchImService with the taskId extra set to 5.
        Intent service = new Intent(this, SynchImService.class);
        service.putExtra("taskId", 5);
        startService(service);
    }

    private void registerBroadCastReceiver() {
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter intentFilterLoadMessage = new IntentFilter();
        // Any broadcast with this action makes SynchUsersBroadCast reload the list with
        // fromBroadcast set to true.
        intentFilterLoadMessage.addAction("com.solvivo.im.users.synchusers");
        registerReceiver(synchUsersBroadCast, intentFilterLoadMessage);
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        ll_data = (RelativeLayout) findViewById(R.id.ll_data);
        rl_search = findViewById(R.id.rl_search);
        ll_header_right = findViewById(R.id.ll_header_right);
        ll_header_right.setVisibility(View.VISIBLE);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_right.setVisibility(View.VISIBLE);

        // Inflated once with no parent; every PopupWindow made by showPopNew reuses this same
        // content view.
        refresh_pop = LayoutInflater.from(this).inflate(R.layout.zxchat_im_show_pop, null);
        lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
        TextView letterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
        temporary_sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.temporary_sideBar);
        temporary_sideBar.setTextView(letterTextView);
        setRight1Drawable(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightQChatMoreButtonResId());
        handler = new UIHandler(this);
        // Must run before the PopWindowAdapter is built and before addListener, because
        // addListener decides header button visibility from the size of popList.
        initPopItem();
        popAdapter = new PopWindowAdapter(popList, this);
        lv_refresh_pop.setAdapter(popAdapter);
    }

    private void addListener() {
        // The search bar gets its click handler only in this branch, where at least one menu item
        // exists.
        if (popList.size() > 0) {
            ll_header_right.setVisibility(View.VISIBLE);
            ll_header_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one item its action runs at once; with two the header button toggles
                    // the popup menu.
                    if (popList.size() > 1) {
                        showPopNew();
                    } else {
                        popList.get(0).onClicked(QChatListActivity.this);
                    }
                }
            });
            rl_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(QChatListActivity.this, SearchGlobalActivity.class);
                    intent.putExtra("searchType", 7);
                    startActivity(intent);
                }
            });
        } else {
            ll_header_right.setVisibility(View.GONE);
        }
        temporary_sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The first character of the touched letter is mapped to a list position; -1
                    // means no group falls under that letter, so the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        lv_list.setSelection(position);
                    }
                }
            }
        });

        lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first, then the chosen item's action runs.
                if (mPopView != null) {
                    mPopView.dismiss();
                }
                popList.get(position).onClicked(QChatListActivity.this);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(synchUsersBroadCast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with fromBroadcast false on every resume, so an empty result still updates the
        // screen to its no-data state.
        getLocalData(false);
    }

    /**
     * Switches the screen between its empty state and the group list; for example, 12 loaded
     * groups give the title "群聊列表(12)" and a fresh adapter, while 0 groups hide the list and may
     * trigger the recommended-group request.
     */
    private void showLocalData() {
        tv_recommend.setVisibility(View.GONE);
        if (data.size() == 0) {
            ll_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            setTitle("群聊列表");
            if (ChatManager.getInstance().getImuiConfigs().isSupportRecommendGroup()){
                getRecommendGroups();
            }
        } else {
            setTitle("群聊列表(" + data.size() + ")");
            ll_data.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
            temporary_sideBar.setVisibility(View.VISIBLE);
            // The returned characters are the section letters the adapter uses to answer
            // getPositionForSection.
            List<Character> characterList = IMUtils.sortGroupChatItem(data);
            adapter = new QChatListAdapter(this,data, characterList);
            lv_list.setAdapter(adapter);
            // Set again here because showRecommendData clears the click handler while
            // recommendations are shown.
            lv_list.setOnItemClickListener(this);
        }
    }

    /**
     * Any earlier dialog is dismissed and replaced; the listener's parameter shadows the field, so
     * the click dismisses the dialog that was clicked.
     */
    public void showTipsDialog(String str) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ChatCustomSingleButtonDialog(mContext, str,
                "确定");
        dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {
            @Override
            public void onRightClick(ChatCustomSingleButtonDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示推荐群聊
     */
    private void showRecommendData() {
        // An empty recommendation list leaves the no-data state from showLocalData as it is.
        if (recommendGroups.size() > 0) {
            // Cleared because the rows here are SearchGroupInfo, while onItemClick casts each item
            // to GroupInfo.
            lv_list.setOnItemClickListener(null);
            tv_recommend.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.VISIBLE);
            temporary_sideBar.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            SearchGroupAdapter adapter1 = new SearchGroupAdapter(this, recommendGroups, new SearchGroupAdapter.SearchGroupItemButtonListener() {
                @Override
                public void onClicked(View view, int position) {
                    // An isjoin value of "1" opens the chat directly; any other value, including
                    // null, starts a join.
                    if ("1".equals(recommendGroups.get(position).isjoin)) {
                        startChat(recommendGroups.get(position));
                    } else {
                        showDialog("正在加入群聊");
                        joinPositon = position;
                        ChatJoinGroupManager manager = new ChatJoinGroupManager(mContext, recommendGroups.get(position).groupid);
                        manager.join(new ChatJoinGroupManager.JoinGroupListener() {
                            @Override
                            public void succeed(String groupId) {
                                // Reads the position saved at click time, opens the chat, then
                                // asks the handler to close the progress dialog, toast and reload.
                                startChat(recommendGroups.get(joinPositon));
                                handler.sendEmptyMessage(HANDLER_JOINGROUPSUCCEED);
                            }

                            @Override
                            public void failed(String groupid, String message) {
                                // The failure text travels in obj and is shown in the tips dialog
                                // by UIHandler.
                                Message message1 = handler.obtainMessage(HANDLER_JOINGROUPFAILED);
                                message1.obj = message;
                                handler.sendMessage(message1);
                            }
                        });
                    }
                }
            });
            lv_list.setAdapter(adapter1);
        }
    }

    /**
     * Opens ChatActivity for a recommended group; if the local database has no row for it, a stub
     * row is stored and the group is synced first. In both paths this activity's own intent is
     * copied and retargeted.
     */
    private void startChat(final SearchGroupInfo info) {
        ContactsDbManager manager = new ContactsDbManager(mContext);
        if (manager.queryGroupInfo(info.groupid) == null) {
            showDialog("正在获取群信息");
            insertGroup(info);
            // The progress dialog is cancelled in both the success and the failure callback.
            new SynchSingleGroupManager(mContext, info.groupid, new SynchSingleGroupManager.SynchListener() {
                @Override
                public void succeed(String groupId) {
                    cancelDialog();
                    // A copy of this activity's own intent is retargeted, so any extras it was
                    // launched with also reach ChatActivity.
                    Intent intent = new Intent(getIntent());
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("group_id", info.groupid);
                    intent.putExtra("group_name", info.groupname);
                    startActivity(intent);
                }

                @Override
                public void failed(String message) {
                    cancelDialog();
                    toast("获取群信息失败，请稍后重试");
                }
            }).execute();

        } else {
            Intent intent = new Intent(getIntent());
            intent.setClass(mContext, ChatActivity.class);
            intent.putExtra("group_id", info.groupid);
            intent.putExtra("group_name", info.groupname);
            startActivity(intent);
        }

    }

    /**
     * Stores a GroupInfo built from the search result, with attribute "1" and the owner's IM
     * username as username, so later local queries find the group.
     */
    private void insertGroup(SearchGroupInfo info) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.groupid = info.groupid;
        groupInfo.attribute = "1";
        groupInfo.groupname = info.groupname;
        groupInfo.count = info.groupusercount;
        groupInfo.username = info.groupowner_imusername;
        groupInfo.count = info.groupusercount;
        new ContactsDbManager(QChatListActivity.this).inserGroupInfo(groupInfo);
    }


    /**
     * Does nothing while a dialog is already showing or the activity is finishing; an empty hint
     * gets the default dialog without text.
     */
    private void showDialog(String hint) {
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(hint)) {
                if (!this.isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext, hint);
                    mProcessDialog.setCanceledOnTouchOutside(false);
                }
            } else if (!this.isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext);
                mProcessDialog.setCanceledOnTouchOutside(false);
            }
        }
    }


    private void cancelDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing())
            mProcessDialog.cancel();
    }

    /**
     * Posts to the UI thread so it can be called from any callback thread.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMUtils.showToast(mContext, msg);
            }
        });
    }

    /**
     * Toggles the header menu: a visible popup is dismissed and dropped; otherwise a new focusable
     * popup is built around refresh_pop and dropped down from the header button with offsets of
     * -147 and -5.
     */
    private void showPopNew() {
        if (mPopView == null) {
            mPopView = new PopupWindow(refresh_pop,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(0));
            mPopView.setOutsideTouchable(true);
            mPopView.showAsDropDown(ll_header_right, -147, -5);
            mPopView.update();
        } else {
            if (mPopView.isShowing()) {
                mPopView.dismiss();
                mPopView = null;
            } else {
                mPopView = null;
                mPopView = new PopupWindow(refresh_pop,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);
                mPopView.setBackgroundDrawable(new ColorDrawable(0));
                mPopView.setOutsideTouchable(true);
                mPopView.showAsDropDown(ll_header_right, -147, -5);
                mPopView.update();
            }
        }
    }

    /**
     * Cleared first so a repeated call does not duplicate entries; each item is added only when
     * its config flag does not disable it, "添加群" before "发起群聊".
     */
    private void initPopItem() {
        popList.clear();

        if (!ChatManager.getInstance().getImuiConfigs().isNotSupportAddGroup()) {
            ChatListMoreOperationPopItem popItem_addFriend = new ChatListMoreOperationPopItem() {
                @Override
                public void onClicked(Context context) {
                    Intent intent = new Intent(QChatListActivity.this, ChatSearchGroupActivity.class);
                    startActivity(intent);
                }

                @Override
                public int getItemIconResource() {
                    return 0;
                }

                @Override
                public String getItemName() {
                    return "添加群";
                }
            };
            popList.add(popItem_addFriend);
        }

        if (!ChatManager.getInstance().getImuiConfigs().isNotSupportCreateGroup()) {
            ChatListMoreOperationPopItem popItem_group = new ChatListMoreOperationPopItem() {
                @Override
                public void onClicked(Context context) {
                    Intent intent = new Intent(QChatListActivity.this, ChatGroupMemberAddActivity.class);
                    startActivity(intent);
                }

                @Override
                public int getItemIconResource() {
                    return 0;
                }

                @Override
                public String getItemName() {
                    return "发起群聊";
                }
            };
            popList.add(popItem_group);
        }

    }

    /**
     * 获取本地群组列表
     */
    private void getLocalData(boolean fromBroadcast) {
        IMGroupController.getGroupList(new IMDatabaseCallBack<ArrayList<GroupInfo>>() {
            @Override
            public void onResult(ArrayList<GroupInfo> list) {
                data.clear();
                // Because && binds tighter than ||, a null list always stops here, while an empty
                // list stops only when the load came from the broadcast; an empty list from
                // onResume still reaches showLocalData and shows the no-data state.
                if (list == null || fromBroadcast && list.size() == 0) { // 广播触发时空列表不刷新界面
                    return;
                }
                for (GroupInfo item : list
                ) {
                    // Drops rows whose group id is null or empty, or is the literal "%20".
                    if (!IMStringUtils.isNullOrEmpty(item.groupid) && !item.groupid.equals("%20")) // 过滤无效群id
                        data.add(item);
                }
                showLocalData();
            }
        });
    }

    /**
     * 查询推荐群聊
     */
    private void getRecommendGroups() {
        IMGroupController.recommendGroups(ChatManager.getInstance().isLogin(), new IMResultCallBack<ArrayList<SearchGroupInfo>>() {
            @Override
            public void onSucceed(ArrayList<SearchGroupInfo> list) {
                recommendGroups.clear();
                recommendGroups.addAll(list);
                showRecommendData();
            }

            @Override
            public void onFailed(String message) {
                // On failure the list is emptied, so showRecommendData leaves the screen in its
                // no-data state.
                recommendGroups.clear();
                showRecommendData();
            }
        });
    }



    @SuppressLint("ResourceAsColor")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies this activity's intent, adds the clicked group's id and "groupList" as fromwhere,
        // and starts ChatActivity.
        Intent intent = new Intent(getIntent());
        intent.setClass(mContext, ChatActivity.class);
        intent.putExtra("group_id", ((GroupInfo) adapter.getItem(position)).groupid);
        intent.putExtra("fromwhere", "groupList");
        startActivity(intent);
    }

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep a destroyed
     * activity alive; messages are ignored once it has been collected.
     */
    private static class UIHandler extends Handler {
        WeakReference<QChatListActivity> reference;

        UIHandler(QChatListActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QChatListActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_JOINGROUPFAILED:
                        activity.cancelDialog();
                        activity.showTipsDialog((String) msg.obj);
                        activity.joinPositon = -1;
                        break;
                    case HANDLER_JOINGROUPSUCCEED:
                        activity.cancelDialog();
                        activity.toast("加入成功");
                        // Reloads with fromBroadcast false so the joined group can appear in the
                        // list.
                        activity.getLocalData(false);
                        break;
                }
            }
        }
    }

    public class SynchUsersBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            getLocalData(true);
        }
    }

    BroadcastReceiver synchUsersBroadCast;

    /**
     * Loads groups from ContactsDbManager.queryGroupsList on a background thread with the same id
     * filter, then replaces data on the main thread.
     */
    private static class LocalTask extends AsyncTask<Void, Void, List<GroupInfo>> {
        WeakReference<QChatListActivity> reference;
        Boolean fromBroadcast;

        LocalTask(QChatListActivity activity, Boolean fromBroadcast) {
            reference = new WeakReference<>(activity);
            this.fromBroadcast = fromBroadcast;
        }

        @Override
        protected List<GroupInfo> doInBackground(Void... voids) {
            QChatListActivity activity = reference.get();
            if (activity != null) {
                List<GroupInfo> list = new ArrayList<>();
                List<GroupInfo> temp = new ContactsDbManager(activity).queryGroupsList();
                if (temp != null)
                    for (GroupInfo item : temp) {
                        if (!IMStringUtils.isNullOrEmpty(item.groupid) && !item.groupid.equals("%20"))// 过滤无效群id
                            list.add(item);
                    }
                return list;
            }
            // Returns null once the activity has been collected, leaving data unchanged in that
            // case.
            return null;
        }

        @Override
        protected void onPostExecute(List<GroupInfo> list) {
            super.onPostExecute(list);
            QChatListActivity activity = reference.get();
            if (activity != null) {
                activity.data.clear();
                if (list != null) {
                    activity.data.addAll(list);
                }
                // When triggered by the broadcast, an empty result leaves the displayed list as it
                // was.
                if (fromBroadcast && list.size() == 0) { // 广播触发时空列表不刷新界面
                    return;
                }
                activity.showLocalData();
            }
        }
    }

}
