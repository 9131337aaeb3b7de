/*
 * Shows a conversation's message history from the server, one page at a time, and a pull-down
 * loads an earlier page. getData chooses the business, group or single history request from intent
 * extras and passes messageid as the paging cursor, which is null on the first load. The callback
 * parses each JSON string into an IMChat and keeps only "message" entries that have a Command.
 * setData then puts the page at the top of the adapter's list and records first_messageid.
 * onRefresh copies first_messageid into messageid before the next request.
 */
package com.im.kernel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMResultCallBack;
import com.im.kernel.adapter.ChatMessageAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.IM_VoiceView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChatMessagesActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView chatMessageLV;
    private String fromUser;// sendto
    /**
     * The names cross over: sendToUser comes from the "from" extra and is the peer used in
     * business and single-chat requests.
     */
    private String sendToUser;// 发送给谁(from)
    /**
     * null on the first request; every refresh sets it to first_messageid.
     */
    private String messageid;// 用于向上请求数据
    private String first_messageid;
    private String last_messageid;
    private ArrayList<IMChat> mChatMessageList = new ArrayList<IMChat>();
    private ChatMessageAdapter chatMessageAdapter;
    private SwipeRefreshLayout swiplayout;// 下拉刷新
    /**
     * false only for the first load; it picks which empty-result toast appears.
     */
    private boolean is_other_page;
    private String chat_type;
    private String groupid;
    private IMChat chat;
    ChatBusinessInfo businessInfo;
    private String pageTag = "p";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_chatmessage);
        setTitle("聊天记录");
        setLeft("");
        setRight1("");
        initView();
        initData();
    }

    private void initView() {
        chatMessageLV = (ListView) findViewById(R.id.chatmessage_lv);
        swiplayout = (SwipeRefreshLayout) findViewById(R.id.swiplayout);
        swiplayout.setOnRefreshListener(this);
        int color1 = Color.parseColor("#ff00ddff");
        int color2 = Color.parseColor("#ff99cc00");
        int color3 = Color.parseColor("#ffffbb33");
        int color4 = Color.parseColor("#ffff4444");
        swiplayout.setColorSchemeColors(color1, color2, color3, color4);
    }

    private void initData() {
        is_other_page = false;
        chat_type = getIntent().getStringExtra("chat_type");
        groupid = getIntent().getStringExtra("groupid");
        sendToUser = getIntent().getStringExtra("from");
        fromUser = getIntent().getStringExtra("sendto");
        chat = (IMChat) getIntent().getSerializableExtra("chat");
        businessInfo = (ChatBusinessInfo) getIntent().getSerializableExtra("businessinfo");
        // Business info takes priority over chat_type when choosing the request.
        isbusiness = businessInfo != null;
        chatMessageAdapter = new ChatMessageAdapter(this, mChatMessageList, businessInfo, chat);
        chatMessageLV.setAdapter(chatMessageAdapter);
        getData();
    }

    @Override
    public void onRefresh() {
        is_other_page = true;
        pageTag = "p";
        messageid = first_messageid;
        getData();
    }

    boolean isbusiness = false;

    private void setData(ArrayList<IMChat> temp) {
        // An empty page changes no cursor here; when filtering emptied a page, getData has already
        // moved first_messageid past it. The toast depends on whether this was the first load.
        if (temp == null || temp.size() == 0) {
            if (is_other_page) {
                IMUtils.showToast(this, "已无更多数据");
            } else {
                IMUtils.showToast(this, "暂无聊天记录");
            }
            return;
        }

        // The page is reversed before going in at index 0: a page that arrives as A, B, C ends up
        // above the existing items as C, B, A.
        Collections.reverse(temp);

        mChatMessageList.addAll(0, temp);
        chatMessageAdapter.notifyDataSetChanged();
        if (temp.size() > 0) {
            // Putting the last new item at the top of the view leaves the previous first item just
            // below it: 20 new items select index 19, and the old first item is at index 20.
            chatMessageLV.setSelection(temp.size() - 1);
        }
        // The topmost message becomes the cursor for the next, earlier page.
        first_messageid = temp.get(0).messageid;
        last_messageid = temp.get(temp.size() - 1).messageid;
    }

    private void getData() {
        IMResultCallBack<ArrayList<String>> callBack = new IMResultCallBack<ArrayList<String>>() {

            @Override
            public void onSucceed(ArrayList<String> result) {
                ArrayList<IMChat> temp = new ArrayList<IMChat>();
                IMChat lastBean = null;
                if (result != null) {
                    for (String msgJson : result) {
                        IMChat messageBean = JSON.parseObject(msgJson, IMChat.class);
                        lastBean = messageBean;
                        // Entries of another instruction type, or without a Command, are dropped
                        // but still update lastBean.
                        if ("message".equals(messageBean.chatinstructiontype)) {
                            Command cmd = CommandControl.getCommandEntityByCommand(messageBean);
                            if (null != cmd) {
                                temp.add(messageBean);
                            }
                        }
                    }
                }
                swiplayout.setRefreshing(false);
                // lastBean is the last entry in the order the server returned, before any
                // reversal.
                if (temp.isEmpty() && lastBean != null) {
                    first_messageid = lastBean.messageid;
                }
                setData(temp);
            }

            @Override
            public void onFailed(String result) {
                swiplayout.setRefreshing(false);
                // A failure is handled like an empty page: only the toast appears.
                setData(null);
            }
        };

        // A chat_type that is neither group nor single sends no request.
        if (isbusiness) {
            IMMessageController.getChatMsgHistoryBusiness(businessInfo.businessId, businessInfo.businessType, sendToUser,
                    messageid, callBack, this);
        } else if ("chat_group".equals(chat_type)) {
            IMMessageController.getGroupChatMsgHistory(groupid, messageid, callBack, this);
        } else if ("chat_single".equals(chat_type)) {
            IMMessageController.getSingleChatMsgHistory(sendToUser, messageid, callBack, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice message that was playing from this list.
        IM_VoiceView.stopPlay();
    }

    @Override
    public String getPageName() {
        // Analytics page name: one prefix for group chats, another for all other chats, followed
        // by the app name.
        String page = "";
        if ("chat_group".equals(chat_type)) {
            page = "im_gc^record_" + ChatManager.getInstance().getImuiInterfaces().getFUTAnalyticsConfigAppName();
        } else {
            page = "im_sc^record_" + ChatManager.getInstance().getImuiInterfaces().getFUTAnalyticsConfigAppName();
        }
        return page;
    }
}
