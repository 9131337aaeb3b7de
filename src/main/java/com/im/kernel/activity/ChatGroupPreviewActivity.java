/*
 * Shows a read-only preview of a group chat for the group passed in as a SearchGroupInfo extra,
 * and moves the user into the real chat once login state changes. onCreate binds views with skin
 * colours, fills the title, then starts two loads: group activities through IMGroupController and
 * message history on a RecorderThread. Both results reach the screen only through UIHandler on the
 * main thread, which owns the shared message list. Input controls are visible but inert, and any
 * click other than back opens the configured break activity. A LoginStateObservable notification
 * triggers joinGroup, which stores and syncs the group locally if needed before handing the intent
 * on to ChatActivity.
 */
package com.im.kernel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.api.controller.IMGroupController;
import com.im.core.api.observables.LoginStateObservable;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.QueryUserNameAndAvatar;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.ForeignHttpApi;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatItemAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.manager.ChatJoinGroupManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.GroupActivitiesView;
import com.im.kernel.widget.IMMoreTypeViewPager;
import com.im.kernel.widget.IMPullToRefreshListView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 预览群聊
 */
public class ChatGroupPreviewActivity extends BaseActivity implements ChatItemInterface {

    /**
     * Message codes sent through handler; UIHandler.handleMessage switches on them, so a new code
     * needs a matching case there.
     */
    private static final int WHAT_GET_RECORD = 100;//开启线程获取聊天记录
    private static final int WHAT_SHOW_GROUP_ACTIVITIES = 107;//显示群聊天活动

    ImageView iv_backbutton;//标题栏返回按钮
    View ll_header_left;//左侧返回按钮
    View rl_net, tv_point;//网络状态
    View rl_title, rl_head;//标题栏布局控件
    View ll_header_right;//右侧按钮
    View rl_report;//网络状态区域布局
    View ll_close_report;//关闭网络状态布局按钮
    View ib_chat_add;//"+"按钮
    View btn_sub;//发送按钮
    View ib_chat_emoji;//表情按钮
    View rl_message_type_more;//更多区域布局
    TextView tv_head, tv_subhead, tv_online;//标题栏显示
    View pb_sending;//消息状态正在发送
    TextView tv_netstate;//网络状态文字显示
    View ll_unreadbar;//有消息但不可见时下部提示条
    TextView tv_unreadcount;//有消息但不可见时下部提示条内显示的数字
    private GroupActivitiesView groupActivitiesView;//群活动
    View ll_bottom;//底部布局
    View rl_multiselect;//隐藏的"转发"，“收藏”按钮
    View tv_multiselect_transmit;//转发布局按钮
    TextView tv_multiselect_count;//转发按钮上已选择几条消息

    LinearLayout rl_bottom;//聊天区域布局
    LinearLayout ll_dot;//小点点区域布局

    EditText et_keywored;//输入区域
    TextView btn_chat_list_voice_btn_word;//语音按钮
    View tv_header_right;//显示多选的输入
    View iv_chat_list_word_voice;//语音/文字切换按钮
    /**
     * Created in initView on the main thread, so its messages are handled there; RecorderThread
     * and getGroupActivities rely on it being set before initData runs.
     */
    UIHandler handler;//消息响应类方法
    ChatItemAdapter adapter;//消息列表适配器
    IMMoreTypeViewPager my_mroe_type_view_pager;//更多区域视图
    ImageView iv_header;
    IMPullToRefreshListView rv_chat;
    Dialog progressDialog;//进度条

    /**
     * Backing list handed to the adapter in registListener; UIHandler refills this same instance
     * in place rather than replacing it, so the adapter keeps seeing it. Only the main thread
     * changes it.
     */
    ArrayList<IMChat> list = new ArrayList<>();//消息实体类列表

