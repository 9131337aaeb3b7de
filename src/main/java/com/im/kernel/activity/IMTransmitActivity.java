/*
 * Lets the user pick one or more contacts or groups and forwards a chat, a message list or a
 * shared house card to them. Destinations come from a DestinationsDataProvider that DestFactory
 * builds for the current tab, keyword and search mode. Each refresh or load-more runs that
 * provider on a new thread, and its DestDataCallback posts message 1 to UIHandler so the list is
 * redrawn on the main thread. Picks are kept in a map keyed by group id or user name. In single
 * choice a tap forwards at once, otherwise the send button does. TransmitManager reports progress
 * through its Callback, and message 2 ends the screen.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.transmit.DestDataCallback;
import com.im.kernel.transmit.TransmitManager;
import com.im.kernel.transmit.adapter.DestinationItemAdapter;
import com.im.kernel.transmit.adapter.DestinationTypeAdapter;
import com.im.kernel.transmit.provider.DestFactory;
import com.im.kernel.transmit.provider.DestinationsDataProvider;
import com.im.kernel.transmit.types.DestinationTypeSearch;
import com.im.kernel.transmit.types.DestinationTypeSelect;
import com.im.kernel.transmit.types.IDestinationsType;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMTransmitProgressDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 转发处理类
 *
 */
public class IMTransmitActivity extends BaseActivity implements TextWatcher {

    private EditText et_keyword;
    private View rl_cancel, iv_no_data;
    private XRecyclerView rv_content;
    private RecyclerView rv_type;

    private DestinationItemAdapter adapter;
    private DestinationTypeAdapter typeAdapter;

    /**
     * Current tab set: a DestinationTypeSelect while browsing, replaced by a DestinationTypeSearch
     * in search mode. The field type must always hold one of this set's getTypes() labels.
     */
    private IDestinationsType destinationsType;

    private DestFactory factory;
    private DestinationsDataProvider provider;

    /**
     * type is the selected tab label and keyword the last search text. keyword stays null until
     * the search box is first edited, and both go to DestFactory on every refresh.
     */
    private String type, keyword;

    private boolean searchState = false;
    private boolean multiChoice = false;

    private UIHandler handler;
    /**
     * Selected destinations keyed by houseid for groups or imusername for people, so tapping the
     * same contact again removes it instead of adding a duplicate.
     */
    private HashMap<String, TransmitContact> destination;

    private View rl_foot, et_button;
    private TextView tv_tips, btn_send;

    private TransmitManager transmitManager;