    //群聊模式相关变量
    private SearchGroupInfo info;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult gets it back but only
     * forwards to super.
     */
    private static final int MY_PERMISSIONS_REQUEST_PERMISSION_STORAGE = 0x89;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            groupActivitiesView.close();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Order matters: initView creates handler and binds views before registListener attaches the
     * adapter and listeners, and both run before initData starts loads that post to handler. The
     * subtitle is "(n)" for a count of at least one, e.g. 25 gives "(25)", and empty for 0, which
     * makes showTitle hide tv_online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_activity_chat);
        info = (SearchGroupInfo) getIntent().getSerializableExtra("groupInfo");
        initView();
        registListener();
        showTitle(info.groupname, (info.groupusercount < 1 ? "" : "(" + info.groupusercount + ")"));
        initData();
        //用户信息改变时会回调此方法
        LoginStateObservable.getInstance().addObserver(loginStateObserver);
        requestWriteStoragePermission();
    }

    /**
     * Removes the observer added in onCreate so the shared observable stops calling joinGroup on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LoginStateObservable.getInstance().deleteObserver(loginStateObserver);
        super.onDestroy();
    }

    /**
     * 初始化控件，样式取自skin
     */
    public void initView() {
        // The Handler binds to the looper of the thread that builds it, so this must stay on the
        // main thread.
        handler = new UIHandler(this);
        ll_header_left = findViewById(R.id.ll_header_left);
        rl_net = findViewById(R.id.rl_net);
        tv_point = findViewById(R.id.tv_point);
        rl_title = findViewById(R.id.rl_title);
        rl_head = findViewById(R.id.rl_head);
        // Skin colours arrive as strings and go through Color.parseColor, which throws
        // IllegalArgumentException for a value it cannot parse.
        rl_head.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleBackgroundColor()));
        iv_backbutton = (ImageView) findViewById(R.id.iv_backbutton);
        iv_backbutton.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftReturnButtonResId());
        ll_header_right = findViewById(R.id.ll_header_right);
        rl_report = findViewById(R.id.rl_report);
        ll_close_report = findViewById(R.id.ll_close_report);
        iv_chat_list_word_voice = findViewById(R.id.iv_chat_list_word_voice);
        ib_chat_add = findViewById(R.id.ib_chat_add);
        btn_sub = findViewById(R.id.btn_sub);
        ib_chat_emoji = findViewById(R.id.ib_chat_emoji);
        rl_message_type_more = findViewById(R.id.rl_message_type_more);
         pb_sending = findViewById(R.id.pb_sending);
        ll_unreadbar = findViewById(R.id.ll_unreadbar);
        ll_bottom = findViewById(R.id.ll_bottom);
        rl_multiselect = findViewById(R.id.rl_multiselect);
        tv_multiselect_transmit = findViewById(R.id.tv_multiselect_transmit);
        tv_header_right = findViewById(R.id.tv_header_right);

        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_online = (TextView) findViewById(R.id.tv_online);
        tv_subhead = (TextView) findViewById(R.id.tv_subhead);
        tv_head.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_subhead.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_online.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_netstate = (TextView) findViewById(R.id.tv_netstate);
        btn_chat_list_voice_btn_word = (TextView) findViewById(R.id.btn_chat_list_voice_btn_word);
        tv_unreadcount = (TextView) findViewById(R.id.tv_unreadcount);
        tv_multiselect_count = (TextView) findViewById(R.id.tv_multiselect_count);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        rv_chat = (IMPullToRefreshListView) findViewById(R.id.rv_chat);
        et_keywored = (EditText) findViewById(R.id.et_keywored);

        my_mroe_type_view_pager = (IMMoreTypeViewPager) findViewById(R.id.my_mroe_type_view_pager);
        groupActivitiesView = (GroupActivitiesView) findViewById(R.id.groupActivitiesView);
    }

    public void registListener() {
        // The adapter shares the list field, so in-place updates by UIHandler appear after
        // notifyDataSetChanged.
        adapter = new ChatItemAdapter(list, this);
        rv_chat.setAdapter(adapter);
        //返回
        ll_header_left.setOnClickListener(this);
        // Each control registered here routes to onClick; apart from the back area, each one opens
        // the break activity instead of acting.
        ll_header_right.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
        ib_chat_add.setOnClickListener(this);
        iv_chat_list_word_voice.setOnClickListener(this);
        ib_chat_emoji.setOnClickListener(this);
        et_keywored.setOnClickListener(this);
        // Not focusable, so tapping the box does not raise the keyboard; the click still reaches
        // onClick.
        et_keywored.setFocusable(false);
        et_keywored.setFocusableInTouchMode(false);
        // Presents the text-input layout: input box and "+" shown, voice button and send button
        // hidden.
        et_keywored.setVisibility(View.VISIBLE);
        btn_chat_list_voice_btn_word.setVisibility(View.GONE);
        ib_chat_add.setVisibility(View.VISIBLE);
        btn_sub.setVisibility(View.GONE);
        iv_header.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().groupChatSettingIcon());
        tv_multiselect_transmit.setOnClickListener(this);
        tv_header_right.setOnClickListener(this);
        //打开键盘时，使列表也随之上移，这样就不会让键盘挡住最后一条消息
        rv_chat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The scroll is posted so it runs after the new layout is applied, and is skipped
                // when the adapter has no items.
                if (bottom < oldBottom) {
                    rv_chat.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getCount() > 0) {
                                rv_chat.setSelection(rv_chat.getBottom());
                            }
                        }
                    });
                }
            }
        });
        // Pull-to-refresh gets an empty listener and is then switched off, so the preview pages in
        // no older history.
        rv_chat.setOnRefreshListener(new IMPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        rv_chat.setRefreshable(false);
    }

    /**
     * 设置标题栏内容
     */
    public void showTitle(final String head, final String subhead) {
        // Posted to the UI thread so callers on any thread can set the title; a null or empty
        // subhead hides tv_online.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv_head.setText(head);
                if (IMStringUtils.isNullOrEmpty(subhead)) {
                    tv_online.setVisibility(View.GONE);
                } else {
                    tv_online.setVisibility(View.VISIBLE);
                    tv_online.setText(subhead);
                }
            }
        });
    }

    /**
     * Activities and history load independently; either may arrive first, and each lands through
     * handler.
     */
    public void initData() {
        getGroupActivities();
        RecorderThread recorderThread = new RecorderThread();
        recorderThread.start();
    }

    /**
     * Runs the blocking history request off the main thread and does not touch the activity's list
     * field; its local list shadows it and is handed over whole in a message.
     */
    private class RecorderThread extends Thread {
        @Override
        public void run() {
            super.run();
            ArrayList<IMChat> list = ForeignHttpApi.getGroupChatMsgHistor(info.groupid);
            if (list != null && list.size() > 0) {
                StringBuilder formbuilder = new StringBuilder();
                // Every fetched message is marked isComMsg = 1 and its sender collected; senders
                // "a", "b", "a" give ",a,b,a", and substring(1) drops the leading comma to send
                // "a,b,a", repeats included.
                for (IMChat chat : list) {
                    chat.isComMsg = 1;
                    formbuilder.append(",").append(chat.form);
                }
                // More than one character means at least one sender follows the leading comma.
                if (formbuilder.length() > 1) {
                    QueryUserNameAndAvatar avatars = ForeignHttpApi.batchQueryUserNameAndAvatar(formbuilder.substring(1));
                    // Names and avatars are copied only on ret_code 1 with data; otherwise
                    // messages keep their own fields. Each contact is checked against every
                    // message, so all messages from one sender get the same avatar and nickname.
                    if (avatars != null && avatars.ret_code == 1 && avatars.data != null) {
                        for (Contacts contacts : avatars.data) {
                            for (IMChat chat : list) {
                                if (chat.form.equals(contacts.imusername)) {
                                    chat.dbAvatar = contacts.avatar;
                                    chat.dbNickName = contacts.nickname;
                                }
                            }
                        }
                    }
                }
                // Posted only for non-empty history; a null or empty result leaves the displayed
                // list as it was.
                Message msg = handler.obtainMessage(WHAT_GET_RECORD);
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep a closed activity alive.
     */
    private static class UIHandler extends Handler {

        WeakReference<ChatGroupPreviewActivity> reference;

        public UIHandler(ChatGroupPreviewActivity activity) {
            reference = new WeakReference<ChatGroupPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupPreviewActivity cca = reference.get();
            // Drops results arriving after the activity is collected or finishing, so no views are
            // touched on a closing screen.
            if (cca == null || cca.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case WHAT_GET_RECORD:
                    // Clear then addAll keeps the adapter's list instance; selection moves to the
                    // last index, e.g. 30 messages select 29, or 0 when empty.
                    cca.list.clear();
                    cca.list.addAll((ArrayList<IMChat>) msg.obj);
                    cca.adapter.notifyDataSetChanged();
                    cca.rv_chat.setSelection((cca.list.size() > 0 ? cca.list.size() - 1 : 0));
                    break;
                case WHAT_SHOW_GROUP_ACTIVITIES:
                    ArrayList<GroupActivitiesEntity.GroupActivity> as = (ArrayList<GroupActivitiesEntity.GroupActivity>) msg.obj;
                    cca.setGroupActivities(as);
                    break;
            }
        }
    }

    /**
     * 显示群聊天活动，传入为空则隐藏
     */
    public void setGroupActivities(ArrayList<GroupActivitiesEntity.GroupActivity> activities) {
        // Null or empty hides the panel; otherwise the view gets the list before it is shown.
        if (activities != null && activities.size() > 0) {
            groupActivitiesView.setActivities(activities);
            groupActivitiesView.setVisibility(View.VISIBLE);
        } else {
            groupActivitiesView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件，返回按钮关闭页面，其余点击跳转到配置的页面
     */
    @Override
    public void onClick(View v) {
        // Only the back area closes the page; any other registered control launches the break
        // activity from ChatManager's UI config with FLAG_ACTIVITY_NEW_TASK and leaves this page
        // open.
        if (v.getId() == R.id.ll_header_left) {
            finish();
        } else {
            startActivity(new Intent(mContext, ChatManager.getInstance().getImuiConfigs().getBreakActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Keeps the dialog in progressDialog so cancelProgress can close it later from any thread.
     */
    public void showProgress(final String progressMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = IMUtils.showProcessDialog(ChatGroupPreviewActivity.this, progressMessage);
            }
        });
    }

    public void cancelProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels only a dialog still showing, then clears the reference so a second call
                // does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Wrapped in runOnUiThread because it is called from join and sync callbacks.
     */
    private void toast(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMUtils.showToast(mContext, tips);
            }
        });
    }

    /**
     * 当用户信息变化时，若用户登陆情况改变，则回调该方法
     */
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Any notification from the observable starts a join, whatever arg carries.
            joinGroup();
        }
    };

    /**
     * 加入群聊
     */
    private void joinGroup() {
        // The dialog stays up through a successful join until startChat finishes; failure cancels
        // it, toasts, jumps to the chat or tab screen and closes this page.
        showProgress("正在加入群聊");
        new ChatJoinGroupManager(mContext, info.groupid).join(new ChatJoinGroupManager.JoinGroupListener() {
            @Override
            public void succeed(String groupName) {
                startChat(info);
            }

            @Override
            public void failed(String msg, String reason) {
                cancelProgress();
                toast("获取群信息失败，请稍后重试");
                ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(ChatGroupPreviewActivity.this);
                finish();
            }
        });
    }

    /**
     * 向数据库中插入一条群信息
     */
    private void insertGroup(SearchGroupInfo groupinfo) {
        // This local info shadows the field. It builds a minimal record from the search result so
        // the group exists in the database before the full sync.
        GroupInfo info = new GroupInfo();
        info.groupid = groupinfo.groupid;
        info.attribute = "1";
        info.groupname = groupinfo.groupname;
        info.username = groupinfo.groupowner_imusername;
        new ContactsDbManager(this).inserGroupInfo(info);
    }

    /**
     * 开始聊天，群信息不在本地时先同步再跳转
     */
    private void startChat(final SearchGroupInfo info) {
        // Groups already stored locally skip the sync and open ChatActivity at once; unknown ones
        // are inserted, synced, and opened only when the sync succeeds.
        if (new ContactsDbManager(mContext).queryGroupInfo(info.groupid) == null) {
            insertGroup(info);
            //先拿群数据,拿到后跳转
            new SynchSingleGroupManager(mContext, info.groupid, new SynchSingleGroupManager.SynchListener() {
                @Override
                public void succeed(String groupName) {
                    cancelProgress();
                    // Reuses the incoming intent, so its original extras, "groupInfo" included,
                    // travel to ChatActivity alongside group_id and group_name.
                    Intent intent = getIntent();
                    intent.setClass(mContext, ChatActivity.class);
                    intent.putExtra("group_id", info.groupid);
                    intent.putExtra("group_name", info.groupname);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void failed(String msg) {
                    //拉取群信息失败，提示后打开其他页面并关闭此页面
                    cancelProgress();
                    toast("获取群信息失败，请稍后重试");
                    ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(ChatGroupPreviewActivity.this);
                    finish();
                }
            }).execute();
        } else {
            cancelProgress();
            Intent intent = getIntent();
            intent.setClass(mContext, ChatActivity.class);
            intent.putExtra("group_id", info.groupid);
            intent.putExtra("group_name", info.groupname);
            startActivity(intent);
            finish();
        }
    }

    private void getRecorder() {

    }

    private void getGroupActivities() {
        // Results are posted to handler rather than applied here so the view changes on the main
        // thread; null or empty data and failures post nothing, leaving the panel as it is.
        IMGroupController.getGroupActives(info.groupid, new IMResultCallBack<ArrayList<GroupActivitiesEntity.GroupActivity>>() {
            @Override
            public void onSucceed(ArrayList<GroupActivitiesEntity.GroupActivity> data) {
                if (data != null && data.size() > 0) {
                    Message msg = handler.obtainMessage(WHAT_SHOW_GROUP_ACTIVITIES, data);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailed(String reason) {

            }
        }, this);
    }

    @Override
    public View getListContentView() {
        // Gives the adapter the list view it renders into.
        return rv_chat;
    }

    /**
     * Message actions forwarded by the adapter are left empty here, so cancel, recall, delete,
     * playback and similar taps have no effect in the preview.
     */
    @Override
    public void cancelSend(IMChat chat) {

    }

    @Override
    public void chatRecall(IMChat chat) {

    }

    @Override
    public void deleteChat(IMChat chat) {

    }

    @Override
    public void mediaPlayStart(IMChat chat, int playUUID) {

    }

    @Override
    public void showPopWindow(PopupWindow popWindow, int x, int y, int popLayoutId) {

    }

    /**
     * No custom source or business info is supplied; both return null.
     */
    @Override
    public String getCustomSource() {
        return null;
    }

    /**
     * Reports no message as selected and refuses selection, so no message is treated as selected.
     */
    @Override
    public boolean isMultiSelected(IMChat chat) {
        return false;
    }

    @Override
    public boolean setMultiSelect(IMChat chat, boolean isChecked) {
        return false;
    }

    @Override
    public void mediaPlayStop(IMChat chat, int playUUID) {

    }

    @Override
    public ChatBusinessInfo getBusinessInfo() {
        return null;
    }

    @Override
    public void saveAssistantMessage(IMChat chat) {

    }

    @Override
    public void sendAssistantMessage(IMChat chat) {

    }

    @Override
    public void replaceAssistantMessage(IMChat chat) {

    }

    @Override
    public void pasteAssistantMessage(IMChat chat) {

    }

    @Override
    public void quoteChat(IMChat chat) {

    }

    @Override
    public void resendMessage(IMChat chat) {

    }

    @Override
    public void reparseLink(IMChat chat) {

    }

    @Override
    public void reEditRecalledMessage(String message) {

    }

    @Override
    public void recognizeVoice(IMChat chat) {

    }

    @Override
    public void remindMember(IMChat chat) {

    }

    @Override
    public void report(IMChat chat) {

    }

    @Override
    public int getListShowState() {
        return 0;
    }

    /**
     * Returns -1 for any key without looking through the list.
     */
    @Override
    public int getListChatWithMessageKey(String key) {
        return -1;
    }

    @Override
    public void restoreBottom() {

    }

    @Override
    public void showMultiSelect() {

    }

    /**
     * 请求写  设备存储权限的方案
     */
    public void requestWriteStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Shows an explanation toast and requests the permission only when not yet granted; the
        // answer changes nothing here, since onRequestPermissionsResult just calls super.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            IMUtils.showToast(this, "为正常显示收到的图片音视频等信息，请允许访问设备权限");
            ActivityCompat.requestPermissions(this, perms, MY_PERMISSIONS_REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