    /**
     * Upper bound on how many destinations can be selected, read from the UI configs when the
     * activity object is built; onItemClick refuses additions beyond it.
     */
    private int max = ChatManager.getInstance().getImuiConfigs().getMaxMultiChoiceCountForTransmit();
    /**
     * Either an IMTransmitProgressDialog for sends to several targets or the plain dialog from
     * IMUtils; only the first shows progress and cancels the transfer when dismissed.
     */
    private Dialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_transmit);
        setTitle("选择联系人");
        setArrowGone();
        startService(new Intent(this, SynchImService.class).putExtra("taskId", 3));
        IMChat chat = (IMChat) getIntent().getSerializableExtra("chat");
        IMChat returnChat = (IMChat) getIntent().getSerializableExtra("returnChat");
        IMSharedHousecardEntity sharedHousecardEntity = (IMSharedHousecardEntity) getIntent()
                .getSerializableExtra("sharedHousecardEntity");
        // A shared house card takes precedence: when present, the chat to forward is built from it
        // and the chat extra is dropped.
        chat = sharedHousecardEntity != null ? sharedHousecardEntity.createChat() : chat;
        ArrayList multiList = (ArrayList) getIntent().getSerializableExtra("multiList");
        transmitManager = new TransmitManager(callback).setChat(chat).setReturnChat(returnChat)
                .setMultiList(multiList).setSharedHousecardEntity(sharedHousecardEntity);
        initView();
        // Any broadcast with action meetroomclosed closes this screen; onDestroy unregisters the
        // receiver, so registration and removal must stay paired.
        registerReceiver(closeReceiver, new IntentFilter("meetroomclosed"));
    }

    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Handler, factory and selection map are created first because refreshData at the end of this
     * method and the data callback both use them.
     */
    private void initView() {
        handler = new UIHandler(this);
        factory = new DestFactory(destDataCallback);
        destination = new HashMap<String, TransmitContact>();
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_button = findViewById(R.id.et_button);
        rl_cancel = findViewById(R.id.rl_cancel);
        iv_no_data = findViewById(R.id.iv_no_data);
        rl_foot = findViewById(R.id.rl_foot);
        rv_type = (RecyclerView) findViewById(R.id.rv_type);
        rv_content = (XRecyclerView) findViewById(R.id.rv_content);
        tv_tips = (TextView) findViewById(R.id.tv_tips11);
        btn_send = (TextView) findViewById(R.id.btn_send);
        et_button.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        btn_send.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        btn_send.setOnClickListener(this);
        adapter = new DestinationItemAdapter(listener);
        rv_content.setAdapter(adapter);
        rv_content.addOnScrollListener(onScrollListener);
        // Passes 2 as the XRecyclerView load-more threshold; pull-to-refresh is disabled, so only
        // onLoadMore in loadingListener does any work.
        rv_content.setLimitNumberToCallLoadMore(2);
        rv_content.setLoadingMoreProgressStyle(4);
        rv_content.setPullRefreshEnabled(false);
        rv_content.setLoadingListener(loadingListener);
        et_keyword.addTextChangedListener(this);
        destinationsType = new DestinationTypeSelect();
        // Browsing starts on the first tab of the select set.
        type = destinationsType.getTypes().get(0);
        typeAdapterListener = new DestinationTypeAdapter.TypeAdapterListener() {

            @Override
            public int getSize() {
                return destinationsType.getTypes().size();
            }

            @Override
            public boolean isSearch() {
                return searchState;
            }

            @Override
            public String getType(int position) {
                return destinationsType.getTypes().get(position);
            }

            // In search mode a tab tap only switches the filter. In browse mode the first tab tap
            // enters search, looks up the tapped label's position in the search tab set and opens
            // the keyboard, so the tapped label stays selected across the switch.
            @Override
            public void onItemClick(int position, String s) {
                if (searchState) {
                    type = s;
                    typeAdapter.notifyDataSetChanged();
                    refreshData();
                } else {
                    searchState = true;
                    destinationsType = new DestinationTypeSearch();
                    int index = destinationsType.getTypePosition(s);
                    type = destinationsType.getTypes().get(index);
                    typeAdapter.notifyDataSetChanged();
                    rv_type.scrollToPosition(index);
                    et_keyword.setVisibility(View.VISIBLE);
                    et_button.setVisibility(View.GONE);
                    updateKeyboardState(false);
                    setTitleData();
                    refreshData();
                }
            }

            @Override
            public boolean isChecked(int position, String s) {
                // A tab is drawn as checked when its label equals type, so type must hold the
                // exact label string.
                return s.equals(type);
            }

        };
        typeAdapter = new DestinationTypeAdapter(typeAdapterListener);
        rv_type.setAdapter(typeAdapter);
        refreshTips();
        setTitleData();
        refreshData();

    }

    /**
     * Builds a new provider for the current tab, keyword and mode and loads it off the main
     * thread; the result returns through destDataCallback as message 1, which calls loadComplete.
     */
    private void refreshData() {
        rv_content.stopScroll();
        rv_content.stopNestedScroll();
        setHint();
        provider = factory.getProvider(type, keyword, searchState);
        adapter.notifyDataSetChanged();
        // Provider and keyword are copied into finals so a later refresh that replaces the fields
        // does not change what this thread loads.
        final DestinationsDataProvider loadProvider = provider;
        final String loadKeyword = keyword;
        new Thread() {
            public void run() {
                super.run();
                loadProvider.refreshData(loadKeyword);
            }
        }.start();
    }

    private void loadComplete() {
        // The no-data image shows only for a non-empty keyword with zero results; an empty list
        // with no keyword still shows the list. Load-more is enabled only when the provider says
        // more pages exist.
        if (provider.getCount() == 0 && !IMStringUtils.isNullOrEmpty(keyword)) {
            iv_no_data.setVisibility(View.VISIBLE);
            rv_content.setVisibility(View.GONE);
        } else {
            iv_no_data.setVisibility(View.GONE);
            rv_content.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            rv_content.loadMoreComplete();
            rv_content.setLoadingMoreEnabled(provider.isLoadMoreEnable());
        }
        refreshTips();
    }

    private void refreshTips() {
        // Groups (non-empty houseid) and people are counted apart, e.g. two people and one group
        // give 已选择:2人,1个群组; with nothing selected only the prefix shows.
        if (multiChoice) {
            rl_foot.setVisibility(View.VISIBLE);
            int personCount = 0;
            int groupCount = 0;
            StringBuilder sb = new StringBuilder("已选择:");
            Set<String> keys = destination.keySet();
            for (String key : keys) {
                if (!IMStringUtils.isNullOrEmpty(destination.get(key).houseid))
                    groupCount += 1;
                else
                    personCount += 1;
            }
            if (personCount > 0)
                sb.append(personCount).append("人");
            if (groupCount > 0) {
                if (personCount > 0)
                    sb.append(",");
                sb.append(groupCount).append("个").append("群组");
            }
            String string = sb.toString();
            tv_tips.setText(string);
        } else {
            rl_foot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_header_left) {
            // Leaving search keeps the selected label by mapping it to its position in the select
            // tab set; the screen closes only when not searching.
            if (searchState) {
                updateKeyboardState(true);
                et_keyword.setText("");
                et_keyword.setVisibility(View.GONE);
                et_button.setVisibility(View.VISIBLE);
                searchState = false;
                destinationsType = new DestinationTypeSelect();
                int index = destinationsType.getTypePosition(type);
                type = destinationsType.getTypes().get(index);
                typeAdapter.notifyDataSetChanged();
                refreshData();
                setTitleData();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.ll_header_right) {
            // Switching between single and multi choice clears every selection, so a pick made in
            // one mode never carries into the other.
            if (ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()) {
                multiChoice = !multiChoice;
                setTitleData();
                refreshTips();
                destination.clear();
                adapter.notifyDataSetChanged();
            }
        } else if (R.id.et_button == v.getId()) {
            // The search box button enters search on the first search tab, unlike a tab tap, which
            // keeps the tapped label.
            searchState = true;
            destinationsType = new DestinationTypeSearch();
            type = destinationsType.getTypes().get(0);
            typeAdapter.notifyDataSetChanged();
            et_keyword.setVisibility(View.VISIBLE);
            et_button.setVisibility(View.GONE);
            updateKeyboardState(false);
            setTitleData();
            refreshData();
        } else if (R.id.rl_cancel == v.getId()) {
            // Clearing the text fires onTextChanged, which reruns the search with an empty
            // keyword.
            et_keyword.setText("");
        } else if (R.id.btn_send == v.getId()) {
            if (destination.size() > 0) {
                transmitManager.transmit(IMTransmitActivity.this, destination);
            } else {
                IMUtils.showToast(this, "至少选择一个联系人");
            }
        }
    }

    /**
     * The keyword is stored before refreshing because refreshData reads the field for both the
     * provider and the load thread.
     */
    private void doSearch(String keyword) {
        this.keyword = keyword;
        refreshData();
    }

    /**
     * 全部 asks for a person or group name, 群组 for a group name, and any other tab for a person
     * name; outside search the hint is left unchanged.
     */
    private void setHint() {
        if (searchState) {
            if (type.equals("全部"))
                et_keyword.setHint("姓名或群名");
            else if (type.equals("群组"))
                et_keyword.setHint("请输入群名");
            else
                et_keyword.setHint("请输入姓名");
        }
    }

    /**
     * Right header button is blank unless sending to several users is supported; otherwise it
     * names the mode a tap switches to.
     */
    private void setTitleData() {
        setLeft(searchState ? "返回" : "关闭");
        setTitle(searchState ? "搜索" : "选择联系人");
        if (ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser())
            setRight1(multiChoice ? "单选" : "多选");
        else
            setRight1("");
    }

    private TransmitManager.Callback callback = new TransmitManager.Callback() {

        @Override
        public void start(final int total) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (total > 1)
                        showProgressDialog(total);
                    else
                        showProgressDialog();
                }
            });
        }

        @Override
        public void process(final int process) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressDialogProcess(process);
                }
            });
        }

        @Override
        public void finished() {
            // Completion goes through the handler as message 2, so complete runs only while the
            // activity is alive and not finishing.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void cancel() {
            // A cancelled send in single choice clears the tapped contact, so the next tap starts
            // from an empty map.
            if (!multiChoice) {
                destination.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * After success, opens ChatActivity for returnChat if one was given, else for the forwarded
     * chat when its form is set, else returns RESULT_OK with transmitSucceed; the screen always
     * finishes.
     */
    private void complete() {
        cancelProgressDialog();
        IMUtils.showToast(getApplicationContext(), "发送成功");
        IMChat returnChat = transmitManager.getReturnChat();
        IMChat currChat = transmitManager.getChat();
        if (returnChat != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            // In a one-to-one chat whose form is the logged-in user, form is set to tousername
            // before the chat is opened, so form names the peer.
            if (!Tools.isGroupChat(returnChat) && ChatInit.getImusername().equals(returnChat.form))
                returnChat.form = returnChat.tousername;
            intent.putExtra("chat", returnChat);
            startActivity(intent);
        } else if (!IMStringUtils.isNullOrEmpty(currChat.form)) {
            Intent intent = new Intent(this, ChatActivity.class);
            if (!Tools.isGroupChat(currChat) && ChatInit.getImusername().equals(currChat.form))
                currChat.form = currChat.tousername;
            intent.putExtra("chat", currChat);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("transmitSucceed", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * true hides the keyboard; false moves the cursor to the end of the text and shows the
     * keyboard. Focus is requested either way.
     */
    private void updateKeyboardState(boolean visible) {
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if (visible) {
            imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            imm.showSoftInput(et_keyword, 0);
        }
    }

    private void showProgressDialog(int total) {
        // A dialog is made only when none is showing and the activity is not finishing. Dismissing
        // it cancels the transfer and finishes the screen, and cancelProgressDialog also leads to
        // this because cancel dismisses the dialog.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!isFinishing()) {
                mProcessDialog = new IMTransmitProgressDialog(this, total);
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        transmitManager.cancelTransmit();
                        finish();
                    }
                });
                mProcessDialog.show();
            }
        }
    }

    private void showProgressDialog() {
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!isFinishing()) {
                mProcessDialog = IMUtils.showProcessDialog(mContext);
            }
        }
    }

    /**
     * Only the counting dialog shows progress; while the plain dialog is up, updates are dropped.
     */
    private void setProgressDialogProcess(int process) {
        if (mProcessDialog != null && mProcessDialog.isShowing() && mProcessDialog instanceof IMTransmitProgressDialog)
            ((IMTransmitProgressDialog) mProcessDialog).setProcess(process);
    }

    private void cancelProgressDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        doSearch(s.toString());
        if (!IMStringUtils.isNullOrEmpty(s.toString()))
            rl_cancel.setVisibility(View.VISIBLE);
        else
            rl_cancel.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Holds the activity weakly and drops messages once it is gone or finishing; message 1 means a
     * data load finished and 2 means a send finished.
     */
    private static class UIHandler extends Handler {
        WeakReference<IMTransmitActivity> reference;

        UIHandler(IMTransmitActivity iMTransmitActivity) {
            reference = new WeakReference<IMTransmitActivity>(iMTransmitActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IMTransmitActivity activity = reference.get();
            if (activity == null || activity.isFinishing())
                return;
            switch (msg.what) {
                case 1:
                    activity.loadComplete();
                    break;
                case 2:
                    activity.complete();
                    break;
            }
        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            rv_content.stopScroll();
            rv_content.stopNestedScroll();
            final DestinationsDataProvider loadProvider = provider;
            final String loadKeyword = keyword;
            new Thread() {
                public void run() {
                    loadProvider.loadMore(loadKeyword);
                }
            }.start();
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll state change hides the keyboard.
            updateKeyboardState(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Links the item adapter to the selection map and to the provider; getCount and getItem read
     * whichever provider refreshData last installed.
     */
    private DestinationItemAdapter.DestAdapterListener listener = new DestinationItemAdapter.DestAdapterListener() {

        @Override
        public boolean isMultiChoice() {
            return multiChoice;
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        @Override
        public TransmitContact getItem(int position) {
            return provider.getItem(position);
        }

        @Override
        public boolean isChecked(TransmitContact contact) {
            // Same key rule as the selection map: houseid when set, otherwise imusername.
            String key = IMStringUtils.isNullOrEmpty(contact.houseid) ? contact.imusername : contact.houseid;
            return destination.containsKey(key);
        }

        @Override
        public void onItemClick(int position, TransmitContact e) {
            // 0: selectable contact, 2: switch to the item's search type
            if (e.searchShowType == 0) {
                String key = IMStringUtils.isNullOrEmpty(e.houseid) ? e.imusername : e.houseid;
                if (destination.containsKey(key)) {
                    destination.remove(key);
                    adapter.notifyDataSetChanged();
                    refreshTips();
                } else {
                    // If max were 9 and nine were selected, a tenth tap would only show the limit
                    // toast and leave the map unchanged; removing a pick always works.
                    if (destination.size() < max) {
                        destination.put(key, e);
                        adapter.notifyDataSetChanged();
                        refreshTips();
                        // In single choice the first selected contact is forwarded at once; the
                        // callback's cancel clears it again if the send is abandoned.
                        if (!multiChoice)
                            transmitManager.transmit(IMTransmitActivity.this, destination);
                    } else {
                        String tips = "每次最多选择" + max + "个联系人";
                        IMUtils.showToast(IMTransmitActivity.this, tips);
                    }
                }
            } else if (e.searchShowType == 2) {
                // A type-switch row moves to its search type's tab in the current tab set and
                // reloads.
                String typeStr = e.searchType;
                int index = destinationsType.getTypePosition(typeStr);
                type = destinationsType.getTypes().get(index);
                typeAdapter.notifyDataSetChanged();
                rv_type.scrollToPosition(index);
                refreshData();
            }
        }

    };

    private DestinationTypeAdapter.TypeAdapterListener typeAdapterListener;

    private DestDataCallback destDataCallback = new DestDataCallback() {

        @Override
        public void onComplete() {
            // Loads finish on worker threads, so the result is handed to the main thread as
            // message 1.
            handler.sendEmptyMessage(1);
        }
    };

}
